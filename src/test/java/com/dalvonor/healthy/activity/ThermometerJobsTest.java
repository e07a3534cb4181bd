/*
 * Drives the thermometer features under Robolectric from MainActivity: searching and saving
 * devices, the device menu, reconnecting, live readings, alarms, uploads, settings written to the
 * device, unit switching, calibration and choosing the measured member. A Thermometer object plays
 * each device: it advertises with a signal strength, accepts a connection, sends readings, battery
 * values or a drop, and records every command the app writes. Screens are reached by clicking and
 * building the activity the click started, and services the app asks for run only when
 * Thermometer.runStartedServices is called for their class. Server state is checked through
 * AccountSteps.post, local state through the DAO classes.
 */
package com.dalvonor.healthy.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.dalvonor.healthy.R;
import com.dalvonor.healthy.Service.AutoReConnectService;
import com.dalvonor.healthy.Service.BluetoothMonitorService;
import com.dalvonor.healthy.Service.UpdateTempEndTimeService;
import com.dalvonor.healthy.Service.UploadTemperatureService;
import com.dalvonor.healthy.TestSupport;
import com.dalvonor.healthy.Thermometer;
import com.dalvonor.healthy.blebluetooth.BluetoothUtils;
import com.dalvonor.healthy.blebluetooth.MyBluetoothDevice;
import com.dalvonor.healthy.db.BluetoothDevicesDao;
import com.dalvonor.healthy.db.FamilyDao;
import com.dalvonor.healthy.db.ValidityTemperatureDao;
import com.dalvonor.healthy.fragment.NewTempFragment;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import lecho.lib.hellocharts.view.LineChartView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6, the thermometer jobs, the thermometer played by Robolectric's Bluetooth shadows (Thermometer). */
@RunWith(RobolectricTestRunner.class)
public class ThermometerJobsTest {
    private static final String MAC = "AA:BB:CC:00:00:01";
    /**
     * A new test instance is made for each test, so t1's command list starts empty every time.
     */
    private final Thermometer t1 = new Thermometer(MAC, "T1-A");
    private Application app;

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Before
    public void setUp() {
        TestSupport.freshDatabase();
        app = RuntimeEnvironment.getApplication();
        Thermometer.bluetoothOn();
    }

    @After
    public void tearDown() {
        // Services are stopped first, then pending looper work runs out and the screens are
        // closed.
        Thermometer.stopServices();
        TestSupport.settle();
        TestSupport.closeScreens();
    }

