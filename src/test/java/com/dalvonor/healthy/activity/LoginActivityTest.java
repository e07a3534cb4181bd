/*
 * Exercises LoginActivity and ReSetPwdActivity with accounts registered through the AccountSteps
 * helpers. Password login and code login are checked for phone and e-mail accounts, including what
 * SharedPreferencesUtils stores afterwards and the fact that logging in as another user removes
 * stored devices. The reset screen returns its result to the login screen, which then accepts only
 * the new password. The remaining tests take each form through its refusal messages, wrong and
 * expired codes, and the messages shown when a tap meets an unexpected server answer.
 */
package com.dalvonor.healthy.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.db.BluetoothDevicesDao;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in with a password or a code, by phone and by e-mail, and resetting a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AccountSteps {
    /**
     * Field orders followed by fill and refused: the password tab is account then password, and
     * the code tab is account then code.
     */
    private static final int[] PASSWORD = {R.id.et_usercode, R.id.et_password}, CODE = {R.id.et_account, R.id.et_checkcode};
    /**
     * The reset form's order is account, code, new password, then the repeated new password.
     */
    private static final int[] RESET = {R.id.et_phone_email, R.id.et_checkcode, R.id.et_password1, R.id.et_password2};

    @Test
    public void passwordLoginByPhoneThenByEmailStoresEachUserAndDropsTheOtherAccountsData() throws Exception {
        String phone = newPhone(), email = newEmail();
        register(phone, "pw1");
        register(email, "pw2");
        LoginActivity login = start(LoginActivity.class);
        fill(login, PASSWORD, phone, "pw1");
        says(login, R.id.btn_login_by_password, R.string.login_success);
        assertEquals("MainActivity", nextName(login));
        assertEquals(LoginActivity.RESULT_OK, shadowOf(login).getResultCode());
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(login);
        // A phone login is expected to store the phone as both the user code and the phone, next
        // to the password; concatenating keeps this to one assertion.
        assertEquals(phone + phone + "pw1", prefs.getUserCode() + prefs.getUserPhone() + prefs.getPassword());
        // The id must be one or more digits and the creation time must be non-empty; the test
        // cannot know their exact values.
        assertTrue(prefs.getUserId().matches("\\d+") && !prefs.getUserCreateTime().isEmpty());
        String phoneUser = prefs.getUserId();

        // A device stored while the phone user is logged in must be gone after logging in as the
        // e-mail user.
        BluetoothDevicesDao.insertDevice(login, "1", "T1-A", "AA:AA:AA:AA:AA:01", "s", "n", "w", "1", "");
        login(email, "pw2");
        // An e-mail login fills the user code and the e-mail but leaves the phone empty, so the
        // three values concatenate to the e-mail twice.
        assertEquals(email + email, prefs.getUserCode() + prefs.getUserEmail() + prefs.getUserPhone());
        assertNotEquals(phoneUser, prefs.getUserId());
        assertTrue(BluetoothDevicesDao.getAllDevices(login).isEmpty());
    }

    @Test
    public void codeLoginByPhoneAndByEmailOnTheCodeTab() throws Exception {
        for (String account : new String[]{newPhone(), newEmail()}) {
            register(account, "pw");
            LoginActivity login = start(LoginActivity.class);
            click(login, R.id.tv_login_by_checkcode);
            type(login, R.id.et_account, account);
            type(login, R.id.et_checkcode, getCode(login));
            says(login, R.id.btn_login_by_checkcode, R.string.login_success);
            assertEquals("MainActivity", nextName(login));
            assertEquals(account, new SharedPreferencesUtils(login).getUserCode());
        }
    }

    @Test
    public void showHidePasswordAndTheTwoTabs() {
        LoginActivity login = start(LoginActivity.class);
        EditText pwd = login.findViewById(R.id.et_password);
        TextView codeTab = login.findViewById(R.id.tv_login_by_checkcode);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(login, R.id.iv_display_password);
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        // TYPE_MASK_CLASS keeps only the class bits, so this check holds whatever variation flags
        // the field carries.
        assertEquals(InputType.TYPE_CLASS_TEXT, pwd.getInputType() & InputType.TYPE_MASK_CLASS);
        click(login, R.id.iv_display_password);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        click(login, R.id.tv_login_by_checkcode);
        assertEquals(View.GONE, login.findViewById(R.id.relayout_login_by_password).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.relayout_login_by_checkcode).getVisibility());
        // After switching to the code tab, its label is gray_text; it turns back to black once the
        // password tab is chosen again.
        assertEquals(login.getColor(R.color.gray_text), codeTab.getCurrentTextColor());
        click(login, R.id.tv_login_by_password);
        assertEquals(View.VISIBLE, login.findViewById(R.id.relayout_login_by_password).getVisibility());
        assertEquals(login.getColor(R.color.black), codeTab.getCurrentTextColor());
    }

    @Test
    public void forgotPasswordResetsItAndTheLoginTakesTheNewOne() throws Exception {
        String phone = newPhone();
        register(phone, "old");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_forget_password);
        Intent toReset = shadowOf(login).peekNextStartedActivity();
        ReSetPwdActivity reset = follow(login);
        type(reset, R.id.et_phone_email, phone);
        // getCode(reset) is evaluated before fill runs, so it sees the phone typed on the line
        // above; fill then writes the phone again, together with the code and the new password
        // twice.
        fill(reset, RESET, phone, getCode(reset), "new", "new");
        says(reset, R.id.btn_ok, R.string.the_password_has_been_reset);

        // Returning the reset screen's result to the login screen is expected to put the phone
        // into the account field; the password is left for the test to type.
        shadowOf(login).receiveResult(toReset, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        assertEquals(phone, text(login, R.id.et_usercode));
        type(login, R.id.et_password, "old");
        says(login, R.id.btn_login_by_password, R.string.password_error);
        type(login, R.id.et_password, "new");
        says(login, R.id.btn_login_by_password, R.string.login_success);
    }

    @Test
    public void loginChecksBothTabsAndRefusesAnUnknownAccountAWrongOrExpiredCode() throws Exception {
        LoginActivity l = start(LoginActivity.class);
        refused(l, PASSWORD, R.id.btn_login_by_password, R.string.please_input_your_account_first, "", "pw");
        // "1390000" is seven digits with no @, and is expected to be refused as neither a phone
        // number nor an e-mail.
        refused(l, PASSWORD, R.id.btn_login_by_password, R.string.account_input_is_incorrect_please_check, "1390000", "pw");
        refused(l, PASSWORD, R.id.btn_login_by_password, R.string.please_input_your_password, newEmail(), "");
        refused(l, CODE, R.id.tv_get_checkcode, R.string.please_input_your_account_first, "", "");
        refused(l, CODE, R.id.btn_login_by_checkcode, R.string.please_input_check_code, newPhone(), "");
        fill(l, PASSWORD, newEmail(), "pw");
        // A well-formed but unregistered e-mail gets a not-registered message both on the password
        // tap and on the code request, and the two messages are worded differently.
        says(l, R.id.btn_login_by_password, R.string.the_account_is_not_registered_please_register_first);
        says(l, R.id.tv_get_checkcode, R.string.HasNotRegister);

        String phone = newPhone();
        register(phone, "pw");
        l = start(LoginActivity.class);
        type(l, R.id.et_account, phone);
        String sent = getCode(l);
        // The sent code with "1" appended is refused as wrong. The sent code typed back afterwards
        // is expected to be reported as expired through saysExpired.
        type(l, R.id.et_checkcode, sent + "1");
        says(l, R.id.btn_login_by_checkcode, R.string.check_code_error);
        type(l, R.id.et_checkcode, sent);
        saysExpired(l, R.id.btn_login_by_checkcode);
        fill(l, PASSWORD, phone, "pw");
        String eror = "deviceCtrl/delDeviceApp.do?"; // a call that answers "eror", not a user
        // The message shown is login_wong followed by the raw answer; the screen must stay open
        // and no user id may be stored.
        assertEquals(l.getString(R.string.login_wong) + "eror", tapWith(eror, l, R.id.btn_login_by_password));
        assertFalse(l.isFinishing());
        assertEquals("", new SharedPreferencesUtils(l).getUserId());
    }

    @Test
    public void resetChecksTheFieldsAndRefusesAWrongOrExpiredCode() throws Exception {
        ReSetPwdActivity r = start(ReSetPwdActivity.class);
        String phone = newPhone();
        refused(r, RESET, R.id.btn_ok, R.string.please_input_account, "", "1", "a", "a");
        refused(r, RESET, R.id.btn_ok, R.string.account_input_is_incorrect_please_check, "abc", "1", "a", "a");
        refused(r, RESET, R.id.btn_ok, R.string.please_input_check_code, phone, "", "a", "a");
        refused(r, RESET, R.id.btn_ok, R.string.two_password_input_is_inconsistent_please_reinput, phone, "1", "a", "b");
        says(r, R.id.tv_get_checkcode, R.string.HasNotRegister);

        register(phone, "pw");
        r = start(ReSetPwdActivity.class);
        type(r, R.id.et_phone_email, phone);
        String sent = getCode(r);
        fill(r, RESET, phone, sent + "1", "new", "new");
        says(r, R.id.btn_ok, R.string.check_code_error);
        type(r, R.id.et_checkcode, sent);
        saysExpired(r, R.id.btn_ok);
        // None of the refused resets changed the password, so a direct login with "new" must get
        // the PassError answer.
        assertEquals("PassError", post("userCtrl/userPassLogin.do", "phone", phone, "userPassword", "new"));
    }

    @Test
    public void resetOnAReopenedScreenTakesTheSentCodeAndSaysWhenTheServerFails() throws Exception {
        String phone = newPhone();
        register(phone, "old");
        ReSetPwdActivity first = start(ReSetPwdActivity.class);
        type(first, R.id.et_phone_email, phone);
        String sent = getCode(first);
        // This second ReSetPwdActivity never asked for a code itself, so the reset has to accept
        // the code that the first screen requested.
        ReSetPwdActivity r = start(ReSetPwdActivity.class); // back on the screen with the code from the SMS
        fill(r, RESET, phone, sent, "new", "new");
        assertEquals(r.getString(R.string.reset_password_faile) + 404, tapWith("down/", r, R.id.btn_ok)); // every call answers 404
        // After the failed tap, the private loadingDialog must no longer be showing; the same tap,
        // repeated with the same fields, is then expected to succeed.
        assertFalse(ReflectionHelpers.<Dialog>getField(r, "loadingDialog").isShowing());
        says(r, R.id.btn_ok, R.string.the_password_has_been_reset);
    }
}
