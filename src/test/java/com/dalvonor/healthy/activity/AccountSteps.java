package com.dalvonor.healthy.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.TestSupport;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps the account tests share: new accounts, the screens' fields, registering and logging in as a user does. */
final class AccountSteps {
    private static int next = (int) (System.nanoTime() % 10000000);

    private AccountSteps() {
    }

    static String newPhone() {
        return String.format("139%08d", ++next);
    }

    static String newEmail() {
        return "u" + (++next) + "@example.com";
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String string(Activity a, int id) {
        return a.getString(id);
    }

    /** Waits for a new toast after an HTTP reply and gives its text. */
    static String awaitToast(int before) {
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps "get code"; the code the server sends (by SMS or mail for a user) is the one the screen keeps. */
    static String getCode(Activity a) {
        click(a, R.id.tv_get_checkcode);
        TestSupport.waitFor(() -> !((String) ReflectionHelpers.getField(a, "checkCode")).isEmpty());
        return ReflectionHelpers.getField(a, "checkCode");
    }

    /** Starts the activity that a started last, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity a) throws ClassNotFoundException {
        Intent intent = shadowOf(a).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void register(String account, String pwd) {
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(r, R.id.et_phone_email, account);
        type(r, R.id.et_checkcode, getCode(r));
        type(r, R.id.et_password1, pwd);
        type(r, R.id.et_password2, pwd);
        click(r, R.id.btn_register);
        TestSupport.waitFor(r::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
    }

    static LoginActivity login(String account, String pwd) {
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(l, R.id.et_usercode, account);
        type(l, R.id.et_password, pwd);
        click(l, R.id.btn_login_by_password);
        TestSupport.waitFor(l::isFinishing);
        return l;
    }

    /** A call to the stub server as the app makes it, for the server's state; gives "result". */
    static String post(String path, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url(System.getProperty("healthy.server") + path).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getString("result");
        }
    }

    static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
