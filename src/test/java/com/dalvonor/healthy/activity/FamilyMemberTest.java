/*
 * Robolectric tests for family members: adding them, the family list, editing and deleting,
 * checked against the stub server. Before each test the local database is reset and a new account
 * is registered, logged in and stored in preferences by direct form calls to the server. Each test
 * then drives the real screens with clicks, dialogs, popups and hand-fed activity results. It
 * checks three things: the server's family table through serverFamily, the local FamilyDao, and
 * the rows on screen. waitFor polls until the app's background server replies have arrived.
 */
package com.dalvonor.healthy.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.TestSupport;
import com.dalvonor.healthy.db.BluetoothDevicesDao;
import com.dalvonor.healthy.db.FamilyDao;
import com.dalvonor.healthy.entity.Family;
import com.dalvonor.healthy.fragment.FamilyFragment;
import com.dalvonor.healthy.https.GeneralHttpConnector;
import com.dalvonor.healthy.utils.BroadcastUtil;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.dalvonor.healthy.TestSupport.idleFor;
import static com.dalvonor.healthy.TestSupport.waitFor;
import static com.dalvonor.healthy.activity.AccountSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7, family members: add (from three places), the family list, edit, delete; then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class FamilyMemberTest {
    /**
     * The Robolectric application, set again before each test; inPopup and the local DAO calls
     * need it.
     */
    private Application app;
    /**
     * Server id of the account logged in for the current test; every server-side family helper is
     * keyed by it.
     */
    private String userId;

    /**
     * The stub server is started once for the whole class, not per test.
     */
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Before
    public void login() throws Exception {
        // The database is reset before the login so each test starts with no local family members.
        TestSupport.freshDatabase();
        app = RuntimeEnvironment.getApplication();
        userId = logIn(app, "王芳");
    }

    @After
    public void closeScreens() {
        TestSupport.closeScreens();
    }

    /** Registers a phone account with this name, stores it as a login does and gives its userId. */
    static String logIn(Application app, String name) throws Exception {
        // A number from the shared counter, so each test registers an account the server has not
        // seen.
        String phone = AccountSteps.newPhone();
        // The inner post runs first: its "result" is the code the server issued for this phone,
        // which registration then consumes.
        post("userCtrl/userRegister.do", "phone", phone, "userPassword", "pw", "userPhoneModel", "",
                "code", post("sendMsgCtrl/getUserRegisterCode.do", "phone", phone));
        // The login result is itself a JSON string, parsed here only for its userId.
        String id = new JSONObject(post("userCtrl/userPassLogin.do", "phone", phone, "userPassword", "pw")).getString("userId");
        // The name and birthday set here are what the add-yourself test expects prefilled ("王芳
        // 1980-02-03").
        post("userCtrl/updUserApp.do", "userId", id, "phone", phone, "userName", name, "userBirthday", "1980-02-03");
        // The account is written to preferences as a login would, because the screens read the
        // user from there rather than from the server.
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(app);
        prefs.setUserId(id);
        prefs.setUserCode(phone);
        prefs.setUserPhone(phone);
        prefs.setUserName(name);
        prefs.setUserBirthday("1980-02-03");
        return id;
    }

    /** Adds members straight on the server (the first is the checked one); gives their famIds. */
    static String[] addOnServer(String userId, String... names) throws Exception {
        // Each member gets the same fixed profile apart from its name; the edit test relies on the
        // height being 170.
        for (String name : names) {
            post("familyCtrl/addFamilyApp.do", "userId", userId, "famName", name, "famSex", "man", "famBirthday", "2000-01-01",
                    "famHeight", "170", "famWeight", "60", "famBloodType", "A", "famIsCheck", "0", "famIcon", "",
                    "famCreateTime", "2020-01-01 00:00:00");
        }
        // The ids come back in the order the server lists them, and callers index them as if that
        // is the order the names were added.
        JSONArray all = serverFamily(userId);
        String[] ids = new String[all.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = all.getJSONObject(i).getString("famId");
        }
        return ids;
    }

    static JSONArray serverFamily(String userId) throws Exception {
        String result = post("familyCtrl/selFamilyUserByUserId.do", "userId", userId);
        // The server answers "HasNoFamily" instead of an array when the user has no members, so
        // that case is mapped to an empty array whose length is 0.
        return "HasNoFamily".equals(result) ? new JSONArray() : new JSONArray(result);
    }

    /**
     * Joins the named values with "|", e.g. famName and famSex give "李小明|women"; getString throws
     * if a field is absent, failing the test.
     */
    private static String fields(JSONObject o, String... names) throws Exception {
        StringBuilder all = new StringBuilder();
        for (String name : names) {
            all.append(all.length() == 0 ? "" : "|").append(o.getString(name));
        }
        return all.toString();
    }

    /**
     * Looks only in the most recently shown dialog, so it must be called right after the tap that
     * opened it.
     */
    private static View inDialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * Looks only in the latest popup window the application has shown.
     */
    private View inPopup(int id) {
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /**
     * setup() takes the screen through create, start and resume with the given intent.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the ruler of the row and slides it by dx pixels with the finger (one step is 10 px), then OK. */
    private static void ruler(Activity screen, int row, float dx) {
        // Tapping the row opens the ruler dialog, which is then taken as the latest dialog.
        click(screen, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View ruler = dialog.findViewById(R.id.ruler_height);
        // All three events share one timestamp; only the x position matters.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down at x = 200, then move and up at 200 + dx, so the ruler slides by dx. A negative
            // dx raises the value: -100 px is ten steps (170 → 180 cm), and +30 px is three steps
            // down (170 → 167). On the weight ruler +50 px gives 60 → 59.5 kg.
            ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, action, action == MotionEvent.ACTION_DOWN ? 200 : 200 + dx, 10, 0));
        }
        dialog.findViewById(R.id.tv_btn_ok).performClick();
    }

    /** Avatar → album → the picture picker and the crop screen answer with a small PNG. */
    private void pickPicture(Activity screen) throws Exception {
        // Avatar, then the album entry of the popup, starts the picture picker for a result.
        click(screen, R.id.iv_head_portrait);
        inPopup(R.id.tv_album).performClick();
        java.io.File png = new java.io.File(app.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // An 8×8 PNG is enough for the app to upload a file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent picked = new Intent().setData(Uri.fromFile(png));
        // The first result answers the picker; the screen then starts the crop screen for a
        // result.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        // The second result answers the crop screen. The order matters, because each call takes
        // the next pending start-for-result request.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
    }

    private static MainActivity mainOnMineTab() {
        // The mine tab's rows only exist after it is tapped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.relayout_mine);
        // Gives the tab switch time to settle before the caller clicks its rows.
        idleFor(100);
        return main;
    }

    /** The family list, once the server's members are in. */
    private static ActivityController<FamilyListActivity> list(Intent intent, int members) {
        // The intent may be null when the list is opened directly rather than from the main
        // screen.
        ActivityController<FamilyListActivity> controller = Robolectric.buildActivity(FamilyListActivity.class, intent).setup();
        ListView rows = controller.get().findViewById(R.id.listview_family);
        // Waits until the adapter exists and holds exactly the expected count; with 0 members it
        // only waits for an empty adapter.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == members);
        return controller;
    }

    private static String rowName(Activity list, int i) {
        ListView rows = list.findViewById(R.id.listview_family);
        // Builds a fresh row view with no view to recycle and reads its name.
        return ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_fam_name)).getText().toString();
    }

    /** Taps row i of the family list, then the menu entry; gives the screen it starts. */
    private static Intent menu(Activity list, int i, int entry) {
        ListView rows = list.findViewById(R.id.listview_family);
        // Position and id are both i; the item click opens the menu dialog that inDialog then
        // searches.
        rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
        inDialog(entry).performClick();
        // The started screen is only recorded, not run; callers open it themselves if needed.
        return shadowOf(list).getNextStartedActivity();
    }

    /** Row i → edit → delete → confirm, and the server's answer. */
    private UpdateMemberActivity delete(Activity list, int i) {
        // The edit screen is opened from the list's menu, as a user would reach it.
        UpdateMemberActivity edit = open(UpdateMemberActivity.class, menu(list, i, R.id.tv_update_family));
        click(edit, R.id.tv_delete_family);
        inPopup(R.id.tv_delete).performClick();
        // The confirm is taken to be answered once the latest dialog is no longer showing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return edit;
    }

    @Test
    public void addMemberFromTheMineTabSendsEveryField() throws Exception {
        MainActivity main = mainOnMineTab();
        click(main, R.id.relayout_add_member);
        // Started for a result, so the main screen can later be handed the add screen's result
        // code.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        AddMemberActivity add = open(AddMemberActivity.class, started.intent);
        // The spaces around the name are expected to be trimmed before sending.
        type(add, R.id.et_member_name, " 李小明 ");
        click(add, R.id.rbtn_women);
        click(add, R.id.rbtn_O);
        click(add, R.id.tv_birthday);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.np_year)).setValue(2010);
        ((NumberPicker) picker.findViewById(R.id.np_month)).setValue(5);
        ((NumberPicker) picker.findViewById(R.id.np_day)).setValue(6);
        picker.findViewById(R.id.tv_date_picker_ok).performClick();
        ruler(add, R.id.relayout_height_small, -100); // 170 → 180 cm
        ruler(add, R.id.relayout_weight_small, 50); // 60 → 59.5 kg
        pickPicture(add);
        click(add, R.id.tv_ok);
        waitFor(add::isFinishing);

        assertEquals(app.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
        // The account is new, so the added member is the only one on the server.
        JSONObject sent = serverFamily(userId).getJSONObject(0);
        assertEquals("李小明|women|2010-05-06|180|59.5|O|1", fields(sent, "famName", "famSex", "famBirthday", "famHeight",
                "famWeight", "famBloodType", "famIsCheck"));
        // The icon is stored as "upload/", 14 digits, "U", the userId, then "f.png".
        assertTrue(sent.getString("famIcon").matches("upload/\\d{14}U" + userId + "f\\.png"));
        // the main screen downloads the family again, so the temperature page has its member
        shadowOf(main).receiveResult(started.intent, shadowOf(add).getResultCode(), null);
        // The main screen's reload of the family is asynchronous, so the test waits for the
        // checked member to appear locally.
        waitFor(() -> FamilyDao.findIsCheckFamily(app) != null);
        assertEquals(sent.getString("famIcon"), FamilyDao.findIsCheckFamily(app).getFamIcon());
    }

    @Test
    public void addYourselfFromTheTemperaturePageThenItNoLongerAsks() throws Exception {
        // Bluetooth LE is reported present and the adapter enabled before the main screen starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.btn_start_work);
        // With no member yet, the start button shows a dialog offering to add yourself.
        inDialog(R.id.tv_add_self).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("addSelf", started.intent.getStringExtra("aim"));

        AddMemberActivity add = open(AddMemberActivity.class, started.intent);
        // Name and birthday are prefilled from the values logIn stored.
        assertEquals("王芳 1980-02-03", text(add, R.id.et_member_name) + " " + text(add, R.id.tv_birthday));
        click(add, R.id.tv_ok); // no picture needed for oneself
        waitFor(add::isFinishing);
        shadowOf(main).receiveResult(started.intent, shadowOf(add).getResultCode(), null);
        waitFor(() -> FamilyDao.findIsCheckFamily(app) != null);
        assertEquals("王芳", FamilyDao.findIsCheckFamily(app).getFamName());
        // With the member now present, the start button's next demand is a connected thermometer.
        click(main, R.id.btn_start_work); // now it asks for the thermometer
        assertEquals(app.getString(R.string.please_connect_device_first), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void familyListShowsServerMembersAddsAndOffersHistoryOrEdit() throws Exception {
        addOnServer(userId, "甲");
        MainActivity main = mainOnMineTab();
        click(main, R.id.relayout_history);
        // The list is opened with the intent the history row started, once the one server member
        // is shown.
        ActivityController<FamilyListActivity> controller = list(shadowOf(main).getNextStartedActivity(), 1);
        FamilyListActivity list = controller.get();

        click(list, R.id.iv_add_family);
        AddMemberActivity add = open(AddMemberActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
        type(add, R.id.et_member_name, "乙");
        pickPicture(add);
        click(add, R.id.tv_ok);
        waitFor(add::isFinishing);
        // Pausing and resuming the list makes it load the family again, which brings in the new
        // member.
        controller.pause().resume();
        waitFor(() -> ((ListView) list.findViewById(R.id.listview_family)).getAdapter().getCount() == 2);
        assertEquals("甲乙", rowName(list, 0) + rowName(list, 1));
        // Local row 1 is the member added second, "乙".
        assertEquals(0, FamilyDao.queryFamily(app, "").get(1).getFamIsCheck()); // the first stays the checked one

        // The two menu entries each pass the tapped row's member as "selectFamily".
        Intent history = menu(list, 0, R.id.tv_query_temperature_history);
        Intent edit = menu(list, 1, R.id.tv_update_family);
        assertEquals(TemperatureRecordsHeadActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(UpdateMemberActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("甲乙", ((Family) history.getSerializableExtra("selectFamily")).getFamName()
                + ((Family) edit.getSerializableExtra("selectFamily")).getFamName());
    }

    @Test
    public void editFromTheListChangesServerTableAndList() throws Exception {
        String famId = addOnServer(userId, "甲")[0];
        // Opened with no intent, directly rather than from the main screen.
        ActivityController<FamilyListActivity> controller = list(null, 1);
        UpdateMemberActivity edit = open(UpdateMemberActivity.class, menu(controller.get(), 0, R.id.tv_update_family));
        // The height 170 comes from the profile addOnServer sends.
        assertEquals("甲 170", text(edit, R.id.et_member_name) + " " + text(edit, R.id.tv_height));
        type(edit, R.id.et_member_name, "甲乙");
        click(edit, R.id.rbtn_women);
        click(edit, R.id.rbtn_AB);
        // +30 px is three steps down, so 170 becomes the 167 asserted below.
        ruler(edit, R.id.relayout_height_small, 30);
        pickPicture(edit);
        click(edit, R.id.btn_ok);
        waitFor(edit::isFinishing);

        JSONObject sent = serverFamily(userId).getJSONObject(0);
        assertEquals("甲乙|women|167|AB|1", fields(sent, "famName", "famSex", "famHeight", "famBloodType", "famIsCheck"));
        // The local copy carries the same icon path the server stored.
        assertEquals(sent.getString("famIcon"), FamilyDao.findFamilyById(app, famId).getFamIcon());
        controller.pause().resume();
        // The local record is refreshed asynchronously after the resume, so the test waits for the
        // new name.
        waitFor(() -> "甲乙".equals(FamilyDao.findFamilyById(app, famId).getFamName()));
        assertEquals("甲乙", rowName(controller.get(), 0));
    }

    @Test
    public void deleteLeavesServerTableAndTemperaturePage() throws Exception {
        String[] ids = addOnServer(userId, "甲", "乙");
        // A thermometer is bound to the second member, the one about to be deleted.
        BluetoothDevicesDao.insertDevice(app, "1", "T1-A", "AA:BB:CC:DD:EE:01", "s", "n", "w", "1", ids[1]);
        // The main screen is kept running so its temperature page can react to the deletion.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On a successful delete the edit screen finishes.
        assertTrue(delete(list(null, 2).get(), 1).isFinishing());
        assertEquals(app.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, serverFamily(userId).length());
        assertNull(FamilyDao.findFamilyById(app, ids[1]));
        // the page of the thermometer bound to the member falls back to the checked one
        waitFor(() -> ids[0].equals(BluetoothDevicesDao.findDeviceByDeviceMac(app, "AA:BB:CC:DD:EE:01").getBindFamId()));
        assertFalse(main.isFinishing());
    }

    @Test
    public void addRefusesMissingPictureAndBlockedOrEmptyNames() throws Exception {
        // Built without an intent, so the screen is in its plain add mode.
        AddMemberActivity add = Robolectric.buildActivity(AddMemberActivity.class).setup().get(); // "add new": no aim
        type(add, R.id.et_member_name, "小红");
        click(add, R.id.tv_ok);
        // With a name typed but no picture, the picture message comes first.
        assertEquals(app.getString(R.string.please_choose_a_picture_first), ShadowToast.getTextOfLatestToast());
        pickPicture(add);
        // Each of these names is refused with the same message as an invalid name.
        for (String blocked : new String[]{"@", "（）", "、"}) {
            type(add, R.id.et_member_name, blocked);
            click(add, R.id.tv_ok);
            assertEquals(app.getString(R.string.please_enter_your_name), ShadowToast.getTextOfLatestToast());
        }
        // A name of only spaces gets a different message from the blocked characters.
        type(add, R.id.et_member_name, "   ");
        click(add, R.id.tv_ok);
        assertEquals(app.getString(R.string.please_enter_your_name_or_nickname), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // None of the refused attempts reached the server.
        assertEquals(0, serverFamily(userId).length());
    }

    @Test
    public void deleteRefusedByTheServerKeepsTheRowAndDeletingTheLastEmptiesTheList() throws Exception {
        String[] ids = addOnServer(userId, "甲", "乙");
        ActivityController<FamilyListActivity> controller = list(null, 2);
        ListView rows = controller.get().findViewById(R.id.listview_family);
        // Deleted on the server behind the app's back, so the app's own delete of this member is
        // refused.
        post("familyCtrl/delFamilyApp.do", "famId", ids[1]); // gone on the server meanwhile
        // The list is paused first, as it would be under the edit screen; a refused delete leaves
        // the edit screen open.
        assertFalse(delete(controller.pause().get(), 1).isFinishing());
        // The local record of the refused member is kept.
        assertEquals(ids[1], FamilyDao.findFamilyById(app, ids[1]).getFamId());
        // Resuming reloads from the server, which now has one member.
        controller.resume();
        waitFor(() -> rows.getAdapter().getCount() == 1);

        // Deleting the last member succeeds.
        assertTrue(delete(controller.pause().get(), 0).isFinishing());
        controller.resume(); // the server has no member left
        waitFor(() -> rows.getAdapter().getCount() == 0);
    }

    @Test
    public void familyPageLeftBeforeItsRefetchFailsDoesNotCrash() throws Exception {
        // A bare host activity holds the family page, so it can be removed on its own.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FamilyFragment page = new FamilyFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        String server = GeneralHttpConnector.baseURL;
        // The previous handler is kept so the finally block can restore it.
        Thread.UncaughtExceptionHandler crashes = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> crashed = new CopyOnWriteArrayList<>();
        // Exceptions thrown on any thread are collected instead of ending the run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashed.add(e));
        // Port 0 takes any free port; the socket accepts the page's request but answers only when
        // the test chooses.
        try (ServerSocket failing = new ServerSocket(0)) {
            GeneralHttpConnector.baseURL = "http://127.0.0.1:" + failing.getLocalPort() + "/";
            // The add-success broadcast makes the page fetch the family from the server at
            // baseURL.
            app.sendBroadcast(new Intent(BroadcastUtil.AddFamilySuccessBroadcast)); // the page asks the server
            idleFor(100);
            // Blocks until the page's request connects.
            Socket asked = failing.accept();
            // The page is removed while its request is still unanswered.
            host.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
            // The late answer is a 500 with an empty body, so the request fails after the page has
            // gone.
            asked.getOutputStream().write("HTTP/1.1 500 Error\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
            asked.close();
            TestSupport.settle();
            long end = System.currentTimeMillis() + 1000;
            // The test waits at most about one second for a crash to be reported.
            waitFor(() -> !crashed.isEmpty() || System.currentTimeMillis() > end);
        } finally {
            // The server address and handler are restored even if the test fails.
            GeneralHttpConnector.baseURL = server;
            Thread.setDefaultUncaughtExceptionHandler(crashes);
        }
        // Comparing with "[]" makes any collected exception appear in the failure message.
        assertEquals("[]", crashed.toString());
    }
}