    private String s(int id) {
        return app.getString(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Wraps the post's checked exception in an AssertionError so the call can be used inside
     * waitFor lambdas.
     */
    private static String call(String path, String... fields) {
        try {
            return AccountSteps.post(path, fields);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the view, then shows the screen the click started. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> open(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        TestSupport.idleFor(100);
        // getNextStartedActivity removes the intent it returns, so each click's screen is built
        // once; the 500 ms idle lets the new screen load.
        ActivityController<T> next = Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup();
        TestSupport.idleFor(500);
        return next;
    }

    /** The main screen main() showed last. */
    private static ActivityController<MainActivity> shown;

    private static MainActivity main() {
        // Kept in the static field so a test can later pause, stop and destroy this main screen.
        shown = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idleFor(500);
        return shown.get();
    }

    /** The thermometer saved as the search saves it (on the server too for a user). */
    private void save(String userId) {
        // Without a user the MAC doubles as the device id; with one, the server's reply to the add
        // call becomes the id, so local and server rows share it.
        String devId = userId == null ? MAC : call("deviceCtrl/addDeviceApp.do", "userId", userId, "devName", "T1-A",
                "devMacAddress", MAC, "serviceUUID", Thermometer.SERVICE.toString(), "notifyUUID",
                Thermometer.NOTIFY.toString(), "writeUUID", Thermometer.WRITE.toString());
        BluetoothDevicesDao.insertDevice(app, devId, "T1-A", MAC, Thermometer.SERVICE.toString(),
                Thermometer.NOTIFY.toString(), Thermometer.WRITE.toString(), "1", "");
    }

    /** Saved, in range: MainActivity's reconnect service connects it. */
    private MainActivity connectedPage(String userId) throws Exception {
        save(userId);
        t1.advertise(-50);
        MainActivity main = main();
        // MainActivity only asks for the reconnect service; running it starts the scan that finds
        // t1, and accept completes the connection.
        Thermometer.runStartedServices(AutoReConnectService.class);
        t1.accept();
        return main;
    }

    /** Taps the device list's "add", then shows the search screen it started for a result. */
    private static SearchBluetoothActivity search(DeviceDetailsActivity list) {
        list.findViewById(R.id.tv_add_bluetooth).performClick();
        // The add action starts the search for a result, so its intent is read from the for-result
        // record.
        Intent searching = shadowOf(list).getNextStartedActivityForResult().intent;
        SearchBluetoothActivity search = Robolectric.buildActivity(SearchBluetoothActivity.class, searching).setup().get();
        TestSupport.idleFor(500);
        return search;
    }

    /** Taps the list's first row, then this item of the device menu. */
    private void menu(Activity list, int item) {
        // Row 0's click opens the device menu as a popup window, whose content holds the item
        // clicked next.
        shadowOf((ListView) list.findViewById(R.id.listview_bluetooth_devices)).performItemClick(0);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        TestSupport.idleFor(100);
    }

    @Test
    public void searchListsThermometersByStrengthAndTapAddsOne() throws Exception {
        String userId = FamilyMemberTest.logIn(app, "张三");
        new Thermometer("AA:BB:CC:00:00:03", "T3-B").advertise(-70);
        t1.advertise(-50);
        new Thermometer("AA:BB:CC:00:00:09", "Band").advertise(-40);
        MainActivity main = main();
        DeviceDetailsActivity list = open(main, R.id.iv_add_bluetooth, DeviceDetailsActivity.class).get();
        SearchBluetoothActivity search = search(list);
        ListView rows = search.findViewById(R.id.listview_search_bluetooth);
        // Only two rows: the -40 dBm Band is not listed although strongest, and T1-A at -50 comes
        // before T3-B at -70.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("T1-A T3-B", ((BleDevice) rows.getAdapter().getItem(0)).getName() + " "
                + ((BleDevice) rows.getAdapter().getItem(1)).getName());

        shadowOf(rows).performItemClick(0);
        // The row click asks for the monitor service; running it starts the connection that t1
        // then accepts.
        Thermometer.runStartedServices(BluetoothMonitorService.class);
        t1.accept();
        assertEquals(s(R.string.successful_connection) + " 【T1-A】", ShadowToast.getTextOfLatestToast());
        // In the second command 32 ℃ is the byte 0x20 and the check is 0xA8 + 0x20 = 0xC8.
        assertEquals("[A204AA50, A40420C8]", t1.commands.toString()); // ℃, then shut down at 32 ℃ (the settings)
        // The device is saved locally after the connection, so the wait lets the row appear.
        TestSupport.waitFor(() -> BluetoothDevicesDao.findDeviceByDeviceMac(app, MAC) != null);
        JSONObject onServer = new JSONArray(call("deviceCtrl/selDeviceByUserId.do", "userId", userId)).getJSONObject(0);
        assertEquals(BluetoothDevicesDao.findDeviceByDeviceMac(app, MAC).getDevId(), onServer.getString("devId"));
        TestSupport.idleFor(500);
        assertEquals(s(R.string.temperature) + "(1/1)", text(main, R.id.tv_title)); // its page came

        search.finish();
        // The search closes with RESULT_CANCELED, yet the list must reload and show the device
        // saved during the search.
        shadowOf(list).receiveResult(search.getIntent(), Activity.RESULT_CANCELED, null);
        ListView saved = list.findViewById(R.id.listview_bluetooth_devices);
        TestSupport.waitFor(() -> saved.getAdapter().getCount() == 1);
        assertEquals("T1-A", ((MyBluetoothDevice) saved.getAdapter().getItem(0)).getDeviceName());
    }

    /** Each page's highest value and number of charted readings. */
    private static String pageReadings(Fragment page) {
        LineChartView chart = page.getView().findViewById(R.id.chart);
        return ((TextView) page.getView().findViewById(R.id.tv_max_temperature)).getText() + " "
                + chart.getLineChartData().getLines().get(0).getValues().size();
    }

    @Test
    public void thermometersFoundWithoutAccountKeepTheirOwnReadings() throws Exception {
        // T1-A at -50 is stronger than T1-B at -60, so t1 is search row 0 and t2 row 1, and their
        // temperature pages come in that order.
        Thermometer t2 = new Thermometer("AA:BB:CC:00:00:02", "T1-B").advertise(-60);
        t1.advertise(-50);
        MainActivity main = main();
        DeviceDetailsActivity list = open(main, R.id.iv_add_bluetooth, DeviceDetailsActivity.class).get();
        SearchBluetoothActivity search = search(list);
        ListView rows = search.findViewById(R.id.listview_search_bluetooth);
        shadowOf(rows).performItemClick(0);
        Thermometer.runStartedServices(BluetoothMonitorService.class);
        t1.accept();
        shadowOf(rows).performItemClick(1);
        Thermometer.runStartedServices(BluetoothMonitorService.class);
        t2.accept();
        TestSupport.waitFor(() -> BluetoothDevicesDao.getAllDevices(app).size() == 2);
        TestSupport.idleFor(500);
        NewTempFragment pages = (NewTempFragment) main.getSupportFragmentManager().getFragments().get(0);
        List<Fragment> page = pages.getChildFragmentManager().getFragments();
        page.get(0).getView().findViewById(R.id.btn_start_work).performClick();
        t1.reading(36.7);
        t1.reading(36.9);
        page.get(1).getView().findViewById(R.id.btn_start_work).performClick();
        t2.reading(35.5);
        t1.reading(36.8);
        TestSupport.idleFor(700);
        // t1's 36.7, 36.9 and 36.8 give highest 36.9 over 3 points and t2 keeps only 35.5, so each
        // device's readings reach only its own page, even the 36.8 sent after t2's page started.
        assertEquals("36.9 3, 35.5 1", pageReadings(page.get(0)) + ", " + pageReadings(page.get(1)));
    }

    @Test
    public void deviceListConnectsDisconnectsRenamesAndDeletes() throws Exception {
        String userId = FamilyMemberTest.logIn(app, "张三");
        save(userId);
        MainActivity main = main();
        DeviceDetailsActivity list = open(main, R.id.iv_add_bluetooth, DeviceDetailsActivity.class).get();
        // The menu's connect item is handled by the monitor service, which runs here; the
        // connecting dialog must be closed once t1 accepts.
        menu(list, R.id.tv_connect);
        Thermometer.runStartedServices(BluetoothMonitorService.class);
        t1.accept();
        assertTrue(BleManager.getInstance().isConnected(MAC));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // "connecting…" closed

        menu(list, R.id.tv_connect); // now "disconnect"
        Thermometer.runStartedServices(BluetoothMonitorService.class);
        assertFalse(BleManager.getInstance().isConnected(MAC));
        // A disconnect from the menu must also clear the saved device's auto-reconnect flag.
        assertFalse(BluetoothDevicesDao.findDeviceByDeviceMac(app, MAC).isCanAutoReconnect());
        assertEquals(s(R.string.bluetooth_device) + "T1-A" + s(R.string.already_disconnected), ShadowToast.getTextOfLatestToast());

        menu(list, R.id.tv_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_device_name)).setText("卧室T1");
        rename.findViewById(R.id.tv_ok).performClick();
        // The rename is waited for locally, then must be on the server too under the same devId.
        TestSupport.waitFor(() -> "卧室T1".equals(BluetoothDevicesDao.findDeviceByDeviceMac(app, MAC).getDeviceName()));
        assertEquals(s(R.string.rename_success), ShadowToast.getTextOfLatestToast());
        assertEquals("卧室T1", new JSONArray(call("deviceCtrl/selDeviceByUserId.do", "userId", userId))
                .getJSONObject(0).getString("devName"));

        menu(list, R.id.tv_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> BluetoothDevicesDao.getAllDevices(app).isEmpty());
        assertEquals("卧室T1" + s(R.string.deleted_from_list), ShadowToast.getTextOfLatestToast());
        assertEquals("[]", call("deviceCtrl/selDeviceByUserId.do", "userId", userId));
        TestSupport.idleFor(500);
        // With its only device deleted the temperature title counts (0/0) again.
        assertEquals(s(R.string.temperature) + "(0/0)", text(main, R.id.tv_title));

        save(userId); // saved again, then gone from the server alone: rename and delete are refused and say so
        // Only the server row goes; the local row stays, so the menu still offers the device after
        // the list is refreshed.
        call("deviceCtrl/delDeviceApp.do", "devId", BluetoothDevicesDao.findDeviceByDeviceMac(app, MAC).getDevId());
        list.freshListView();
        menu(list, R.id.tv_rename);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_device_name)).setText("客厅T1");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // The failure toast is the rename_faile text followed by eror; the delete below fails the
        // same way with delete_faile.
        TestSupport.waitFor(() -> (s(R.string.rename_faile) + "eror").equals(ShadowToast.getTextOfLatestToast()));
        menu(list, R.id.tv_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> (s(R.string.delete_faile) + "eror").equals(ShadowToast.getTextOfLatestToast()));
        // After the refused delete the screen's loadingDialog field must be closed and the local
        // row keep its name T1-A.
        assertFalse(ReflectionHelpers.<Dialog>getField(list, "loadingDialog").isShowing());
        assertEquals("T1-A", BluetoothDevicesDao.findDeviceByDeviceMac(app, MAC).getDeviceName());
    }

