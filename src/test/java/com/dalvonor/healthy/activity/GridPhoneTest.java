/*
 * Robolectric tests for the stored location and the grid officer's phone. The location client
 * reports the fix set in the "healthy.location" system property, "latitude,longitude" or empty for
 * a failed fix. The phone tests register an account directly with the stub server and start the
 * main screen with location permissions granted. They open AddWgyActivity from a view on that
 * screen and drag its map. They then check preferences, the main screen's texts and the server's
 * records, read back through post.
 */
package com.dalvonor.healthy.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.dalvonor.healthy.R;
import com.dalvonor.healthy.TestSupport;
import com.dalvonor.healthy.utils.BroadcastUtil;
import com.dalvonor.healthy.utils.LocationUtils;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

import static com.dalvonor.healthy.activity.AccountSteps.newPhone;
import static com.dalvonor.healthy.activity.AccountSteps.post;
import static com.dalvonor.healthy.activity.AccountSteps.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the location at start, setting and deleting the grid officer's phone with the home position. */
@RunWith(RobolectricTestRunner.class)
public class GridPhoneTest {
    /**
     * Order matters: the first test compares this array exactly with what the main screen
     * requests.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;
    private SharedPreferencesUtils prefs;
    /**
     * Set by the location test and by startMain; open, the restart and the text checks all use
     * this controller.
     */
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Before
    public void setUp() {
        TestSupport.freshDatabase();
        // Every test expects the fix 30.5, 114.3 unless it overrides this; tearDown clears it.
        System.setProperty("healthy.location", "30.5,114.3");
        app = RuntimeEnvironment.getApplication();
        prefs = new SharedPreferencesUtils(app);
    }

    @After
    public void tearDown() {
        System.clearProperty("healthy.location");
        TestSupport.closeScreens();
    }

