package com.dorrario.happypanel;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the paired Bluetooth devices, each as its name, a newline and its 17-character address,
 * and returns the picked one as the "device" extra. Back returns RESULT_CANCELED with no data.
 */
public class DeviceListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_list);

        ArrayAdapter<String> devices = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices())
                devices.add(device.getName() + "\n" + device.getAddress());
        }

        ListView lv = (ListView) findViewById(R.id.devices);
        lv.setAdapter(devices);
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent srt = new Intent();
        srt.putExtra("device", (String) parent.getItemAtPosition(position));
        setResult(RESULT_OK, srt);
        finish();
    }
}
