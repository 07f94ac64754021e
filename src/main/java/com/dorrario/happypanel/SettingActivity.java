/*
 * Shows the current device on a button, lets the user pick another through DeviceListActivity, and
 * on save returns the device text, name and address to the caller, or RESULT_CANCELED on cancel.
 * The three strings start from the incoming extras, are replaced in onActivityResult, and are read
 * by the save branch.
 */
package com.dorrario.happypanel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String EXTRA_DEVICE = "device";
    public static final String EXTRA_DEVICE_NAME = "name";
    public static final String EXTRA_DEVICE_ADDRESS = "address";
    public static final int GET_DEVICE = 1;
    public Button sbt;
    public Button dbt;
    public String sdevice;
    public String dname;
    public String daddress;
    int pos;
    int tp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting);

        Button bt = (Button) findViewById(R.id.kcancel);
        bt.setOnClickListener(this);

        sbt = (Button) findViewById(R.id.ksave);
        sbt.setOnClickListener(this);
        dbt = (Button) findViewById(R.id.kdevice);
        dbt.setOnClickListener(this);

        // The literal keys match the values of the EXTRA_ constants, so callers can use either.
        sdevice = getIntent().getStringExtra("device");
        dname = getIntent().getStringExtra("name");
        daddress = getIntent().getStringExtra("address");
        dbt.setText(sdevice);
    }

    @Override
    public void onClick(View src) {
        switch (src.getId()) {
            case R.id.kdevice:
                Intent intent = new Intent(this, DeviceListActivity.class);
                startActivityForResult(intent, GET_DEVICE);
                break;
            case R.id.ksave:
                Intent srt = new Intent();
                srt.putExtra("device", sdevice);
                srt.putExtra("name", dname);
                srt.putExtra("address", daddress);
                setResult(RESULT_OK, srt);
                finish();
                break;
            case R.id.kcancel:
                setResult(RESULT_CANCELED, null);
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; any returned intent with data is used.
        if ((requestCode == GET_DEVICE) && (data != null)) {
            sdevice = data.getStringExtra("device");
            // Splits the text by position: the name is everything except the last 18 characters,
            // the address is the last 17, and the one character between them is dropped. For a
            // 30-character string, the name is indices 0 to 11 and the address 13 to 29. The text
            // must be at least 18 characters long, or substring throws.
            dname = sdevice.substring(0, sdevice.length() - 18);
            daddress = sdevice.substring(sdevice.length() - 17);
            dbt.setText(sdevice);
        }
    }
}