    @Test
    public void locationIsStoredAfterThePermissionDialog() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The main screen asks for the permissions as it starts.
        ShadowActivity.PermissionsRequest asked = shadowOf(main.get()).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, asked.requestedPermissions);
        TestSupport.idleFor(1000);
        // Before the permissions are granted no fix is stored, even after a second.
        assertEquals("", prefs.getLatitude());

        shadowOf(app).grantPermissions(PERMISSIONS);
        // A result of 0 for both entries is PackageManager.PERMISSION_GRANTED.
        main.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        TestSupport.idleFor(1000);
        assertEquals("30.5", prefs.getLatitude());
        assertEquals("114.3", prefs.getLongitude());
        // The city and province stay empty; the address is just the coordinates with six decimals.
        assertEquals("", prefs.getCity());
        assertEquals("纬度 30.500000, 经度 114.300000", app.getSharedPreferences("dalvonor_healthy", 0).getString("address", null));
        assertEquals("", app.getSharedPreferences("dalvonor_healthy", 0).getString("province", null));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> BroadcastUtil.GetLocationSuccessBrocast.equals(i.getAction())));
    }

    @Test
    public void aFailedFixStoresNothing() {
        // An empty fix makes the location attempt fail.
        System.setProperty("healthy.location", "");
        LocationUtils.getLocationClient(app).startLocation();
        TestSupport.idleFor(1000);
        assertEquals("", prefs.getLatitude());
        assertFalse(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> BroadcastUtil.GetLocationSuccessBrocast.equals(i.getAction())));
    }

    @Test
    public void setGridPhoneFromTheTemperaturePage() throws Exception {
        String userId = account();
        startMain();
        AddWgyActivity wgy = open(R.id.tv_wgy);
        // The marker is read from the screen's private field, since no view shows it.
        Marker marker = ReflectionHelpers.getField(wgy, "marker");
        assertEquals(30.5, marker.getPosition().latitude, 1e-9);
        assertEquals(114.3, marker.getPosition().longitude, 1e-9);
        assertEquals("纬度 30.500000, 经度 114.300000", text(wgy, R.id.tv_position));
        // Delete is hidden while no phone is set.
        assertEquals(View.GONE, wgy.findViewById(R.id.tv_delete).getVisibility());

        // Dragging the map moves the marker away from the home position.
        drag(wgy.findViewById(R.id.mapView), 120, -80);
        LatLng moved = marker.getPosition();
        assertNotEquals(30.5, moved.latitude, 1e-6);
        // Locale.US fixes a decimal point, matching how the screen formats the new position.
        String address = String.format(Locale.US, "纬度 %.6f, 经度 %.6f", moved.latitude, moved.longitude);
        assertEquals(address, text(wgy, R.id.tv_position));

        ((EditText) wgy.findViewById(R.id.input_phone)).setText("13800138000");
        wgy.findViewById(R.id.tv_add).performClick();
        TestSupport.waitFor(wgy::isFinishing);
        assertEquals(app.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        assertEquals("13800138000", prefs.getGridPhone());
        assertEquals("13800138000", text(main.get(), R.id.tv_wgy));
        assertEquals("13800138000", text(main.get(), R.id.tv_phone));
        // The phone is stored on the user record on the server.
        assertEquals("13800138000", new JSONObject(post("userCtrl/getUserByUserId.do", "userId", userId)).getString("gridPhone"));
        // The position is read through a different path prefix from the other calls.
        JSONObject position = new JSONObject(post("DalvoNor/managerCtrl/userAddress.do", "userId", userId));
        // The server keeps the coordinates exactly as Java prints the doubles.
        assertEquals(String.valueOf(moved.latitude), position.getString("north"));
        assertEquals(String.valueOf(moved.longitude), position.getString("east"));
        assertEquals(address, position.getString("address"));
    }

    @Test
    public void deleteGridPhoneFromTheMineTab() throws Exception {
        String userId = account();
        // The phone is set on the server before the main screen starts, so the screen loads it
        // with the account.
        post("gridCtrl/addGrid.do", "userId", userId, "phone", "13900139000", "north", "30.5", "east", "114.3", "address", "x");
        startMain();
        assertEquals("13900139000", text(main.get(), R.id.tv_wgy));
        // The mine tab shows the phone in its own row.
        main.get().findViewById(R.id.relayout_mine).performClick();
        TestSupport.idleFor(100);
        assertEquals("13900139000", text(main.get(), R.id.tv_phone));
        AddWgyActivity wgy = open(R.id.relayout_guardian_setting);
        assertEquals("13900139000", text(wgy, R.id.input_phone));
        wgy.findViewById(R.id.tv_delete).performClick();
        // Delete asks for confirmation first.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_delete_grid), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(wgy::isFinishing);
        assertEquals(app.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // After the delete, preferences and the server both hold an empty phone.
        assertEquals("", prefs.getGridPhone());
        assertEquals("", new JSONObject(post("userCtrl/getUserByUserId.do", "userId", userId)).getString("gridPhone"));
        assertEquals("", text(main.get(), R.id.tv_phone));
        assertEquals(app.getString(R.string.add_wgy), text(main.get(), R.id.tv_guardian_setting));
        // back on the main screen the temperature page reads the phone again
        main.restart().resume();
        main.get().findViewById(R.id.relayout_temperature).performClick();
        TestSupport.idleFor(100);
        assertEquals(app.getString(R.string.add_wgy), text(main.get(), R.id.tv_wgy));
    }

    @Test
    public void phoneIsCheckedBeforeSending() throws Exception {
        account();
        startMain();
        AddWgyActivity wgy = open(R.id.tv_wgy);
        EditText phone = wgy.findViewById(R.id.input_phone);
        // With nothing typed, the hint toast is shown.
        wgy.findViewById(R.id.tv_add).performClick();
        assertEquals(app.getString(R.string.hint_wgy_phone), ShadowToast.getTextOfLatestToast());
        // the field keeps at most 11 characters
        for (String bad : new String[]{"1380013800", "23800138000", "1380013800a"}) {
            // Clearing the toasts makes sure the one checked came from this click.
            ShadowToast.reset();
            phone.setText(bad);
            wgy.findViewById(R.id.tv_add).performClick();
            assertEquals(bad, app.getString(R.string.phone_input_is_incorrect_please_check), ShadowToast.getTextOfLatestToast());
        }
        // an account the server doesn't know is refused, and nothing is stored
        prefs.setUserId("999999");
        phone.setText("13800138000");
        wgy.findViewById(R.id.tv_add).performClick();
        // The failure toast is the error text followed by the phone number.
        TestSupport.waitFor(() -> (app.getString(R.string.add_error) + "13800138000").equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wgy.isFinishing());
        assertEquals("", prefs.getGridPhone());
    }

    @Test
    public void addBeforeTheAddressArrivesSendsThePointWithoutOne() throws Exception {
        String userId = account();
        startMain();
        main.get().findViewById(R.id.tv_wgy).performClick();
        AddWgyActivity wgy = Robolectric.buildActivity(AddWgyActivity.class, shadowOf(main.get()).getNextStartedActivity())
                .create().start().postCreate(null).resume().get(); // not idled: the map and the address still queued
        // Main-looper tasks run one at a time, stopping as soon as the add button works, before
        // the address has arrived.
        while (!wgy.findViewById(R.id.tv_add).hasOnClickListeners()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        ((EditText) wgy.findViewById(R.id.input_phone)).setText("13800138000");
        wgy.findViewById(R.id.tv_add).performClick();
        TestSupport.waitFor(wgy::isFinishing);
        JSONObject position = new JSONObject(post("DalvoNor/managerCtrl/userAddress.do", "userId", userId));
        // The point is sent as 30.5, 114.3 with an empty address, hence the trailing space.
        assertEquals("30.5 114.3 ", position.getString("north") + " " + position.getString("east") + " " + position.getString("address"));
    }

    /** A new account on the server, logged in. */
    private String account() throws Exception {
        String phone = newPhone();
        // The registration code comes from the code call's "result"; the password here is 123456.
        post("userCtrl/userRegister.do", "phone", phone, "code", post("sendMsgCtrl/getUserRegisterCode.do", "phone", phone), "userPassword", "123456");
        String userId = new JSONObject(post("userCtrl/userPassLogin.do", "phone", phone, "userPassword", "123456")).getString("userId");
        prefs.setUserId(userId);
        prefs.setUserName("张三");
        return userId;
    }

    /** The main screen with the location permissions granted, once it has the account's data from the server. */
    private void startMain() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // A non-empty phone in preferences shows the main screen has received the account's data
        // from the server.
        TestSupport.waitFor(() -> !prefs.getUserPhone().isEmpty());
        // An extra second lets the location and page updates settle.
        TestSupport.idleFor(1000);
    }

    /** Clicks the view that opens AddWgyActivity on the main screen and starts it as the system would. */
    private AddWgyActivity open(int id) {
        main.get().findViewById(id).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        // The view must start AddWgyActivity; otherwise the test fails here.
        assertEquals(AddWgyActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is paused and stopped as the system does when another screen covers it.
        main.pause().stop();
        AddWgyActivity wgy = Robolectric.buildActivity(AddWgyActivity.class, next).setup().get();
        // Lets the map and address tasks of the new screen run.
        TestSupport.idleFor(100);
        return wgy;
    }

    private static void drag(View map, float dx, float dy) {
        // Down at (100, 100); the move 50 ms later and the up at 100 ms are both at the offset
        // point.
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
        // Lets the screen update the marker and position text after the gesture.
        TestSupport.idleFor(100);
    }
}