    @Test
    public void savedThermometerComingBackReconnectsUnlessClosedByHand() throws Exception {
        MainActivity main = connectedPage(null);
        assertEquals(s(R.string.online), text(main, R.id.tv_bluetootn_state));
        // A drop is not a disconnect by hand, so the reconnect service keeps scanning and connects
        // t1 again once it accepts.
        t1.drop();
        assertFalse(BleManager.getInstance().isConnected(MAC));
        t1.accept(); // the next scan finds it again
        assertTrue(BleManager.getInstance().isConnected(MAC));

        ActivityController<DeviceDetailsActivity> list = open(main, R.id.iv_add_bluetooth, DeviceDetailsActivity.class);
        menu(list.get(), R.id.tv_connect); // disconnect by hand
        Thermometer.runStartedServices(BluetoothMonitorService.class);
        list.pause().stop().destroy();
        assertFalse(BleManager.getInstance().isConnected(MAC));
        long end = System.currentTimeMillis() + 7000; // more than one 5 s scan of the reconnect service
        // isAsked must stay false for the whole wait: a device disconnected by hand is not asked
        // to connect again.
        Thermometer.waitFor(() -> t1.isAsked() || System.currentTimeMillis() > end);
        assertFalse(t1.isAsked());
    }

    @Test
    public void reconnectServiceStartedAgainScansOnceATick() throws Exception {
        save(null);
        BleManager.getInstance().init(app);
        ServiceController<AutoReConnectService> service = Robolectric.buildService(AutoReConnectService.class).create();
        // One created service receives two start commands, as two main screens would send.
        service.startCommand(0, 1).startCommand(0, 2); // as each new main screen starts it
        // Ending the first scan lets the next tick ask for a new one.
        BleManager.getInstance().cancelScan(); // the first start's scan ends
        TestSupport.idleFor(100);
        Thread.sleep(1500); // the next tick asks for a scan, which waits for the looper
        TestSupport.idleFor(100);
        service.destroy();
        // No FastBle log may mention another scan, so the second start adds no scan of its own.
        assertFalse(ShadowLog.getLogsForTag("FastBle").stream().anyMatch(log -> log.msg.contains("another scan")));
    }

