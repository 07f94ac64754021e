/*
 * A dialog that lets the user pick one of three states for an item identified by a key and an id,
 * then reports the choice to the hosting activity. newInstance stores key, id, title and status in
 * the fragment arguments, and onViewCreated reads them back, checks the matching radio button and
 * wires up the save and cancel buttons. onAttach binds the host as the OnCompleteListener before
 * the view exists, and save calls that listener directly.
 */
package com.dorrario.happypanel;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

public class dtimes extends DialogFragment {

    RadioGroup rg;
    private OnCompleteListener mListener;

    int dkey;
    int did;

    /**
     * Receives the key and id given to newInstance unchanged, plus the chosen status 0, 1 or 2.
     */
    public interface OnCompleteListener {
        void onComplete(int key, int id, int status);
    }

    /**
     * Values go into the fragment arguments rather than fields, because the framework keeps the
     * arguments when it recreates the fragment.
     */
    public static dtimes newInstance(int key, int id, String title, int status) {
        dtimes frag = new dtimes();
        Bundle args = new Bundle();
        args.putInt("key",key);
        args.putInt("id",id);
        args.putString("title", title);
        args.putInt("status", status);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dtimes, container);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Retrieve arguments
        String title = getArguments().getString("title", "Day");
        // The title falls back to "Day" when none was stored.
        this.getDialog().setTitle(title);

        // The defaults of 1 apply only if a key is missing; newInstance always stores all four.
        int status = getArguments().getInt("status", 1);
        final int dkey =  getArguments().getInt("key",1);
        final int did  =  getArguments().getInt("id",1);

        rg = (RadioGroup) view.findViewById(R.id.radiog);

        // Status maps to buttons out of order: 0 is dt3, 1 is dt1, 2 is dt2; any other value
        // leaves no button checked.
        switch (status) {
            case 0:
                rg.check(R.id.dt3);
                break;
            case 1:
                rg.check(R.id.dt1);
                break;
            case 2:
                rg.check(R.id.dt2);
                break;
            default:
                break;
        }

        Button bt = (Button) view.findViewById(R.id.bsave);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts at 0, so saving with no button checked reports status 0, the same as dt3.
                int sts=0;

                int rd = rg.getCheckedRadioButtonId();
                if (rd == R.id.dt1)
                    sts=1;
                if (rd == R.id.dt2)
                    sts=2;
                if (rd == R.id.dt3)
                    sts=0;

                // Passes the final locals read from the arguments above, not the dkey and did
                // fields.
                mListener.onComplete(dkey,did,sts);
                getDialog().dismiss();
            }
        });
        Button bt1 = (Button) view.findViewById(R.id.bcancel);
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses without calling the listener, so the host gets no result.
                getDialog().dismiss();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is rethrown with the activity's name, so a host that lacks the
            // interface fails when the dialog attaches rather than later on save.
            mListener = (OnCompleteListener)activity;
        }
        catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCompleteListener");
        }
    }

}
