/*
 * Builds the spinner rows for both the closed spinner and its dropdown from one row layout. Each
 * row shows a label from the status string array plus a colour and icon chosen by position.
 */
package com.dorrario.happypanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class SpinnerAdapter extends ArrayAdapter<String> {

    private Context contx;
    String[] StatusSet;

    public SpinnerAdapter(Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);

        contx = context;
        // Labels come from this resource array, not from the objects passed to super, and position
        // indexes it, so the array must be at least as long as the adapter's list.
        StatusSet = contx.getResources().getStringArray(R.array.status);

    }

    @Override
    public View getDropDownView(int position, View convertView,ViewGroup parent) {
        // The closed spinner and its dropdown share one row builder, so both look the same.
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    // This funtion called for each row ( Called data.size() times )
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        // Inflate the layout for each list row from the row layout
        View row = LayoutInflater.from(contx).inflate(R.layout.row, parent, false);
        // A new row is inflated on every call; convertView is not used.
        TextView label = (TextView)row.findViewById(R.id.status);
        label.setText(StatusSet[position]);

        // Load values from table status into single item view
        ImageView image = (ImageView) row.findViewById(R.id.icon);

        // Only positions 0 to 3 set a colour and icon; any later position keeps the row layout's
        // defaults.
        switch (position) {
            case 0:
                label.setTextColor(0xff00f000);
                image.setImageResource(R.mipmap.green_orb);
                break;
            case 1:
                label.setTextColor(0xfff00000);
                image.setImageResource(R.mipmap.red_orb);
                break;
            case 2:
                label.setTextColor(0xfff0f000);
                image.setImageResource(R.mipmap.yellow_orb);
                break;
            case 3:
                label.setTextColor(0xfff000f0);
                image.setImageResource(R.mipmap.viola_orb);
                break;
        }

        return row;
    }
}
