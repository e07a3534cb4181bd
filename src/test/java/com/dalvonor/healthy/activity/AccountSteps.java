package com.dalvonor.healthy.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.TestSupport;
import com.dalvonor.healthy.https.GeneralHttpConnector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Base of the account tests: the stub server, a fresh database, and the steps they share. */
public abstract class AccountSteps {
    private static int next = (int) (System.nanoTime() % 10000000);

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Before
    public void freshDatabase() {
        TestSupport.freshDatabase();
    }

    @After
    public void settle() {
        TestSupport.settle();
        TestSupport.closeScreens();
    }

    public static String newPhone() {
        return String.format("139%08d", ++next);
    }

    public static String newEmail() {
        return "u" + (++next) + "@example.com";
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Taps the view and gives the text of the toast that follows, after any server reply. */
    public static String tap(Activity a, int id) {
        int before = ShadowToast.shownToastCount();
        click(a, id);
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps with the app's server setting pointed at path under the server (e.g. "down/": every call answers 404). */
    public static String tapWith(String path, Activity a, int id) {
        String server = GeneralHttpConnector.baseURL;
        GeneralHttpConnector.baseURL = server + path;
        try {
            return tap(a, id);
        } finally {
            GeneralHttpConnector.baseURL = server;
        }
    }

    /** Taps and checks the toast that follows (after the server's reply, if any). */
    public static void says(Activity a, int id, int message) {
        assertEquals(a.getString(message), tap(a, id));
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** The simple name of the activity that a started last. */
    public static String nextName(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName().replaceFirst(".*\\.", "");
    }

    /** Taps "get code" and gives the code the server then issues to the account typed (sent by SMS or mail to a user). */
    public static String getCode(Activity a) {
        String account = text(a, a.findViewById(R.id.et_phone_email) != null ? R.id.et_phone_email : R.id.et_account).trim();
        StubServer server = TestSupport.server();
        String[] before = server.issuedCode(account);
        click(a, R.id.tv_get_checkcode);
        TestSupport.waitFor(() -> server.issuedCode(account) != before);
        return server.issuedCode(account)[0];
    }

    /** Starts the activity that a started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity a) throws ClassNotFoundException {
        Intent intent = shadowOf(a).getNextStartedActivity();
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    public static void fill(Activity a, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) {
            type(a, ids[i], values[i]);
        }
    }

    /** Fills ids with values and taps; the screen refuses at once with the message and stays open. */
    public static void refused(Activity a, int[] ids, int tap, int message, String... values) {
        fill(a, ids, values);
        int before = ShadowToast.shownToastCount();
        click(a, tap);
        assertEquals(a.getString(message), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());
    }

    /** With every code the server has sent expired, the tap is refused as out of date. */
    public static void saysExpired(Activity a, int id) throws InterruptedException {
        long ttl = StubServer.codeTtlMillis;
        StubServer.codeTtlMillis = 0;
        try {
            Thread.sleep(5);
            says(a, id, R.string.check_code_is_out_of_date_please_get_it_again);
        } finally {
            StubServer.codeTtlMillis = ttl;
        }
    }

    public static void register(String account, String pwd) {
        RegisterActivity r = start(RegisterActivity.class);
        type(r, R.id.et_phone_email, account);
        fill(r, new int[]{R.id.et_checkcode, R.id.et_password1, R.id.et_password2}, getCode(r), pwd, pwd);
        click(r, R.id.btn_register);
        TestSupport.waitFor(r::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
    }

    public static LoginActivity login(String account, String pwd) {
        LoginActivity l = start(LoginActivity.class);
        fill(l, new int[]{R.id.et_usercode, R.id.et_password}, account, pwd);
        click(l, R.id.btn_login_by_password);
        TestSupport.waitFor(l::isFinishing);
        return l;
    }

    /** A form call to the stub server, for its state; gives "result". */
    public static String post(String path, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url(System.getProperty("healthy.server") + path).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getString("result");
        }
    }

    public static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