    @Test
    public void temperaturePageShowsLiveReadingChartHighestAndBattery() throws Exception {
        MainActivity main = connectedPage(null);
        assertEquals(s(R.string.online), text(main, R.id.tv_bluetootn_state));
        main.findViewById(R.id.btn_start_work).performClick();
        t1.reading(36.5);
        t1.reading(36.8);
        t1.reading(36.6);
        TestSupport.idleFor(700);
        // The current value is the last reading 36.6 with its unit, the highest is 36.8 without
        // one, and each reading is a chart point.
        assertEquals("36.6℃", text(main, R.id.tv_temperature));
        assertEquals("36.8", text(main, R.id.tv_max_temperature));
        assertEquals(3, ((LineChartView) main.findViewById(R.id.chart)).getLineChartData().getLines().get(0).getValues().size());
        t1.battery(0x1E);
        // The battery byte 0x1E must show as 99%.
        assertEquals("99%", text(main, R.id.tv_battery));
        // i from 3 to 58 adds 56 readings, 59 in all, so the reading after the loop is the 60th.
        for (int i = 3; i < 59; i++) {
            t1.reading(36.6);
        }
        int written = t1.commands.size();
        t1.reading(36.6);
        assertTrue(t1.commands.subList(written, t1.commands.size()).contains("A303A6")); // the battery asked every 60 readings
        BluetoothUtils.disConnectDeviceByMac(MAC);
        TestSupport.idleFor(500);
        // A disconnect from the Bluetooth utility must turn the state text to offline.
        assertEquals(s(R.string.offline), text(main, R.id.tv_bluetootn_state));
    }

