/*
 * Robolectric tests that drive MainActivity and the screens it starts the way a user would.
 * Helpers start a child from the intent the parent queued, then feed the child's result back to
 * the parent, so each hand-off between screens is checked end to end. Most tests launch a second
 * MainActivity and check what the first one saved. The Bluetooth tests run on the shadow adapter
 * and socket. BlueService's own thread posts to the main looper, so those tests poll it with
 * idleUntil.
 */
package com.dorrario.happypanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Address given to the chosen device in chooseDevice and to one of the bonded devices in the
     * setup test.
     */
    private static final String PANEL = "66:77:88:99:AA:BB";

    private static MainActivity launch() {
        // setup() takes the activity through create, start and resume. A fresh instance per call
        // is how later asserts read back what an earlier instance stored.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // Starts the activity that parent asked for, as Android does.
    private static <T extends Activity> T child(Activity parent, Class<T> type, Intent started) {
        // Checks the target before building it, so a wrong target fails here with a clear message
        // rather than somewhere later in the test.
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static void giveBack(Activity parent, Intent started, Activity child) {
        // The result only counts once the child has called finish(). receiveResult hands it back
        // with the same intent, so the parent matches it to its request.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static Intent next(Activity parent) {
        // Pops the queue of started-for-result intents, so each call consumes one. If nothing was
        // started, the null result makes .intent throw.
        return shadowOf(parent).getNextStartedActivityForResult().intent;
    }

    private static Intent tap(Activity parent, int button) {
        parent.findViewById(button).performClick();
        return next(parent);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static View day(MainActivity main, int position) {
        // Builds a fresh row from the adapter rather than reading the one on screen, so it shows
        // the adapter's current data.
        return main.lsv.getAdapter().getView(position, null, main.lsv);
    }

    private static dtimes openDay(MainActivity main, int position) {
        day(main, position).findViewById(R.id.wtime).performClick();
        // Idling lets the fragment transaction commit; without it the lookup by the "dtimes" tag
        // finds nothing.
        shadowOf(Looper.getMainLooper()).idle();
        return (dtimes) main.getSupportFragmentManager().findFragmentByTag("dtimes");
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds. Each round drains the messages the
        // service's thread has posted.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never came true in time.
        assertTrue(done.getAsBoolean());
    }

    private static String read(InputStream in) throws IOException {
        // available() is what the panel side has received so far. Reading all of it consumes it,
        // so the next call sees only later writes.
        byte[] b = new byte[in.available()];
        // Expects everything in a single read, so a short read fails here instead of giving a cut
        // frame.
        assertEquals(b.length, in.read(b));
        return new String(b, StandardCharsets.UTF_8);
    }

    // Taps the Setup item on the action bar.
    private static Intent setup(MainActivity main) {
        // Idling first lets the action bar lay out its menu items.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> items = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(items, "Setup", View.FIND_VIEWS_WITH_TEXT);
        for (View item : items) {
            // findViewsWithText matches any view whose text contains the string, ignoring case, so
            // only an exact "Setup" is clicked.
            if (((TextView) item).getText().toString().equals("Setup")) item.performClick();
        }
        return next(main);
    }

    private static void chooseDevice(MainActivity main) {
        // Makes up the Setting screen's result without running it. It gives the device both as the
        // combined list entry and as a separate name and address.
        Intent data = new Intent().putExtra("device", "PANEL\n" + PANEL)
                .putExtra("name", "PANEL").putExtra("address", PANEL);
        shadowOf(main).receiveResult(setup(main), Activity.RESULT_OK, data);
    }

    @Test
    public void mainScreenOpensWithItsDefaultsAndSavesThem() {
        MainActivity main = launch();
        assertEquals("32", main.ctv.getText().toString());
        assertEquals(4, main.spn.getCount());
        View row = main.spn.getAdapter().getView(3, null, main.spn);
        assertEquals("Holiday", text(row, R.id.status));
        assertEquals(0xfff000f0, ((TextView) row.findViewById(R.id.status)).getCurrentTextColor());
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
        String[] labels = {"Times 1", "Times 1", "Times 1", "Times 1", "Times 1", "Times 2", "Closed"};
        assertEquals(7, main.lsv.getCount());
        // Five days on set 1, Saturday on set 2 and Sunday closed are the schedule a first launch
        // shows.
        for (int i = 0; i < 7; i++) assertEquals(labels[i], text(day(main, i), R.id.wtime));
        assertEquals("Sunday", text(day(main, 6), R.id.wday));
        assertEquals("Press setup ->", main.ab.getSubtitle());
        assertEquals(SettingActivity.class.getName(), setup(main).getComponent().getClassName());
        // These keys are written by the first launch itself, with no input from the user.
        assertTrue(main.pkeys.getBoolean("HPanel", false));
        assertEquals("08", main.pkeys.getString("htp2_0", null));
        assertEquals(2, main.pkeys.getInt("tset5", -1));
    }

    @Test
    public void messageIsCountedUpperCasedAndKept() {
        MainActivity main = launch();
        main.et.setText("open 9-13");
        assertEquals("OPEN 9-13", main.et.getText().toString());
        // "OPEN 9-13" is 9 characters, and 32 - 9 = 23 are left.
        assertEquals("23", main.ctv.getText().toString());
        // A new instance shows the text the first one stored.
        assertEquals("OPEN 9-13", launch().et.getText().toString());
        // The frame holds 33 characters: the field keeps no more than 32.
        main.et.setText("0123456789012345678901234567890123456789");
        // Of the 40 digits typed, only 32 are kept, and the counter drops to 0.
        assertEquals(32, main.et.length());
        assertEquals("0", main.ctv.getText().toString());
    }

    @Test
    public void panelStatusIsKept() {
        MainActivity main = launch();
        main.spn.setSelection(2);
        // The selection listener runs only once the looper is idled, and only then is "spin"
        // stored.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, main.pkeys.getInt("spin", -1));
        assertEquals(2, launch().spn.getSelectedItemPosition());
    }

    @Test
    public void daySchedulePickedInTheDialogIsShownAndKept() {
        MainActivity main = launch();
        dtimes dialog = openDay(main, 6);
        assertEquals("Sunday", shadowOf(dialog.getDialog()).getTitle());
        assertFalse(dialog.getDialog().getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        RadioGroup rg = dialog.getView().findViewById(R.id.radiog);
        // Sunday shows "Closed" on first launch, and its dialog opens with dt3 checked. Checking
        // dt2 and saving turns the row into "Times 2".
        assertEquals(R.id.dt3, rg.getCheckedRadioButtonId());
        rg.check(R.id.dt2);
        dialog.getView().findViewById(R.id.bsave).performClick();
        assertEquals("Times 2", text(day(main, 6), R.id.wtime));
        assertEquals("Times 2", text(day(launch(), 6), R.id.wtime));
    }

    @Test
    public void timeSetEditedAndSavedComesBackToTheMainScreen() {
        MainActivity main = launch();
        Intent started = tap(main, R.id.btimes1);
        SetTimesActivity times = child(main, SetTimesActivity.class, started);
        View screen = times.getWindow().getDecorView();
        // btimes1 opens the time editor on set 1.
        assertEquals("ORARIO 1", text(screen, R.id.st_title));
        assertEquals("08:30", text(screen, R.id.hour_1));
        assertEquals(0xffff8800, ((TextView) times.findViewById(R.id.hour_3)).getCurrentTextColor());
        times.findViewById(R.id.hour_2).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(picker).getIs24HourView());
        // Picking 13:05 must show as the zero-padded "13:05" in hour_2.
        picker.updateTime(13, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("13:05", text(screen, R.id.hour_2));
        ((RadioGroup) times.findViewById(R.id.st_rg)).check(R.id.rb_continued);
        // After rb_continued is checked, hour_3 takes a different colour from the one asserted
        // above.
        assertEquals(0xff606060, ((TextView) times.findViewById(R.id.hour_3)).getCurrentTextColor());
        shadowOf(times).clickMenuItem(R.id.action_save);
        giveBack(main, started, times);

        MainActivity again = launch();
        Intent kept = tap(again, R.id.btimes1);
        // Entry [1] of each array holds what was picked for hour_2. "STS" holds the radio choice
        // as index 2.
        assertEquals("13", kept.getStringArrayExtra("HTP")[1]);
        assertEquals("05", kept.getStringArrayExtra("MTP")[1]);
        assertEquals(2, kept.getIntExtra("STS", -1));
    }

    @Test
    public void colourPickedIsShownAndKept() {
        MainActivity main = launch();
        Intent started = tap(main, R.id.bcolor);
        ColorActivity colors = child(main, ColorActivity.class, started);
        assertEquals(10, colors.colors.getChildCount());
        // The eighth button is index 7, and that index's colour is then expected on the message
        // text.
        colors.colors.getChildAt(7).performClick();
        giveBack(main, started, colors);
        assertEquals(0xFFFF8800, main.et.getCurrentTextColor());
        assertEquals(0xFFFF8800, launch().et.getCurrentTextColor());
    }

    @Test
    public void cancellingChangesNothing() {
        MainActivity main = launch();
        dtimes dialog = openDay(main, 6);
        ((RadioGroup) dialog.getView().findViewById(R.id.radiog)).check(R.id.dt1);
        // Cancel must leave the row as it was, even though dt1 was checked.
        dialog.getView().findViewById(R.id.bcancel).performClick();
        assertEquals("Closed", text(day(main, 6), R.id.wtime));

        Intent started = tap(main, R.id.btimes2);
        SetTimesActivity times = child(main, SetTimesActivity.class, started);
        assertEquals("ORARIO 2", text(times.getWindow().getDecorView(), R.id.st_title));
        ((RadioGroup) times.findViewById(R.id.st_rg)).check(R.id.rb_opening1);
        // The home button leaves the editor without saving the radio change.
        shadowOf(times).clickMenuItem(android.R.id.home);
        giveBack(main, started, times);

        started = tap(main, R.id.bcolor);
        ColorActivity colors = child(main, ColorActivity.class, started);
        // Back finishes with RESULT_CANCELED and no data.
        colors.onBackPressed();
        giveBack(main, started, colors);

        started = setup(main);
        SettingActivity setting = child(main, SettingActivity.class, started);
        setting.findViewById(R.id.kcancel).performClick();
        giveBack(main, started, setting);

        assertEquals("Press setup ->", main.ab.getSubtitle());
        // After every cancel, the stored keys still hold the values asserted here, and the
        // subtitle still asks for setup.
        assertEquals(0, main.pkeys.getInt("Status2", -1));
        assertEquals(0, main.pkeys.getInt("tset6", -1));
        assertEquals(0xFFFFFFFF, launch().et.getCurrentTextColor());
    }

    @Test
    public void setupPicksAPairedDeviceAndKeepsIt() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice kitchen = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(kitchen).setName("KITCHEN");
        BluetoothDevice panel = adapter.getRemoteDevice(PANEL);
        shadowOf(panel).setName("PANEL");
        // The bonded devices go in as a HashSet, so the list order is not fixed. That is why the
        // pick below is checked only to be one of the two devices.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(kitchen, panel)));
        MainActivity main = launch();
        Intent toSetting = setup(main);
        SettingActivity setting = child(main, SettingActivity.class, toSetting);
        assertEquals("Nodevice", setting.dbt.getText().toString());
        setting.dbt.performClick();
        Intent toList = next(setting);
        DeviceListActivity list = child(setting, DeviceListActivity.class, toList);
        ListView lv = list.findViewById(R.id.devices);
        assertEquals(2, lv.getCount());
        String picked = (String) lv.getItemAtPosition(1);
        // A list entry is the name, a newline, then the address, so parts[0] is the name and
        // parts[1] the address.
        String[] parts = picked.split("\n");
        assertTrue(Arrays.asList(kitchen, panel).contains(adapter.getRemoteDevice(parts[1])));
        lv.performItemClick(null, 1, 1);
        giveBack(setting, toList, list);
        assertEquals(picked, setting.dbt.getText().toString());
        // Saving in Setting returns the picked entry to MainActivity, which then reports "Not
        // connected".
        setting.sbt.performClick();
        giveBack(main, toSetting, setting);
        assertEquals("Not connected", main.ab.getSubtitle());

        MainActivity again = launch();
        assertEquals("Not connected", again.ab.getSubtitle());
        // The full entry, the name and the address are each stored under their own key.
        assertEquals(picked, again.pkeys.getString("sDevice", null));
        assertEquals(parts[0], again.pkeys.getString("dName", null));
        assertEquals(parts[1], again.pkeys.getString("dAddress", null));
    }

    @Test
    public void sendWritesTheFrameToThePanel() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity main = launch();
        main.findViewById(R.id.bsend).performClick();
        // With no device chosen, Send only shows a toast and opens no link.
        assertEquals("Please, set a device", ShadowToast.getTextOfLatestToast());

        chooseDevice(main);
        main.et.setText("hello");
        main.findViewById(R.id.bsend).performClick();
        idleUntil(() -> "Connected".equals(main.ab.getSubtitle()));
        // Reflection reaches the private service and socket, whose output sink is what the panel
        // would receive.
        BlueService service = ReflectionHelpers.getField(main, "mService");
        BluetoothSocket socket = ReflectionHelpers.getField(service, "mSocket");
        InputStream panel = shadowOf(socket).getOutputStreamSink();
        String frame = read(panel);
        String head = ":HPN0,0,0,00,1,1,1,1,1,2,0,08,30,12,30,15,30,19,30,08,30,12,30,15,30,19,30,HELLO";
        // The message goes out upper-cased and padded with NUL characters to 33: "HELLO" is 5, so
        // 28 follow.
        assertEquals(head + new String(new char[28]), frame.substring(0, head.length() + 28));
        // The fields after the padding change from run to run, so only their layout of digits is
        // checked.
        assertTrue(frame.substring(head.length() + 28).matches("\\d\\d,\\d\\d,\\d{4},\\d\\d,\\d\\d,\\d\\d,0\\d:"));
        assertEquals("Sent", ShadowToast.getTextOfLatestToast());

        // Connected: the next Send writes at once, on the same link; the euro sign goes as '`'.
        main.et.setText("bye €");
        main.findViewById(R.id.bsend).performClick();
        // The same socket shows that no second connect took place.
        assertSame(socket, ReflectionHelpers.getField(service, "mSocket"));
        assertTrue(read(panel).contains(",BYE `\0"));

        // The panel drops the link.
        shadowOf(socket).getInputStreamFeeder().close();
        idleUntil(() -> "Not connected".equals(main.ab.getSubtitle()));
        assertEquals("Device connection was lost", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A shadow whose connect always throws, standing for a panel that cannot be reached.
     */
    @Implements(BluetoothSocket.class)
    public static class UnreachablePanel extends ShadowBluetoothSocket {
        @Implementation
        protected void connect() throws IOException {
            // link catches this before its error text changes, so the toast reads "Unable to
            // connect device".
            throw new IOException("out of reach");
        }
    }

    @Test
    @Config(shadows = UnreachablePanel.class)
    public void failedConnectIsToldAndLeavesConnecting() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity main = launch();
        chooseDevice(main);
        main.findViewById(R.id.bsend).performClick();
        idleUntil(() -> "Unable to connect device".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Not connected", main.ab.getSubtitle());
        BlueService service = ReflectionHelpers.getField(main, "mService");
        // fail put the service back to STATE_NONE, so it is not left waiting in the connecting
        // state.
        assertEquals(MainActivity.STATE_NONE, service.getState());
    }

    @Test
    public void bluetoothIsSetUpOnStart() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        MainActivity off = launch();
        // The shadow adapter starts disabled, so the first launch asks Android to enable Bluetooth
        // and creates no service yet.
        Intent ask = next(off);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        assertNull(ReflectionHelpers.getField(off, "mService"));
        // The user lets Android turn Bluetooth on.
        shadowOf(adapter).setEnabled(true);
        // A RESULT_OK reply, with the adapter now on, creates the service.
        shadowOf(off).receiveResult(ask, Activity.RESULT_OK, null);
        assertNotNull(ReflectionHelpers.getField(off, "mService"));

        shadowOf(adapter).setEnabled(true);
        MainActivity on = launch();
        assertNotNull(ReflectionHelpers.getField(on, "mService"));

        // With Bluetooth unsupported, launching only shows the toast checked below.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        launch();
        assertEquals("Bluetooth is not available", ShadowToast.getTextOfLatestToast());
    }
}
