/*
 * Robolectric tests that drive the login, register and forgot-password screens through their views
 * against the test server, which TestSupport.server() starts once for the whole class. type fills
 * fields, tap clicks a button and waits for a given toast, and open follows a link on the login
 * screen and builds the screen it starts. The server keeps its users between tests, so each test
 * uses its own phone numbers (…0001, …0002, …0003) and the tests do not depend on their order.
 * Checks read toasts and started intents, not server replies, except where a test asks the server
 * directly.
 */
package com.example.newmonitor.model.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.TestSupport;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;
import com.example.newmonitor.MonitorServer;
import com.example.newmonitor.model.forget.activity.ForgetActivity;
import com.example.newmonitor.model.homeList.activity.HomeListActivity;
import com.example.newmonitor.model.register.activity.RegisterActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The monitor's login screen and the register and forgot-password screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Runs once before every test in the class; users registered in one test stay registered for
     * the later ones.
     */
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    /** Fills the fields (id, text, ...). */
    private static void type(Activity screen, Object... fields) {
        // fields alternates view id and text, so i steps by two; an odd count ends with an id that
        // has no text and fails with ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) screen.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
    }

    /** Taps the button and waits for the toast. */
    private static void tap(Activity screen, int button, String toast) {
        // Clearing first stops a toast left by an earlier tap with the same text from ending the
        // wait before this click has had an effect.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the link on the login screen and starts the screen it opens. */
    private static <T extends Activity> T open(LoginActivity login, int link, Class<T> screen) {
        login.findViewById(link).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the same intent hands the new screen any extras the login screen put in
        // it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void registerThenLogIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity register = open(login, R.id.tx_login_register, RegisterActivity.class);
        type(register, R.id.et_register_phone, "13911130001", R.id.et_register_password, "pw1",
                R.id.et_register_password2, "pw1", R.id.et_register_Community, "东区");
        tap(register, R.id.btn_register_ok, "注册成功");
        // A successful registration closes the register screen and returns to login.
        assertTrue(register.isFinishing());
        // The same phone again, with another password and community, must be refused as already
        // registered.
        register = open(login, R.id.tx_login_register, RegisterActivity.class);
        type(register, R.id.et_register_phone, "13911130001", R.id.et_register_password, "pw2",
                R.id.et_register_password2, "pw2", R.id.et_register_Community, "西区");
        tap(register, R.id.btn_register_ok, "该用户已经注册.请直接登录!");

        type(login, R.id.et_login_phone, "13911130001", R.id.et_login_password, "bad");
        tap(login, R.id.btn_login, "密码错误");
        // Only the phone changes, so the password field still holds "bad"; an unknown number is
        // reported as a missing user rather than a wrong password.
        type(login, R.id.et_login_phone, "13911130009");
        tap(login, R.id.btn_login, "用户不存在");
        type(login, R.id.et_login_phone, "13911130001", R.id.et_login_password, "pw1");
        tap(login, R.id.btn_login, "登录成功");
        // A good login opens the home list, stores the phone in shared preferences and closes the
        // login screen.
        assertEquals(HomeListActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13911130001", new SharedPreferencesUtils(login).getUserPhone());
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgotPasswordSendsACodeAndResets() {
        // Registers straight through the server, skipping the register screen, so this test starts
        // with a known user and the old password "old".
        MonitorServer.post("DalvoNor/managerCtrl/userRegister.do", "phone", "13911130002", "userPassword", "old", "community", "东区");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ForgetActivity forget = open(login, R.id.tx_login_forget, ForgetActivity.class);
        type(forget, R.id.et_forget_phone, "13911130008");
        tap(forget, R.id.btn_forget_code, "用户不存在");
        type(forget, R.id.et_forget_phone, "13911130002");
        tap(forget, R.id.btn_forget_code, "验证码已发送");
        type(forget, R.id.et_forget_code, "x", R.id.et_forget_password, "new", R.id.et_forget_password2, "new");
        // "x" is not the code the server issued, so the reset is refused.
        tap(forget, R.id.btn_forget_ok, "验证码错误");
        // The code the text message carries (the stub server hands it back; asking again replaces it).
        type(forget, R.id.et_forget_code, MonitorServer.post("DalvoNor/sendMsgCtrl/getResetCode.do", "phone", "13911130002").getAsString());
        tap(forget, R.id.btn_forget_ok, "密码重置成功,请重新登录");
        assertTrue(forget.isFinishing());

        // The same login screen is reused; only the new password is tried, and it must work after
        // the reset.
        type(login, R.id.et_login_phone, "13911130002", R.id.et_login_password, "new");
        tap(login, R.id.btn_login, "登录成功");
    }

    @Test
    public void formsCheckTheirFieldsBeforeSending() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With every field empty, the first check to fail is the phone.
        tap(login, R.id.btn_login, "请输入手机号");
        type(login, R.id.et_login_phone, "13911130003");
        tap(login, R.id.btn_login, "请输入密码");

        RegisterActivity register = open(login, R.id.tx_login_register, RegisterActivity.class);
        tap(register, R.id.btn_register_ok, "请输入手机号");
        type(register, R.id.et_register_phone, "13911130003");
        tap(register, R.id.btn_register_ok, "请输入密码");
        // The passwords differ and the community is empty, yet the community toast comes first, so
        // the community check runs before the passwords are compared.
        type(register, R.id.et_register_password, "pw1", R.id.et_register_password2, "pw2");
        tap(register, R.id.btn_register_ok, "请输入社区");
        type(register, R.id.et_register_Community, "东区");
        tap(register, R.id.btn_register_ok, "两次密码不一致");

        ForgetActivity forget = open(login, R.id.tx_login_forget, ForgetActivity.class);
        tap(forget, R.id.btn_forget_code, "请输入手机号");
        type(forget, R.id.et_forget_phone, "13911130003");
        // Tapping confirm with a phone but no code shows the code is checked before the passwords.
        tap(forget, R.id.btn_forget_ok, "请输入验证码");
        type(forget, R.id.et_forget_code, "123456", R.id.et_forget_password, "pw1", R.id.et_forget_password2, "pw2");
        tap(forget, R.id.btn_forget_ok, "两次密码不一致");
        // Nothing was sent: the phone is still unknown to the server.
        assertEquals("HasNotRegister", MonitorServer.post("DalvoNor/managerCtrl/userPassLogin.do", "phone", "13911130003",
                "userPassword", "pw1").getAsString());
    }
}