    private static List<Thread> timersNotIn(Set<Thread> before) {
        // Only java.util.TimerThread threads missing from the earlier snapshot count, so timers
        // alive before the test are ignored.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().equals("java.util.TimerThread") && !before.contains(t))
                .collect(Collectors.toList());
    }

    @Test
    public void droppedThermometerIsEstimatedAlongItsLastTrendUntilTheScreenCloses() throws Exception {
        // Restored in finally so later tests keep the default locale.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        try {
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            MainActivity main = connectedPage(null);
            main.findViewById(R.id.btn_start_work).performClick();
            t1.reading(36.9);
            t1.reading(36.5);
            t1.drop(); // not closed by hand: a reading a second is estimated
            LineChartView chart = main.findViewById(R.id.chart);
            // Readings 36.9 then 36.5 give a spread of 0.4, so each second lowers the estimate by
            // 0.04: 36.46 at index 2, 36.42 at index 3.
            Thermometer.waitFor(() -> chart.getLineChartData().getLines().get(0).getValues().size() >= 4);
            // from 36.5 down by a tenth of the spread a second
            assertEquals(36.42f, chart.getLineChartData().getLines().get(0).getValues().get(3).getY(), 0.001f);

            Thermometer.stopServices();
            shown.pause().stop().destroy();
            long end = System.currentTimeMillis() + 2000;
            Thermometer.waitFor(() -> timersNotIn(before).isEmpty() || System.currentTimeMillis() > end);
            // After services stop and the main screen is destroyed, every timer thread started
            // since the snapshot must end within 2 s.
            assertEquals("[]", timersNotIn(before).toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void temperaturePageWithoutDeviceIsEmpty() {
        MainActivity main = main();
        // No saved device gives no pages, so the title counts (0/0) and start is refused with a
        // toast.
        assertEquals(s(R.string.temperature) + "(0/0)", text(main, R.id.tv_title));
        main.findViewById(R.id.btn_start_work).performClick();
        assertEquals(s(R.string.please_connect_device_first), ShadowToast.getTextOfLatestToast());
    }

    private static JSONObject sessionOf(String famId) {
        try {
            // num 1 asks for the first page of sessions; index 0 is taken as the member's newest
            // session.
            return new JSONArray(call("tempCtrl/selTempHeadByFamIdPage.do", "famId", famId, "num", "1")).getJSONObject(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void startAndStopMeasuringUploadsReadingsAndEndTime() throws Exception {
        String userId = FamilyMemberTest.logIn(app, "张三");
        String famId = FamilyMemberTest.addOnServer(userId, "甲")[0];
        MainActivity main = connectedPage(userId);
        // Measuring starts only once the member is in the local database.
        TestSupport.waitFor(() -> !FamilyDao.queryFamily(app, "").isEmpty());
        main.findViewById(R.id.btn_start_work).performClick();
        // Start asks for the upload service; once the request is seen, the service is run by hand.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Thermometer.runStartedServices(UploadTemperatureService.class);
        for (int i = 0; i < 3; i++) {
            t1.reading(36.6); // the third equal reading is a steady one
        }
        String tempId = sessionOf(famId).getString("tempId");
        Thermometer.waitFor(() -> !"HasNoTemp".equals(call("tempCtrl/selTimeToTempByTempId.do", "tempId", tempId)));
        JSONArray readings = new JSONArray(call("tempCtrl/selTimeToTempByTempId.do", "tempId", tempId)).getJSONArray(0);
        // Of three equal readings only one reaches the server, with value 36.6.
        assertEquals("1 36.6", readings.length() + " " + readings.getJSONObject(0).getString("temp"));
        assertFalse(ValidityTemperatureDao.getTableIsHasData(app)); // uploaded rows are removed

        // The pause puts the stop in a later second than the readings; the time strings compare in
        // time order because yyyy-MM-dd HH:mm:ss sorts as text.
        Thread.sleep(1100);
        String stopped = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        main.findViewById(R.id.btn_start_work).performClick();
        Thermometer.runStartedServices(UpdateTempEndTimeService.class);
        TestSupport.waitFor(() -> sessionOf(famId).optString("tempUpdateTime").compareTo(stopped) >= 0);

        Thermometer.stopServices(); // a stopped upload service uploads no more
        ValidityTemperatureDao.insertValidityTemperature(app, tempId, famId, stopped, "36.6", "", "");
        long end = System.currentTimeMillis() + 6000;
        Thermometer.waitFor(() -> !ValidityTemperatureDao.getTableIsHasData(app) || System.currentTimeMillis() > end);
        // A row inserted after the services stopped must still be waiting after 6 s.
        assertTrue(ValidityTemperatureDao.getTableIsHasData(app));
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_warn_message)).getText().toString();
    }

    @Test
    public void highReadingAlarmsAsTheSwitchesSayThenSilenceAndShutdownReminder() throws Exception {
        // The alarm vibration switch is saved as 0 before the page starts.
        new SharedPreferencesUtils(app).setAlarmVibrationPrompt("0");
        MainActivity main = connectedPage(null);
        main.findViewById(R.id.btn_start_work).performClick();
        t1.reading(38.0);
        Dialog alarm = ShadowDialog.getLatestDialog();
        assertTrue(alarm.isShowing());
        assertEquals(s(R.string.warn_high_temp_message), message(alarm));
        NewTempFragment pages = (NewTempFragment) main.getSupportFragmentManager().getFragments().get(0);
        SoundPool sound = ReflectionHelpers.getField(ReflectionHelpers.getField(
                pages.getChildFragmentManager().getFragments().get(0), "soundUtils"), "soundPool");
        // The alarm sound is read from the temperature page's soundUtils field and its SoundPool.
        assertTrue(shadowOf(sound).wasResourcePlayed(R.raw.warnning_sound));
        long[] vibrated = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
        assertEquals("[300]", Arrays.toString(vibrated)); // the connect's, no alarm pattern
        alarm.findViewById(R.id.tv_warn_close).performClick();
        shadowOf(sound).clearPlayed();
        // After the alarm is closed, further high or low readings within 15 minutes must neither
        // show a dialog nor play the sound.
        t1.reading(38.2);
        t1.reading(34.0); // within 15 minutes: silent
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(shadowOf(sound).wasResourcePlayed(R.raw.warnning_sound));
        t1.reading(29.0); // at or below the shutdown temperature (30 ℃)
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(s(R.string.remind_shutdown_message), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void alarmThresholdsAreStrictAndInTheChosenUnit() throws Exception {
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(app);
        prefs.setTemperatureUnit("℉");
        prefs.setHeightWarnTemp("99.1");
        prefs.setLowWarnTemp("95.0");
        MainActivity main = connectedPage(null);
        main.findViewById(R.id.btn_start_work).performClick();
        int shown = ShadowDialog.getShownDialogs().size();
        t1.reading(36.6); // the thermometer reads ℃: 97.9 ℉
        t1.reading(37.3); // 99.1 ℉, the high threshold itself
        t1.reading(35.0); // 95.0 ℉, the low one
        // With ℉ = ℃ × 1.8 + 32, 37.3 gives 99.14 and 35.0 gives 95.0, equal to the thresholds,
        // and no dialog shows: alarms need a value beyond the limit.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        t1.reading(34.9); // 94.8 ℉
        // 34.9 gives 94.82, below 95.0, so the low alarm shows.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(s(R.string.warn_low_temp_message), message(ShadowDialog.getLatestDialog()));
    }

    /** Opens the ruler of this row, slides it by dx pixels (10 px a step, left is up) and confirms. */
    private static void ruler(Activity screen, int row, float dx) {
        screen.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View ruler = dialog.findViewById(R.id.ruler_height);
        long t = SystemClock.uptimeMillis();
        // Down at x 500 and one move by dx, with no up event; the OK button then reads the ruler's
        // value.
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 500 + dx, 10, 0));
        dialog.findViewById(R.id.tv_btn_ok).performClick();
    }

    @Test
    public void deviceSettingsAreSavedAndWrittenToTheThermometer() throws Exception {
        String userId = FamilyMemberTest.logIn(app, "张三");
        MainActivity main = connectedPage(userId);
        DeviceSettingActivity settings = open(main, R.id.linelayout_high_temperature_alarm, DeviceSettingActivity.class).get();
        int written = t1.commands.size();
        // -400 px is 40 steps of 0.1, so the low threshold becomes 39.0, above the high 37.3.
        ruler(settings, R.id.relayout_low_temp, -400); // 35.0 → 39.0, above the high 37.3
        settings.findViewById(R.id.btn_ok).performClick();
        TestSupport.idleFor(500);
        assertEquals(s(R.string.high_temp_must_bigger_low_temp), ShadowToast.getTextOfLatestToast());
        // The refused save writes no command and leaves the low threshold 35.0 on the server and
        // in preferences.
        assertEquals(written, t1.commands.size());
        assertEquals("35.0", new JSONObject(call("settingCtrl/selSettingApp.do", "userId", userId)).getString("setLowTempAlarm"));
        assertEquals("35.0", new SharedPreferencesUtils(app).getLowWarnTemp());

        // +400 px brings the low threshold back to 35.0.
        ruler(settings, R.id.relayout_low_temp, 400);
        settings.findViewById(R.id.rbtn_fahrenheit).performClick();
        // Switching to ℉ converts the shown values: 37.3 gives 99.14, shown 99.1, and 32 gives
        // 89.6, shown 90.
        assertEquals("99.1 90", text(settings, R.id.tv_height_temp) + " " + text(settings, R.id.tv_auto_shutdown_temp));
        ruler(settings, R.id.relayout_height_temp, -10); // 99.2 ℉
        // The shutdown ruler moves 1 ℉ per 10 px, so -20 px gives 92 from 90.
        ruler(settings, R.id.relayout_auto_shutdown, -20); // 92 ℉
        settings.findViewById(R.id.relayout_play_warn_voice).performClick();
        // Each click flips one switch; both flipped switches are saved as 0, the two untouched
        // ones as 1.
        settings.findViewById(R.id.relayout_play_finish_vibrate).performClick();
        settings.findViewById(R.id.btn_ok).performClick();
        TestSupport.waitFor(() -> s(R.string.set_up_success).equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.idleFor(1000);
        // ℉, then the shutdown order in whole ℃: 92 ℉ = 33 ℃ = 0x21, check 0xA8 + 0x21
        assertEquals("[A204BB71, A40421C9]", t1.commands.subList(written, t1.commands.size()).toString());
        JSONObject saved = new JSONObject(call("settingCtrl/selSettingApp.do", "userId", userId));
        StringBuilder values = new StringBuilder();
        for (String key : new String[]{"setTempmode", "setHighTempAlarm", "setLowTempAlarm", "setAutoShutLowest",
                "setAlarmPromptTone", "setAlarmVibrationPrompt", "setEndPromptTone", "setEndVibrationPrompt"}) {
            values.append(saved.getString(key)).append(' ');
        }
        // The low threshold 95.0 is 35.0 ℃ converted.
        assertEquals("℉ 99.2 95.0 92 0 1 1 0 ", values.toString());
        // 32.0℉ is 0 converted; t1 has sent no reading yet.
        assertEquals("32.0℉", text(main, R.id.tv_temperature));

        // reopened while the server holds ℃ values: the screen shows those, not a conversion of the old ones
        call("settingCtrl/updSettingApp.do", "userId", userId, "setTempmode", "℃", "setHighTempAlarm", "38.0",
                "setLowTempAlarm", "35.5", "setAutoShutLowest", "30");
        // The reopened screen loads the server's ℃ values and shows them as stored.
        settings = open(main, R.id.linelayout_high_temperature_alarm, DeviceSettingActivity.class).get();
        TestSupport.waitFor(() -> "℃".equals(new SharedPreferencesUtils(app).getTemperatureUnit()));
        assertEquals("38.0 35.5 30", text(settings, R.id.tv_height_temp) + " " + text(settings, R.id.tv_low_temp) + " "
                + text(settings, R.id.tv_auto_shutdown_temp));
    }

    @Test
    public void unitSwitchConvertsLiveReadingsAndSettingsBack() throws Exception {
        String userId = FamilyMemberTest.logIn(app, "张三");
        // The server holds ℉ settings before the connect, so the page starts in ℉.
        call("settingCtrl/updSettingApp.do", "userId", userId, "setTempmode", "℉", "setHighTempAlarm", "99.2",
                "setLowTempAlarm", "95.0", "setAutoShutLowest", "92");
        FamilyMemberTest.addOnServer(userId, "甲");
        MainActivity main = connectedPage(userId);
        TestSupport.waitFor(() -> !FamilyDao.queryFamily(app, "").isEmpty());
        main.findViewById(R.id.btn_start_work).performClick();
        t1.reading(36.5);
        t1.reading(37.0);
        TestSupport.idleFor(700);
        // 37.0 gives 98.6℉ as both current and highest value; the first chart point is 36.5 as
        // 97.7.
        assertEquals("98.6℉ 98.6", text(main, R.id.tv_temperature) + " " + text(main, R.id.tv_max_temperature));
        LineChartView chart = main.findViewById(R.id.chart);
        assertEquals(97.7f, chart.getLineChartData().getLines().get(0).getValues().get(0).getY(), 0.001f);

        DeviceSettingActivity settings = open(main, R.id.linelayout_low_temperature_alarm, DeviceSettingActivity.class).get();
        settings.findViewById(R.id.rbtn_centigrade).performClick();
        // Back in ℃: 99.2 gives 37.33, shown 37.3; 95.0 gives 35.0; 92 gives 33.3, shown 33.
        assertEquals("37.3 35.0 33", text(settings, R.id.tv_height_temp) + " " + text(settings, R.id.tv_low_temp) + " "
                + text(settings, R.id.tv_auto_shutdown_temp));
        int written = t1.commands.size();
        settings.findViewById(R.id.btn_ok).performClick();
        TestSupport.waitFor(() -> "℃".equals(new SharedPreferencesUtils(app).getTemperatureUnit()));
        TestSupport.idleFor(1000);
        // The ℃ mode command, then shutdown at 33 ℃, the byte 0x21.
        assertEquals("[A204AA50, A40421C9]", t1.commands.subList(written, t1.commands.size()).toString());
        // The live values are shown in ℃ again after the save.
        assertEquals("37.0℃ 37.0", text(main, R.id.tv_temperature) + " " + text(main, R.id.tv_max_temperature));
    }

    @Test
    public void calibrationOffsetsLaterReadingsOfTheChosenThermometer() throws Exception {
        MainActivity main = connectedPage(null);
        main.findViewById(R.id.btn_start_work).performClick();
        main.findViewById(R.id.relayout_mine).performClick();
        // The calibration screen is reached from the mine tab and shows t1's MAC.
        SetTemperActivity calibrate = open(main, R.id.relayout_temper_center, SetTemperActivity.class).get();
        assertEquals(MAC, text(calibrate, R.id.tv_mac));
        t1.reading(36.5);
        ((EditText) calibrate.findViewById(R.id.et_temper)).setText("37.1");
        calibrate.findViewById(R.id.btn_commit).performClick();
        assertEquals(s(R.string.set_up_success), ShadowToast.getTextOfLatestToast());
        calibrate.finish();
        main.findViewById(R.id.relayout_temperature).performClick();
        t1.reading(36.4);
        TestSupport.idleFor(700);
        // With the last reading 36.5 and 37.1 entered, the offset is +0.6, so the later reading
        // 36.4 shows as 37.0.
        assertEquals("37.0℃", text(main, R.id.tv_temperature));
    }

    @Test
    public void avatarChoosesTheMemberTheThermometerMeasures() throws Exception {
        String userId = FamilyMemberTest.logIn(app, "张三");
        String[] ids = FamilyMemberTest.addOnServer(userId, "甲", "乙");
        MainActivity main = connectedPage(userId);
        // The device starts bound to the first member.
        TestSupport.waitFor(() -> ids[0].equals(BluetoothDevicesDao.findDeviceByDeviceMac(app, MAC).getBindFamId()));
        main.findViewById(R.id.iv_head_portrait).performClick();
        TestSupport.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow members = shadowOf(app).getLatestPopupWindow();
        GridView grid = members.getContentView().findViewById(R.id.gridview_add_member);
        assertEquals(3, grid.getAdapter().getCount()); // both members and the "add" cell
        // Position 1 is the second member.
        shadowOf(grid).performItemClick(1);
        members.dismiss();
        TestSupport.waitFor(() -> FamilyDao.findFamilyById(app, ids[1]).getFamIsCheck() == 1);
        assertEquals(ids[1], BluetoothDevicesDao.findDeviceByDeviceMac(app, MAC).getBindFamId());
        JSONArray onServer = FamilyMemberTest.serverFamily(userId);
        // The server marks only the chosen member as checked: 0 for the first, 1 for the second.
        assertEquals("0 1", onServer.getJSONObject(0).getInt("famIsCheck") + " " + onServer.getJSONObject(1).getInt("famIsCheck"));
    }
}
