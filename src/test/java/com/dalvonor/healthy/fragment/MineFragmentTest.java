/*
 * Tests MainActivity's start and its Mine tab, for logged-out and logged-in users. Logged-in runs
 * register and log in through AccountSteps helpers. They then start MainActivity with the intent
 * the login screen launched. openMineTab builds MainActivity, switches to the tab and keeps both
 * the activity and the tab's view. row and opened both rely on that state, so each test calls
 * openMineTab first. Password reset and logout are followed through their own screens. Each
 * screen's result is then fed back to MainActivity, which must go to IndexActivity and finish.
 */
package com.dalvonor.healthy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.TestSupport;
import com.dalvonor.healthy.activity.AboutUsActivity;
import com.dalvonor.healthy.activity.AccountSteps;
import com.dalvonor.healthy.activity.LoginActivity;
import com.dalvonor.healthy.activity.MainActivity;
import com.dalvonor.healthy.activity.ReSetPwdActivity;
import com.dalvonor.healthy.activity.SettingActivity;
import com.dalvonor.healthy.db.FamilyDao;
import com.dalvonor.healthy.entity.Family;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's start for a logged-in user, and the Mine tab: its rows, resetting the password, logging out. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest extends AccountSteps {
    /**
     * Set by openMineTab; started intents are read from this activity's shadow.
     */
    private MainActivity main;
    /**
     * Root view of the Mine fragment, where every row is found by id.
     */
    private View mine;

    private void openMineTab(Intent start) {
        main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        main.findViewById(R.id.relayout_mine).performClick();
        // The fragment is read from MainActivity's mineFragment field by reflection to reach its
        // view.
        mine = ((Fragment) ReflectionHelpers.getField(main, "mineFragment")).getView();
        // Draining the queue leaves only intents started by later row clicks for row and opened to
        // read.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops the permission requests made at start
        }
    }

    /**
     * Gives null when the click starts nothing, as when a row only shows a toast.
     */
    private Intent row(int id) {
        mine.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Gives the simple class name of the screen the click opened, as read by nextName.
     */
    private String opened(int id) {
        mine.findViewById(id).performClick();
        return nextName(main);
    }

    @Test
    public void atStartTheUserSettingsAndFamilyAreFetchedAndTheTabShowsTheUser() throws Exception {
        String phone = newPhone();
        register(phone, "pw");
        LoginActivity login = login(phone, "pw");
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(login);
        String id = prefs.getUserId();
        // changed on the server since this login (on another phone, by the monitor part)
        post("userCtrl/updUserApp.do", "userId", id, "userName", "Li", "userBirthday", "1990-01-02");
        // The server-side settings change the temperature unit and the high-temperature alarm.
        post("settingCtrl/updSettingApp.do", "userId", id, "setTempmode", "℉", "setHighTempAlarm", "100.4");
        // A family member added on the server must reach the local family table at startup.
        post("familyCtrl/addFamilyApp.do", "userId", id, "famName", "Mum", "famSex", "women", "famHeight", "160");
        // The grid phone added here is what the tab shows in tv_phone.
        post("gridCtrl/addGrid.do", "userId", id, "phone", "13800000001");

        // The login screen's next started activity is the intent that opens MainActivity.
        openMineTab(shadowOf(login).getNextStartedActivity());
        // Waits until the name, the unit and the family list have all been stored locally, since
        // the fetches finish in the background.
        TestSupport.waitFor(() -> "Li".equals(prefs.getUserName()) && "℉".equals(prefs.getTemperatureUnit())
                && !FamilyDao.queryFamily(main, "").isEmpty());
        // Birthday and alarm value are joined into one string, so a single assertion checks both.
        assertEquals("1990-01-02" + "100.4", prefs.getUserBirthday() + prefs.getHeightWarnTemp());
        List<Family> family = FamilyDao.queryFamily(main, "");
        assertEquals(1, family.size());
        // The only family member comes back marked as checked (1).
        assertEquals("Mum" + 1, family.get(0).getFamName() + family.get(0).getFamIsCheck());
        // The account row shows the phone used to log in.
        assertEquals(phone, ((TextView) mine.findViewById(R.id.tv_account)).getText().toString());
        assertEquals("13800000001", ((TextView) mine.findViewById(R.id.tv_phone)).getText().toString());
    }

    @Test
    public void loggedOutTheRowsOpenTheirScreensAndTheLoginRowsSaySo() {
        // A null intent and no login leave the app logged out.
        openMineTab(null);
        // Each of these five rows must start nothing and show exactly one new not-logged-in toast.
        for (int id : new int[]{R.id.iv_head_portrait, R.id.relayout_update_authorization, R.id.relayout_add_member,
                R.id.relayout_update_pwd, R.id.relayout_history}) {
            // The count is taken before the click, so exactly one new toast must follow.
            int toasts = ShadowToast.shownToastCount();
            assertNull(row(id));
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(main.getString(R.string.not_logged_in_please_login_first), ShadowToast.getTextOfLatestToast());
        }
        // The nurse row refuses with the add-guardian toast, because no grid phone is set.
        assertNull(row(R.id.relayout_nurse_setting));
        assertEquals(main.getString(R.string.toast_add_guardian), ShadowToast.getTextOfLatestToast());
        // These rows open their screens without a login.
        assertEquals("AddWgyActivity", opened(R.id.relayout_guardian_setting));
        assertEquals("DeviceSettingActivity", opened(R.id.relayout_device_setting));
        // The message-center row opens DfuActivity.
        assertEquals("DfuActivity", opened(R.id.relayout_message_center));
        assertEquals("SetTemperActivity", opened(R.id.relayout_temper_center));
        assertEquals("SettingActivity", opened(R.id.relayout_setting));
        assertEquals("UseHelpActivity", opened(R.id.relayout_use_help));
        assertEquals("UseTermsActivity", opened(R.id.relayout_use_terms));
        // The privacy row's intent carries the title and text to show as string extras.
        Intent privacy = row(R.id.relayout_use_privacy);
        assertEquals(main.getString(R.string.use_privacy), privacy.getStringExtra("title"));
        assertEquals(main.getString(R.string.use_privacy_msg), privacy.getStringExtra("msg"));
    }

    @Test
    public void resettingThePasswordHereRestartsAtIndex() throws Exception {
        String email = newEmail();
        register(email, "old");
        openMineTab(shadowOf(login(email, "old")).getNextStartedActivity());
        // While logged in, the update-password row starts ReSetPwdActivity, and its intent is kept
        // so the result can be fed back.
        Intent toReset = row(R.id.relayout_update_pwd);
        ReSetPwdActivity reset = Robolectric.buildActivity(ReSetPwdActivity.class, toReset).setup().get();
        // The logged-in email is already filled into the reset screen.
        assertEquals(email, text(reset, R.id.et_phone_email));
        // The check code is read from the server for the address on this screen.
        fill(reset, new int[]{R.id.et_checkcode, R.id.et_password1, R.id.et_password2}, getCode(reset), "new", "new");
        says(reset, R.id.btn_ok, R.string.the_password_has_been_reset);
        // A successful reset clears the stored password.
        assertEquals("", new SharedPreferencesUtils(main).getPassword());
        // The server now rejects the old password.
        assertEquals("PassError", post("userCtrl/userPassLoginEmail.do", "userEmail", email, "userPassword", "old"));

        // Hands the reset screen's RESULT_OK back to MainActivity, as if it had just closed.
        shadowOf(main).receiveResult(toReset, Activity.RESULT_OK, shadowOf(reset).getResultIntent());
        assertEquals("IndexActivity", nextName(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsOpenAboutUsAndLoggingOutReturnsToIndex() throws Exception {
        String phone = newPhone();
        register(phone, "pw");
        openMineTab(shadowOf(login(phone, "pw")).getNextStartedActivity());
        Intent toSetting = row(R.id.relayout_setting);
        // Built from the row's intent, so logging out can hand its result back to main below.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, toSetting).setup().get();
        click(setting, R.id.relayout_about_us);
        // follow builds the screen that the setting activity started last.
        assertTrue(follow(setting) instanceof AboutUsActivity);

        click(setting, R.id.relayout_logout);
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(main);
        // The four stored values are joined, so the empty result proves every one of them was
        // cleared.
        assertEquals("", prefs.getUserId() + prefs.getUserCode() + prefs.getUserPhone() + prefs.getPassword());
        assertTrue(setting.isFinishing());
        // Passes the settings screen's own result code back; it carries no data.
        shadowOf(main).receiveResult(toSetting, shadowOf(setting).getResultCode(), null);
        assertEquals("IndexActivity", nextName(main));
        assertTrue(main.isFinishing());
    }
}
