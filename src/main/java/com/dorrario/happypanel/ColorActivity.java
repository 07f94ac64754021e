package com.dorrario.happypanel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Shows the ten panel colours in the order of MainActivity's cColors and returns the picked one's
 * index as the "COLOR" extra. Back returns RESULT_CANCELED with no data.
 */
public class ColorActivity extends AppCompatActivity implements View.OnClickListener {

    public LinearLayout colors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.color);

        colors = (LinearLayout) findViewById(R.id.colors);
        for (int i = 0; i < colors.getChildCount(); i++)
            colors.getChildAt(i).setOnClickListener(this);
    }

    @Override
    public void onClick(View src) {
        // The buttons stand in cColors order, so a button's position is the colour's index.
        Intent srt = new Intent();
        srt.putExtra("COLOR", colors.indexOfChild(src));
        setResult(RESULT_OK, srt);
        finish();
    }
}
