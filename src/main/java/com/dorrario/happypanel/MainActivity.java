/*
 * Main screen of a Bluetooth text-panel controller. It collects a message, a spinner status, a
 * text color, a status for each weekday and two sets of four hour/minute times, and saves them all
 * to the "HPanel" SharedPreferences after every change. Sub-screens return values through
 * onActivityResult and the dtimes dialog returns them through onComplete; each path updates the
 * fields and then calls setPreference. A send press builds one ':HPN...:' record and writes it if
 * already connected; otherwise it starts a connection, and mHandler writes the stored record once
 * the state reaches connected. isGetPref stops saves while fields are being loaded from
 * preferences.
 */
package com.dorrario.happypanel;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.UUID;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, dtimes.OnCompleteListener {

    /**
     * Application context, set near the end of onCreate and used by mHandler and the send path to
     * show toasts.
     */
    private Context		context = null;
    private static final String TAG = "HappyPanel";
    private BluetoothAdapter mBluetoothAdapter = null;
    private BlueService mService = null;

    /**
     * Text colors chosen by index: txtcolor (0 to 9) picks the edit-text color and is also sent as
     * the two-digit color field.
     */
    private int[] 	cColors;
    private String[]	days;
    /**
     * One entry per weekday, in the order of the days array, holding 0, 1 or 2; the list shows
     * these as the closed label or one of two schedule labels.
     */
    private int[]		tsetting;
    /**
     * Device chosen in SettingActivity; the string "Nodevice" in these fields means none is set,
     * and daddress is the address connectDevice connects to.
     */
    private String	dname;
    private String		daddress;
    private String		sdevice;
    /**
     * Spinner labels from R.array.status; the selected position is sent as the first field of the
     * record.
     */
    String			StatusSet[];
    /**
     * Hours and minutes of the two time sets, four strings each such as "08" and "30", sent and
     * saved exactly as SetTimesActivity returns them.
     */
    private String[]	htp1;
    private String[]	mtp1;
    private String[]	htp2;
    private String[]	mtp2;
    // Costanti
    private static final int REQUEST_ENABLE_BT = 6;
    static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // Request codes
    public static final int NEW_KEY = 1;
    /**
     * Request codes for startActivityForResult; they differ from each other and from
     * REQUEST_ENABLE_BT so onActivityResult can tell the results apart, while DIALOG_KEY goes to
     * the dtimes dialog instead.
     */
    public static final int TIMES1_KEY = 2;
    public static final int TIMES2_KEY = 3;
    public static final int COLOR_KEY = 4;
    public static final int DIALOG_KEY = 5;

    // Handler message types
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * Values of msg.what; mHandler acts on state changes, writes and toasts, and takes no action
     * on reads.
     */
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    // Connection states
    public static final int STATE_NONE = 0;
    /**
     * States compared with msg.arg1 in mHandler and with mService.getState(); only STATE_NONE lets
     * onResume start the service, and only STATE_CONNECTED lets a send press write directly.
     */
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    // Keys
    public static final String DEVICE_NAME = "device_name";
    /**
     * TOAST is the bundle key of toast text from the service; the EXTRA_* keys carry the device
     * selection to and from SettingActivity.
     */
    public static final String TOAST = "toast";
    public static final String EXTRA_DEVICE = "device";
    public static final String EXTRA_DEVICE_NAME = "name";
    public static final String EXTRA_DEVICE_ADDRESS = "address";

    /**
     * Assigned in onCreate; its subtitle shows the connection state.
     */
    ActionBar ab = null;

    /**
     * Handles BlueService events on the main looper and shows the state in the subtitle. Once the
     * state reaches STATE_CONNECTED it writes the last record a send press built, which is how a
     * press made while disconnected is delivered after connectDevice.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        case STATE_CONNECTED:
                            ab.setSubtitle("Connected");
                            // Set message
                            byte[] send = message.getBytes();
                            mService.write(send);
                            break;
                        case STATE_CONNECTING:
                            ab.setSubtitle("Connecting");
                            break;
                        case STATE_LISTEN:
                        case STATE_NONE:
                            // With no device chosen, the subtitle points the user to the setup
                            // menu instead of reporting a disconnection.
                            if (sdevice.equals("Nodevice"))
                                ab.setSubtitle("Press setup ->");
                            else
                                ab.setSubtitle("Not connected");
                            break;
                    }
                    break;
                case MESSAGE_WRITE:
                    Toast.makeText(context, "Sent", Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_READ:
                    break;
                case MESSAGE_TOAST:
                    Toast.makeText(context, msg.getData().getString(TOAST), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * The order of steps matters: default values go into the fields before preferences are
     * checked, so a first run saves them, and the views are found before getValuesFromPrefs writes
     * into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // ActionBar
        ab = getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO);
        // Init
        StatusSet = getResources().getStringArray(R.array.status);
        // Starting times for both sets are 08:30, 12:30, 15:30 and 19:30; after the first save,
        // getValuesFromPrefs replaces them with the stored values.
        htp1=new String[]{"08","12","15","19"};
        mtp1=new String[]{"30","30","30","30"};
        htp2=new String[]{"08","12","15","19"};
        mtp2=new String[]{"30","30","30","30"};
        status1=0;
        status2=0;
        isGetPref=false;
        txtcolor=0;
        // Init varie
        days = getResources().getStringArray(R.array.days);
        tsetting = new int[]{1,1,1,1,1,2,0};
        // Panel Color
        cColors =new int[]{Color.WHITE,Color.RED,Color.GREEN,Color.BLUE,Color.YELLOW,Color.MAGENTA,Color.CYAN,0xFFFF8800,0xFFFF8888,0xFF8888FF};
        // Bluetooth Device
        sdevice="Nodevice";
        dname="Nodevice";
        daddress="Nodevice";
        // View
        Button bt = (Button) findViewById(R.id.bsend);
        bt.setOnClickListener(this);
        Button bt1 = (Button) findViewById(R.id.bcolor);
        bt1.setOnClickListener(this);
        Button bt2 = (Button) findViewById(R.id.btimes1);
        bt2.setOnClickListener(this);
        Button bt3 = (Button) findViewById(R.id.btimes2);
        bt3.setOnClickListener(this);
        et = (EditText) findViewById(R.id.ttext);
        ctv=(TextView) findViewById(R.id.vchar);
        // Text Change Listener
        tw = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (!isGetPref) setPreference();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String st;
                // Shows how many of 32 characters remain.
                int i=32-s.length();
                // The count is not clamped, so 35 characters show -3.
                st=String.valueOf(i);
                ctv.setText(st);
            }
        };
        et.addTextChangedListener(tw);
        // Filter
        InputFilter	flt=new InputFilter.AllCaps();
        InputFilter [] editFilters = et.getFilters();
        InputFilter [] newFilters = new InputFilter[editFilters.length + 1];
        System.arraycopy(editFilters, 0, newFilters, 0, editFilters.length);
        newFilters[editFilters.length] = flt;
        et.setFilters(newFilters);
        // Spinner
        spn=(Spinner) findViewById(R.id.spinner);
        spn.setAdapter(new SpinnerAdapter(this, R.layout.row, StatusSet));
        // A new selection saves all settings, with the same isGetPref guard as the text watcher.
        spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (!isGetPref) setPreference();
            }
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        // List
        lsv=(ListView) findViewById(R.id.days_list);
        // Preferences
        pkeys=getSharedPreferences("HPanel", 0);
        // The boolean "HPanel" records that settings have been written once; without it the
        // defaults above are saved first so the reads below find every key.
        boolean flag=pkeys.getBoolean("HPanel", false);
        if (!flag) {
            setDefaultPreference();
        }
        getValuesFromPrefs();
        // Applies the loaded color index to the text field.
        et.setTextColor(cColors[txtcolor]);
        updateLView();
        context = getApplicationContext();
        if (sdevice.equals("Nodevice"))
            ab.setSubtitle("Press setup ->");
        else
            ab.setSubtitle("Not connected");
        // Focus spinner
        spn.setFocusable(true);
        spn.setFocusableInTouchMode(true);
        spn.requestFocus();
    }

    /**
     * With no adapter, mService stays null, so send presses build the record but never write it.
     * If Bluetooth is off, the result of the enable request creates the service in
     * onActivityResult; otherwise the service is created here, once.
     */
    @Override
    public void onStart() {
        super.onStart();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Device does not support Bluetooth
        if(mBluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
        }
        else {
            if (!mBluetoothAdapter.isEnabled()) {
                // Request
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            }
            else {
                // Set up the Bluetooth service
                if (mService == null) setupService();
            }
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mService != null) mService.stop();
    }

    /**
     * This runs after onStart, so a service created there is started here; a service in any state
     * other than STATE_NONE is not restarted.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mService != null) {
            // Only if the state is STATE_NONE, do we know that we haven't started already
            if (mService.getState() == STATE_NONE) {
                // Start the Bluetooth Services
                mService.start();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.bsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag=true;
        switch (item.getItemId()) {
            case R.id.setting:
                // The current selection is passed in so the settings screen starts from it.
                Intent cintent = new Intent(this, SettingActivity.class);
                cintent.putExtra(EXTRA_DEVICE,sdevice);
                cintent.putExtra(EXTRA_DEVICE_NAME,dname);
                cintent.putExtra(EXTRA_DEVICE_ADDRESS,daddress);
                startActivityForResult(cintent, NEW_KEY);
                break;
            default:
                flag=super.onOptionsItemSelected(item);
        }
        return flag;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case (NEW_KEY):
                // Success
                if (resultCode== Activity.RESULT_OK && data != null) {
                    sdevice = data.getStringExtra(EXTRA_DEVICE);
                    dname = data.getStringExtra(EXTRA_DEVICE_NAME);
                    daddress = data.getStringExtra(EXTRA_DEVICE_ADDRESS);
                    if (!isGetPref) setPreference();
                    // Disconnect
                    if (mService!= null) {
                        mService.stop();
                        ab.setSubtitle("Not connected");
                    }
                }
                break;
            case (TIMES1_KEY):
                // Success
                if (resultCode== Activity.RESULT_OK && data != null) {
                    // The editor returns its status and full hour and minute arrays, which replace
                    // the current ones as a whole; a missing STS becomes 0.
                    status1=data.getIntExtra("STS",0);
                    htp1=data.getStringArrayExtra("HTP");
                    mtp1=data.getStringArrayExtra("MTP");
                    if (!isGetPref) setPreference();
                }
                break;
            case (TIMES2_KEY):
                // Success
                if (resultCode== Activity.RESULT_OK && data != null) {
                    status2=data.getIntExtra("STS",0);
                    htp2=data.getStringArrayExtra("HTP");
                    mtp2=data.getStringArrayExtra("MTP");
                    if (!isGetPref) setPreference();
                }
                break;
            case (COLOR_KEY):
                // Success
                if (resultCode== Activity.RESULT_OK && data != null) {
                    // COLOR is used as an index into cColors, so it must be 0 to 9.
                    txtcolor=data.getIntExtra("COLOR",0);
                    et.setTextColor(cColors[txtcolor]);
                    if (!isGetPref) setPreference();
                }
                break;
            case (REQUEST_ENABLE_BT):
                // Bluetooth is now on
                if (resultCode== Activity.RESULT_OK && mService == null) setupService();
                break;
            default:
                break;
        }
    }

    /**
     * Called by the dtimes dialog with the weekday index id (0 to 6) and its new status; the value
     * is stored and saved, and the list is rebuilt so the row label follows.
     */
    @Override
    public void onComplete(int key, int id, int status) {
        tsetting[id] = status;
        if (!isGetPref) setPreference();
        updateLView();
    }


    @Override
    public void onClick(View src) {
        String	tsend;
        String	tadd;

        switch (src.getId()) {
            // Builds one record: ':HPN', then comma-separated fields for the spinner position,
            // status1, status2, the two-digit color, the seven day statuses and the eight
            // hour/minute pairs; then 33 text characters with no separator, then day, month, year,
            // hour, minute, second and day of week, closed by ':'. With spinner 1, statuses 0 and
            // 1, color 3 and the default days the record starts
            // ':HPN1,0,1,03,1,1,1,1,1,2,0,08,30,'.
            case R.id.bsend:
                tadd=daddress;
                // Date
                Calendar c = Calendar.getInstance();
                // Message
                tsend = "";
                // Keep only characters the panel can show; the euro sign is sent as '`'
                char[] tx=new char[33];
                int i,ii=0;
                String s1= et.getText().toString();
                for (i = 0; i < s1.length() && ii < 33; i++) {
                    if ( (s1.charAt(i) > 31) & (s1.charAt(i) < 96) ) {
                        tx[ii]=s1.charAt(i);
                        ii++;
                    }
                    else if (s1.charAt(i) == '€'){
                        tx[ii]= (char) 96;
                        ii++;
                    }
                }
                // A device must be set
                if (tadd.equals("Nodevice")){
                    // The device check comes after filtering; break leaves the switch, so no
                    // record is built or sent.
                    Toast.makeText(context, "Please, set a device",Toast.LENGTH_SHORT).show();
                    break;
                }
                tsend = ":HPN";
                int v=spn.getSelectedItemPosition();
                s1=String.valueOf(v);
                tsend = tsend.concat(s1).concat(",");
                s1=String.valueOf(status1);
                tsend = tsend.concat(s1).concat(",");
                s1=String.valueOf(status2);
                tsend = tsend.concat(s1).concat(",");
                // Color
                s1=String.format("%02d",txtcolor);
                tsend = tsend.concat(s1).concat(",");
                // Days
                for (i = 0; i < 7; i++) {
                    s1=String.valueOf(tsetting[i]);
                    tsend = tsend.concat(s1).concat(",");
                }
                // Times 1
                for (i = 0; i < 4; i++) {
                    s1 = htp1[i]; // Hour
                    tsend = tsend.concat(s1).concat(",");
                    s1 = mtp1[i]; // Minutes
                    tsend = tsend.concat(s1).concat(",");
                }
                // Times 2
                for (i = 0; i < 4; i++) {
                    s1 = htp2[i];
                    tsend = tsend.concat(s1).concat(",");
                    s1 = mtp2[i];
                    tsend = tsend.concat(s1).concat(",");
                }
                // Text
                for (i = 0; i < 33; i++) {
                    s1=String.valueOf(tx[i]);
                    tsend = tsend.concat(s1);
                }
                // Date
                i=c.get(Calendar.DATE);
                s1=String.format("%02d",i);
                tsend = tsend.concat(s1).concat(",");
                // Calendar months start at zero, so March gives 2 + 1 = 3, sent as '03'.
                i=(c.get(Calendar.MONTH)+1);
                s1=String.format("%02d",i);
                tsend = tsend.concat(s1).concat(",");
                i=c.get(Calendar.YEAR);
                // %02d only pads short numbers, so the year is sent with all its digits.
                s1=String.format("%02d",i);
                tsend = tsend.concat(s1).concat(",");
                // Time
                i=c.get(Calendar.HOUR_OF_DAY);
                s1=String.format("%02d",i);
                tsend = tsend.concat(s1).concat(",");
                i=c.get(Calendar.MINUTE);
                s1=String.format("%02d",i);
                tsend = tsend.concat(s1).concat(",");
                i=c.get(Calendar.SECOND);
                s1=String.format("%02d",i);
                tsend = tsend.concat(s1).concat(",");
                // Day of week
                i=c.get(Calendar.DAY_OF_WEEK);
                // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, sent as '01' to '07'; this
                // last field ends with ':' instead of a comma.
                s1=String.format("%02d",i);
                tsend = tsend.concat(s1).concat(":");
                // END
                message = tsend;
                // Send Message
                if (mService != null) {
                    // Check that we're actually connected before trying anything
                    if (mService.getState() != STATE_CONNECTED) {
                        // Nothing is written on this path: mHandler writes the stored message when
                        // the connection reaches STATE_CONNECTED.
                        connectDevice(tadd);
                        break;
                    }
                    // Get the message bytes and tell the BlueService to write
                    byte[] send = message.getBytes();
                    // Reached only with a live connection; when mService is null the record is
                    // kept in message but not sent.
                    mService.write(send);
                }
                break;
            case R.id.bcolor:
                // Launch the ColorActivity
                Intent cintent = new Intent(this, ColorActivity.class);
                // The result arrives in onActivityResult under COLOR_KEY as the index extra
                // "COLOR".
                startActivityForResult(cintent, COLOR_KEY);
                break;
            case R.id.btimes1:
                // Launch the SetTimesActivity
                Intent intent = new Intent(this, SetTimesActivity.class);
                // HOR tells SetTimesActivity which set it edits; the current arrays and status are
                // passed in so it starts from them.
                intent.putExtra("HOR",1);
                intent.putExtra("HTP",htp1);
                intent.putExtra("MTP",mtp1);
                intent.putExtra("STS",status1);
                startActivityForResult(intent, TIMES1_KEY);
                break;
            case R.id.btimes2:
                // Launch the SetTimesActivity
                Intent intent1 = new Intent(this, SetTimesActivity.class);
                intent1.putExtra("HOR",2);
                intent1.putExtra("HTP",htp2);
                intent1.putExtra("MTP",mtp2);
                intent1.putExtra("STS",status2);
                startActivityForResult(intent1, TIMES2_KEY);
                break;
        }
    }

    // Main Set Up
    private void setupService() {
        // Initialize the BluetoothService to perform bluetooth connections
        mService = new BlueService(this, mHandler);
    }

    // Connect Device
    private void connectDevice(String address) {
        // Get the BluetoothDevice object
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // Attempt to connect to the device
        mService.connect(device, false);
    }

    // Methods setting Preference
    // Defaults
    private  void setDefaultPreference (){
        // Writes the fields as they are, which on a first run are the defaults from onCreate; when
        // called from onCreate the guard is false, because isGetPref is only set inside
        // getValuesFromPrefs.
        if (!isGetPref) setPreference();
    }
    // Save Preference
    private void setPreference() {
        // Rewrites the whole store: clear() first and then every value, so the store holds exactly
        // the current fields; commit() writes synchronously before returning.
        SharedPreferences.Editor editor = pkeys.edit();
        editor.clear();
        editor.putBoolean("HPanel", true);
        editor.putInt("spin", spn.getSelectedItemPosition());
        editor.putInt("tColor", txtcolor);
        editor.putInt("Status1", status1);
        editor.putInt("Status2", status2);
        editor.putString("eText", et.getText().toString());
        // Hours New Set
        String s = "";
        char cpos;
        for (int i = 0; i < 4; i++) {
            // The key suffix is the digit character of the index: 0x30 + 2 gives '2', so slot 2 is
            // saved as "htp1_2"; getValuesFromPrefs builds the same keys.
            cpos = (char) (i + 0x30);
            s = String.valueOf(cpos);
            editor.putString("htp1_"+s,htp1[i]);
            editor.putString("mtp1_"+s,mtp1[i]);
        }
        for (int i = 0; i < 4; i++) {
            cpos = (char) (i + 0x30);
            s = String.valueOf(cpos);
            editor.putString("htp2_"+s,htp2[i]);
            editor.putString("mtp2_"+s,mtp2[i]);
        }
        int i;
        for (i = 0; i < 7; i++) {
            cpos = (char) (i + 0x30);
            s = String.valueOf(cpos);
            // Saved as "tset0" to "tset6", in the order of the days array.
            editor.putInt("tset"+ s, tsetting[i]);
        }
        // Device
        editor.putString("sDevice",sdevice);
        editor.putString("dName",dname);
        editor.putString("dAddress",daddress);
        // Save
        editor.commit();
    }
    // Get all values from the preferences
    private  void getValuesFromPrefs (){
        // Blocks setPreference while setText and setSelection trigger the listeners; otherwise an
        // early listener would clear the store and save fields that are not loaded yet, such as
        // the times and device.
        isGetPref=true;
        int i=pkeys.getInt("spin",0);
        spn.setSelection(i);
        txtcolor=pkeys.getInt("tColor",0);
        // Status 1
        status1=pkeys.getInt("Status1",0);
        // Status 2
        status2=pkeys.getInt("Status2",0);
        // Message
        String s=pkeys.getString("eText","");
        et.setText(s);
        // Hours
        char cpos;
        for ( i = 0; i <4; i++) {
            cpos=(char)(i + 0x30);
            s=String.valueOf(cpos);
            // A missing time key falls back to "10", not to the onCreate defaults.
            htp1[i]=pkeys.getString("htp1_"+s,"10");
            mtp1[i]=pkeys.getString("mtp1_"+s,"10");
        }
        for ( i = 0; i <4; i++) {
            cpos=(char)(i + 0x30);
            s=String.valueOf(cpos);
            htp2[i]=pkeys.getString("htp2_"+s,"10");
            mtp2[i]=pkeys.getString("mtp2_"+s,"10");
        }
        // Days
        for ( i = 0; i < 7; i++) {
            cpos=(char)(0x30+i);
            s=String.valueOf(cpos);
            // A missing day key gives 0, which the list shows as closed.
            tsetting[i]=pkeys.getInt("tset"+s,0);
        }
        // Device
        sdevice=pkeys.getString("sDevice","Nodevice");
        dname=pkeys.getString("dName","Nodevice");
        daddress=pkeys.getString("dAddress","Nodevice");
        // Final
        isGetPref=false;
    }


    // Update List View
    private void updateLView() {

        if (lsv != null) {
            // A new adapter is set on each call, which redraws all seven rows from the current
            // tsetting.
            MListAdapter adapter = new MListAdapter(this, days,tsetting);
            lsv.setAdapter(adapter);
        }
    }

    // List Adapter
    private class MListAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final String[] vday;
        private final int[] vstatus;

        /**
         * Rows follow the days array; getView reads names and statuses straight from the
         * activity's days and tsetting fields.
         */
        public MListAdapter(Context context, String[] vtd,int[] vst) {
            super(context, R.layout.view, vtd);
            this.context = context;
            this.vday = vtd;
            this.vstatus = vst;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            String s1;
            // Each call inflates a new row: the day name goes in the first column and the status
            // label in the second.
            View rowView = inflater.inflate(R.layout.view, parent, false);
            TextView str1 = (TextView) rowView.findViewById(R.id.wday);
            TextView str2 = (TextView) rowView.findViewById(R.id.wtime);
            s1=days[position];
            str1.setText(s1);
            switch (tsetting[position]) {
                // Status 0 shows the closed label, and 1 or 2 show the first or second schedule
                // label.
                case 0:		s1=getResources().getString(R.string.mclosed);
                    break;
                case 1:		s1 = getResources().getString(R.string.borario1);
                    break;
                case 2:		s1 = getResources().getString(R.string.borario2);
                    break;
            }
            str2.setText(s1);
            // Both text views of a row share a findID tag holding the row position, which the
            // click handlers read back.
            findID	fid;
            fid=new findID(position);
            str1.setTag(fid);
            str2.setTag(fid);
            // Click Listeners.
            str1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View vc) {
                    // A click on the day name only records the tag in mfid.
                    mfid = (findID) vc.getTag();
                }
            });
            str2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View vc) {
                    mfid = (findID) vc.getTag();
                    // A click on the status column opens the dtimes dialog for that day with its
                    // current status; the choice returns through onComplete.
                    int id = mfid.id;
                    FragmentManager fm = getSupportFragmentManager();
                    // The dialog reports its choice back through onComplete.
                    dtimes dialog = dtimes.newInstance(DIALOG_KEY, id, days[id], tsetting[id]);
                    dialog.show(fm, "dtimes");
                }
            });
            return rowView;
        }
        /**
         * Tag of the last clicked row, shared by all rows of this adapter.
         */
        private findID     mfid;
        private class findID {
            int id;
            private findID(int i){
                id=i;
            }
        }
    }
    /**
     * Last record built by a send press, kept so mHandler can write it when a connection started
     * by that press completes.
     */
    private String			message;
    boolean					isGetPref;
    /**
     * The "HPanel" preference store, opened in onCreate and rewritten in full by setPreference.
     */
    SharedPreferences  		pkeys;
    /**
     * Shows how many of the 32 characters are left.
     */
    TextView				ctv;
    EditText				et;
    Spinner					spn;
    ListView 				lsv;
    int						txtcolor;
    TextWatcher 			tw;
    /**
     * Statuses returned as STS by the two times editors, sent as the second and third fields and
     * saved as Status1 and Status2.
     */
    int						status1;
    int						status2;

}
