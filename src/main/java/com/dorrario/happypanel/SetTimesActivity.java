/*
 * Lets the user edit four hour:minute slots and one of three modes, starting from values the
 * caller passes as intent extras, and returns the edited values as the activity result. The htp
 * and mtp arrays and the status field are shared by the radio listener, the four click handlers,
 * their time picker callbacks and updateLView. Each picker writes two-digit strings into its slot
 * and then calls updateLView to redraw all labels. Save returns the arrays and status with
 * RESULT_OK, while the up/home button returns RESULT_CANCELED with no data.
 */
package com.dorrario.happypanel;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

public class SetTimesActivity extends AppCompatActivity {

    /**
     * Selected mode, 0, 1 or 2, one value for each radio button; it starts from the "STS" extra
     * and is sent back under the same key. Any other incoming value leaves no button checked but
     * is still returned unless the user picks one.
     */
    private int status;
    /**
     * Hour and minute strings for the four slots, indexed 0 to 3 in step with h1 to h4; each array
     * must hold at least four numeric strings, since the handlers and updateLView index them
     * directly.
     */
    private String[] htp;
    private String[] mtp;
    private RadioGroup rg;
    private TextView h1;
    private TextView h2;
    private TextView h3;
    private TextView h4;
    private TextView tv;
    private String title;

    ActionBar ab = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settimes);

        ab = getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME);
        ab.setDisplayHomeAsUpEnabled(true);

        tv = (TextView) findViewById(R.id.st_title);
        h1 = (TextView) findViewById(R.id.hour_1);
        h2 = (TextView) findViewById(R.id.hour_2);
        h3 = (TextView) findViewById(R.id.hour_3);
        h4 = (TextView) findViewById(R.id.hour_4);

        // Only 1, or a missing "HOR" extra, shows the first heading; any other value shows the
        // second.
        int hor = getIntent().getIntExtra("HOR",1);

        if (hor == 1) tv.setText("ORARIO 1"); else tv.setText("ORARIO 2");

        // These extras must be read before updateLView runs at the end of onCreate; a null HTP or
        // MTP array makes that first call fail.
        status = getIntent().getIntExtra("STS",0);
        htp = getIntent().getStringArrayExtra("HTP");
        mtp = getIntent().getStringArrayExtra("MTP");

        rg = (RadioGroup) findViewById(R.id.st_rg);

        // The button is checked before the listener is attached, so this initial check does not
        // trigger a redraw or change status.
        switch (status) {
            case 0:
                rg.check(R.id.rb_opening);
                break;
            case 1:
                rg.check(R.id.rb_opening1);
                break;
            case 2:
                rg.check(R.id.rb_continued);
                break;
            default:
                break;
        }

        // Every change of button stores the matching status and redraws, because the colour of the
        // third and fourth labels depends on it.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rb_opening:
                        status = 0;
                        break;
                    case R.id.rb_opening1:
                        status = 1;
                        break;
                    case R.id.rb_continued:
                        status = 2;
                        break;
                }
                updateLView();
            }
        });

        h1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vc) {
                // The picker opens at the slot's current time; Integer.valueOf turns "07" into 7
                // and throws NumberFormatException for a string that is not a plain integer.
                int thour = Integer.valueOf(htp[0]);
                int tmin  = Integer.valueOf(mtp[0]);
                final TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(SetTimesActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // %02d pads to two digits, so a choice of 9:05 is stored as "09" and "05"
                        // and shown as 09:05, which Integer.valueOf reads back the next time the
                        // picker opens.
                        htp[0] = String.format("%02d",selectedHour);
                        mtp[0] = String.format("%02d",selectedMinute);
                        updateLView();
                    }
                }, thour, tmin, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });

        h2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vc) {
                int thour = Integer.valueOf(htp[1]);
                int tmin  = Integer.valueOf(mtp[1]);
                final TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(SetTimesActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        htp[1] = String.format("%02d",selectedHour);
                        mtp[1] = String.format("%02d",selectedMinute);
                        updateLView();
                    }
                }, thour, tmin, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });

        // The third and fourth slots can be edited in every status; only their colour in
        // updateLView depends on it.
        h3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vc) {
                int thour = Integer.valueOf(htp[2]);
                int tmin  = Integer.valueOf(mtp[2]);
                final TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(SetTimesActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        htp[2] = String.format("%02d",selectedHour);
                        mtp[2] = String.format("%02d",selectedMinute);
                        updateLView();
                    }
                }, thour, tmin, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });

        h4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vc) {
                int thour = Integer.valueOf(htp[3]);
                int tmin  = Integer.valueOf(mtp[3]);
                final TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(SetTimesActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        htp[3] = String.format("%02d",selectedHour);
                        mtp[3] = String.format("%02d",selectedMinute);
                        updateLView();
                    }
                }, thour, tmin, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });

        // Fills in the labels and colours once all fields are set; without this call the labels
        // keep the layout's text until the first edit.
        updateLView();
    }

    /**
     * These lifecycle overrides only forward to the superclass and add no behaviour.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected  void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.stmenu, menu);

        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Up/home drops the edits: RESULT_CANCELED with no intent, so the caller receives none
            // of the changed values.
            case android.R.id.home:
                setResult(RESULT_CANCELED, null);
                finish();
                break;
            case R.id.action_save:
                // Save sends back the edited arrays and status under the same keys they arrived
                // with, so the caller reads them the same way it wrote them.
                Intent intent = new Intent();
                intent.putExtra("HTP", htp);
                intent.putExtra("MTP", mtp);
                intent.putExtra("STS", status);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Both handled cases finish the activity and then still return the superclass result
        // rather than true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds each label as hour, colon, minute from the shared arrays; for example "08" and "30"
     * give 08:30.
     */
    private void updateLView() {
        String s = htp[0].concat(":");
        s = s.concat(mtp[0]);
        h1.setText(s);
        s = htp[1].concat(":");
        s = s.concat(mtp[1]);
        h2.setText(s);
        s = htp[2].concat(":");
        s = s.concat(mtp[2]);
        h3.setText(s);
        s = htp[3].concat(":");
        s = s.concat(mtp[3]);
        h4.setText(s);
        // Status 0 gives the third and fourth labels one colour and every other status gives them
        // a second colour; the first two labels are never recoloured.
        if (status == 0) {
            h3.setTextColor(0xffff8800);
            h4.setTextColor(0xffff8800);
        } else {
            h3.setTextColor(0xff606060);
            h4.setTextColor(0xff606060);
        }
    }
}
