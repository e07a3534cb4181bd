package com.dalvonor.healthy.activity;

import android.app.Activity;
import android.content.Intent;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.TestSupport;
import com.dalvonor.healthy.db.BluetoothDevicesDao;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.dalvonor.healthy.activity.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The entry screen: register and then log in, or use the app without an account. */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Before
    public void db() {
        TestSupport.freshDatabase();
    }

    @Test
    public void registerByPhoneOpensTheLoginFilledInAndLoggingInClosesIndex() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        click(index, R.id.btn_to_register);
        Intent toRegister = shadowOf(index).peekNextStartedActivity();
        RegisterActivity register = follow(index);
        String phone = newPhone();
        type(register, R.id.et_phone_email, phone);
        type(register, R.id.et_checkcode, getCode(register));
        type(register, R.id.et_password1, "pw1234");
        type(register, R.id.et_password2, "pw1234");
        click(register, R.id.btn_register);
        TestSupport.waitFor(register::isFinishing);
        assertEquals(string(register, R.string.register_success), ShadowToast.getTextOfLatestToast());

        shadowOf(index).receiveResult(toRegister, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        Intent toLogin = shadowOf(index).peekNextStartedActivity();
        LoginActivity login = follow(index);
        assertEquals(phone, text(login, R.id.et_usercode));
        assertEquals("pw1234", text(login, R.id.et_password));
        click(login, R.id.btn_login_by_password);
        TestSupport.waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        shadowOf(index).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        assertTrue(index.isFinishing());
    }

    @Test
    public void useWithoutAnAccountBlanksTheUserClearsTheDatabaseAndOpensMain() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(index);
        prefs.setUserId("7");
        prefs.setUserCode("13900000007");
        prefs.setUserName("old");
        BluetoothDevicesDao.insertDevice(index, "1", "T1-A", "AA:AA:AA:AA:AA:01", "s", "n", "w", "1", "");

        click(index, R.id.tv_go_directly);

        assertEquals("", prefs.getUserId() + prefs.getUserCode() + prefs.getUserName());
        assertTrue(BluetoothDevicesDao.getAllDevices(index).isEmpty());
        Activity main = follow(index);
        assertTrue(main instanceof MainActivity);
    }
}
