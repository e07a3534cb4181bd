/*
 * Drives the entry screen and the register screen through the helpers of AccountSteps, which this
 * class extends. The first test checks that going on without an account empties the stored user id
 * and code, removes stored devices and starts MainActivity. The second links IndexActivity,
 * RegisterActivity and LoginActivity by handing each screen's result back to the screen that
 * started it. The third walks the register form through its refusal messages and server answers.
 */
package com.dalvonor.healthy.activity;

import android.content.Intent;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.TestSupport;
import com.dalvonor.healthy.db.BluetoothDevicesDao;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the entry screen: use without an account, or register (by phone or e-mail) and then log in. */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest extends AccountSteps {
    /**
     * Order of the register form's fields, which the value order in fill and refused follows:
     * account, password, repeated password, check code.
     */
    private static final int[] REGISTER = {R.id.et_phone_email, R.id.et_password1, R.id.et_password2, R.id.et_checkcode};

    @Test
    public void useWithoutAnAccountBlanksTheUserClearsTheDatabaseAndOpensMain() throws Exception {
        IndexActivity index = start(IndexActivity.class);
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(index);
        prefs.setUserId("7");
        prefs.setUserCode("13900000007");
        BluetoothDevicesDao.insertDevice(index, "1", "T1-A", "AA:AA:AA:AA:AA:01", "s", "n", "w", "1", "");
        click(index, R.id.tv_go_directly);
        // Concatenating both values means the assertion passes only when each of them is empty,
        // and any leftover shows up in the failure message.
        assertEquals("", prefs.getUserId() + prefs.getUserCode());
        assertTrue(BluetoothDevicesDao.getAllDevices(index).isEmpty());
        assertTrue(follow(index) instanceof MainActivity);
    }

    @Test
    public void registerByPhoneOpensTheLoginFilledInAndLoggingInClosesIndex() throws Exception {
        IndexActivity index = start(IndexActivity.class);
        click(index, R.id.btn_to_register);
        // peek leaves the intent queued, unlike getNextStartedActivity. The copy kept here is what
        // receiveResult later needs to match the result to this request.
        Intent toRegister = shadowOf(index).peekNextStartedActivity();
        RegisterActivity register = follow(index);
        String phone = newPhone();
        // Java evaluates getCode(register) on the next line before fill runs, so the phone must
        // already be typed here when the code is requested.
        type(register, R.id.et_phone_email, phone);
        fill(register, REGISTER, phone, "pw1", "pw1", getCode(register));
        says(register, R.id.btn_register, R.string.register_success);

        // Hands RegisterActivity's result to IndexActivity as if the system had delivered it; the
        // index is expected to answer by starting LoginActivity with the account and password
        // filled in.
        shadowOf(index).receiveResult(toRegister, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        Intent toLogin = shadowOf(index).peekNextStartedActivity();
        LoginActivity login = follow(index);
        assertEquals(phone + "pw1", text(login, R.id.et_usercode) + text(login, R.id.et_password));
        click(login, R.id.btn_login_by_password);
        TestSupport.waitFor(login::isFinishing);
        shadowOf(index).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        assertTrue(index.isFinishing());
    }

    @Test
    public void registerChecksTheFieldsAndSaysAnAccountExistsOrTheCodeIsWrongOrExpired() throws Exception {
        RegisterActivity r = start(RegisterActivity.class);
        String phone = newPhone(), email = newEmail();
        refused(r, REGISTER, R.id.tv_get_checkcode, R.string.please_input_your_phone_number_or_email_first, "", "", "", "");
        refused(r, REGISTER, R.id.btn_register, R.string.phone_or_email_input_error_please_check, "a@b", "", "", "");
        refused(r, REGISTER, R.id.btn_register, R.string.please_set_your_password, phone, "", "", "");
        refused(r, REGISTER, R.id.btn_register, R.string.two_password_input_is_inconsistent_please_reinput, phone, "a", "b", "");

        register(phone, "pw");
        register(email, "pw");
        type(r, R.id.et_phone_email, phone);
        says(r, R.id.tv_get_checkcode, R.string.UserExist);
        r = start(RegisterActivity.class);
        fill(r, REGISTER, email, "pw", "pw", "");
        type(r, R.id.et_checkcode, getCode(r));
        says(r, R.id.btn_register, R.string.this_account_has_been_registered);
        type(r, R.id.et_phone_email, newEmail());
        String code = getCode(r);
        // The wrong code is the sent one with "1" appended. The sent code is then typed back, and
        // the tap is expected to give the expired message that saysExpired checks.
        type(r, R.id.et_checkcode, code + "1");
        says(r, R.id.btn_register, R.string.check_code_error);
        type(r, R.id.et_checkcode, code);
        saysExpired(r, R.id.btn_register);
    }
}
