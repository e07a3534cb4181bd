package com.dalvonor.healthy.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.TestSupport;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7, family members: add, edit, delete, the family list. */
@RunWith(RobolectricTestRunner.class)
public class FamilyMemberTest {
    private static int phones;
    private Application app;
    private String userId;

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Before
    public void login() throws Exception {
        TestSupport.freshDatabase();
        app = RuntimeEnvironment.getApplication();
        userId = logIn(app, "王芳");
    }

    /** POSTs a form to the stub server and gives the reply's result as the app reads it. */
    static String call(String path, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url(System.getProperty("healthy.server") + path).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getString("result");
        }
    }

    /** Registers a new phone account on the server and stores it as LoginActivity does; gives the userId. */
    static String logIn(Application app, String name) throws Exception {
        String phone = String.format("139%08d", System.nanoTime() % 100000000L + phones++);
        call("userCtrl/userRegister.do", "phone", phone, "userPassword", "pw", "userPhoneModel", "",
                "code", call("sendMsgCtrl/getUserRegisterCode.do", "phone", phone));
        String id = new JSONObject(call("userCtrl/userPassLogin.do", "phone", phone, "userPassword", "pw")).getString("userId");
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(app);
        prefs.setUserId(id);
        prefs.setUserCode(phone);
        prefs.setUserPhone(phone);
        prefs.setUserName(name);
        prefs.setUserBirthday("1980-02-03");
        return id;
    }

    static JSONArray serverFamily(String userId) throws Exception {
        String result = call("familyCtrl/selFamilyUserByUserId.do", "userId", userId);
        return "HasNoFamily".equals(result) ? new JSONArray() : new JSONArray(result);
    }

    private static void drag(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200 + dx, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200 + dx, 10, 0));
    }

    @Test
    public void addMemberFromMineTabWithEveryField() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.relayout_mine).performClick();
        TestSupport.idleFor(100);
        main.findViewById(R.id.relayout_add_member).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AddMemberActivity.class.getName(), next.getComponent().getClassName());

        AddMemberActivity add = Robolectric.buildActivity(AddMemberActivity.class, next).setup().get();
        ((EditText) add.findViewById(R.id.et_member_name)).setText("李小明");
        add.findViewById(R.id.rbtn_women).performClick();
        add.findViewById(R.id.rbtn_O).performClick();
        add.findViewById(R.id.tv_birthday).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.np_year)).setValue(2010);
        ((NumberPicker) picker.findViewById(R.id.np_month)).setValue(5);
        ((NumberPicker) picker.findViewById(R.id.np_day)).setValue(6);
        picker.findViewById(R.id.tv_date_picker_ok).performClick();
        add.findViewById(R.id.relayout_height_small).performClick();
        Dialog ruler = ShadowDialog.getLatestDialog();
        drag(ruler.findViewById(R.id.ruler_height), -100);
        ruler.findViewById(R.id.tv_btn_ok).performClick();
        add.findViewById(R.id.relayout_weight_small).performClick();
        ruler = ShadowDialog.getLatestDialog();
        drag(ruler.findViewById(R.id.ruler_height), 50);
        ruler.findViewById(R.id.tv_btn_ok).performClick();
        assertEquals("2010-05-06", ((TextView) add.findViewById(R.id.tv_birthday)).getText().toString());
        System.out.println("HEIGHT " + ((TextView) add.findViewById(R.id.tv_height)).getText() + " WEIGHT " + ((TextView) add.findViewById(R.id.tv_weight)).getText());

        // the avatar: gallery, then the crop screen
        add.findViewById(R.id.iv_head_portrait).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_album).performClick();
        Intent gallery = shadowOf(add).getNextStartedActivityForResult().intent;
        File png = new File(app.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent crop = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        add.findViewById(R.id.tv_ok).performClick();
        TestSupport.waitFor(add::isFinishing);
        JSONArray family = serverFamily(userId);
        System.out.println("FAMILY " + family);
        assertEquals(1, family.length());
    }
}
