package com.dalvonor.healthy.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.dalvonor.healthy.R;
import com.dalvonor.healthy.TestSupport;
import com.dalvonor.healthy.utils.BroadcastUtil;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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

import java.lang.reflect.Field;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the location at start, setting and deleting the grid officer's phone with the home position. */
@RunWith(RobolectricTestRunner.class)
public class GridPhoneTest {
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;
    private SharedPreferencesUtils prefs;
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Before
    public void setUp() {
        TestSupport.freshDatabase();
        System.setProperty("healthy.location", "30.5,114.3");
        app = RuntimeEnvironment.getApplication();
        prefs = new SharedPreferencesUtils(app);
    }

    @After
    public void clearLocation() {
        System.clearProperty("healthy.location");
    }

    @Test
    public void locationIsStoredAfterThePermissionDialog() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(main.get()).getLastRequestedPermission();
        assertTrue(asked.requestedPermissions[0].equals(PERMISSIONS[0]) && asked.requestedPermissions[1].equals(PERMISSIONS[1]));
        TestSupport.idleFor(1000);
        assertEquals("", prefs.getLatitude());

        shadowOf(app).grantPermissions(PERMISSIONS);
        main.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        TestSupport.idleFor(1000);
        assertEquals("30.5", prefs.getLatitude());
        assertEquals("114.3", prefs.getLongitude());
        assertEquals("", prefs.getCity());
        assertEquals("纬度 30.500000, 经度 114.300000", app.getSharedPreferences("dalvonor_healthy", 0).getString("address", null));
        assertEquals("", app.getSharedPreferences("dalvonor_healthy", 0).getString("province", null));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> BroadcastUtil.GetLocationSuccessBrocast.equals(i.getAction())));
    }

    @Test
    public void setGridPhoneFromTheTemperaturePage() throws Exception {
        String userId = loggedIn();
        AddWgyActivity wgy = open(R.id.tv_wgy);
        Marker marker = (Marker) field(wgy, "marker");
        assertEquals(30.5, marker.getPosition().latitude, 1e-9);
        assertEquals(114.3, marker.getPosition().longitude, 1e-9);
        assertEquals("纬度 30.500000, 经度 114.300000", text(wgy, R.id.tv_position));
        assertEquals(View.GONE, wgy.findViewById(R.id.tv_delete).getVisibility());

        drag(wgy.findViewById(R.id.mapView), 120, -80);
        LatLng moved = marker.getPosition();
        assertNotEquals(30.5, moved.latitude, 1e-6);
        String address = String.format(Locale.US, "纬度 %.6f, 经度 %.6f", moved.latitude, moved.longitude);
        assertEquals(address, text(wgy, R.id.tv_position));

        ((EditText) wgy.findViewById(R.id.input_phone)).setText("13800138000");
        wgy.findViewById(R.id.tv_add).performClick();
        TestSupport.waitFor(wgy::isFinishing);
        assertEquals(app.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        assertEquals("13800138000", prefs.getGridPhone());
        assertEquals("13800138000", text(main.get(), R.id.tv_wgy));
        assertEquals("13800138000", text(main.get(), R.id.tv_phone));
        assertEquals("13800138000", post("userCtrl/getUserByUserId.do", "userId", userId).getAsJsonObject().get("gridPhone").getAsString());
        JsonObject position = post("DalvoNor/managerCtrl/userAddress.do", "userId", userId).getAsJsonObject();
        assertEquals(String.valueOf(moved.latitude), position.get("north").getAsString());
        assertEquals(String.valueOf(moved.longitude), position.get("east").getAsString());
        assertEquals(address, position.get("address").getAsString());
    }

    @Test
    public void deleteGridPhoneFromTheMineTab() throws Exception {
        String userId = loggedIn();
        post("gridCtrl/addGrid.do", "userId", userId, "phone", "13900139000", "north", "30.5", "east", "114.3", "address", "x");
        prefs.setGridPhone("13900139000");
        main.get().findViewById(R.id.relayout_mine).performClick();
        TestSupport.idleFor(100);
        AddWgyActivity wgy = open(R.id.relayout_guardian_setting);
        assertEquals("13900139000", text(wgy, R.id.input_phone));
        wgy.findViewById(R.id.tv_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_delete_grid), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(wgy::isFinishing);
        assertEquals(app.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getGridPhone());
        assertEquals("", post("userCtrl/getUserByUserId.do", "userId", userId).getAsJsonObject().get("gridPhone").getAsString());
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
        loggedIn();
        AddWgyActivity wgy = open(R.id.tv_wgy);
        EditText phone = wgy.findViewById(R.id.input_phone);
        wgy.findViewById(R.id.tv_add).performClick();
        assertEquals(app.getString(R.string.hint_wgy_phone), ShadowToast.getTextOfLatestToast());
        for (String bad : new String[]{"1380013800", "23800138000", "138001380001", "1380013800a"}) {
            phone.setText(bad);
            wgy.findViewById(R.id.tv_add).performClick();
            assertEquals(bad, app.getString(R.string.phone_input_is_incorrect_please_check), ShadowToast.getTextOfLatestToast());
        }
        // an account the server doesn't know is refused, and nothing is stored
        prefs.setUserId("999999");
        phone.setText("13800138000");
        wgy.findViewById(R.id.tv_add).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast().toString().startsWith(app.getString(R.string.add_error)));
        System.out.println("DBG " + ShadowToast.getTextOfLatestToast() + " " + prefs.getGridPhone() + " " + prefs.getUserId());
        assertFalse(wgy.isFinishing());
        assertEquals("", prefs.getGridPhone());
    }

    /** A new account on the server, logged in, with the location permissions granted, and the main screen up. */
    private String loggedIn() throws Exception {
        String phone = String.format(Locale.US, "137%08d", System.nanoTime() % 100000000);
        String code = post("sendMsgCtrl/getUserRegisterCode.do", "phone", phone).getAsString();
        post("userCtrl/userRegister.do", "phone", phone, "code", code, "userPassword", "123456");
        String userId = post("userCtrl/userPassLogin.do", "phone", phone, "userPassword", "123456")
                .getAsJsonObject().get("userId").getAsString();
        prefs.setUserId(userId);
        prefs.setUserName("张三");
        shadowOf(app).grantPermissions(PERMISSIONS);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idleFor(1000);
        return userId;
    }

    /** Clicks the view that opens AddWgyActivity on the main screen and starts it as the system would. */
    private AddWgyActivity open(int id) {
        main.get().findViewById(id).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AddWgyActivity.class.getName(), next.getComponent().getClassName());
        main.pause().stop();
        AddWgyActivity wgy = Robolectric.buildActivity(AddWgyActivity.class, next).setup().get();
        TestSupport.idleFor(100);
        return wgy;
    }

    private static void drag(View map, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
        TestSupport.idleFor(100);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static JsonElement post(String path, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url(TestSupport.server().baseUrl() + path).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject().get("result");
        }
    }
}
