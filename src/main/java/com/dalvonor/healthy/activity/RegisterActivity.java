/*
 * Runs a sign-up screen where a user enters a phone number or email, asks the server for a
 * verification code, then submits that code with a matching password pair and a device string.
 * Clicks go through onClick: the code label checks the account, starts a countdown on a Timer that
 * re-arms itself each tick, and sends the code request. The register button checks the input,
 * shows a loading dialog and posts the registration form. Network callbacks hand their results to
 * MyHandler through MyHandlerUtils.handSendStringMsg with codes 1, 2 or 3, and MyHandler shows
 * toasts, closes the dialog and, on success, returns the account and password to the caller. The
 * click handler, the ticking task and cancelSecondTimer all share nowTimeNumber and timer.
 */
package com.dalvonor.healthy.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.hipermission.HiPermission;
import com.dalvonor.healthy.hipermission.PermissionCallback;
import com.dalvonor.healthy.hipermission.PermissionItem;
import com.dalvonor.healthy.https.GeneralHttpCallBack;
import com.dalvonor.healthy.https.GeneralHttpConnector;
import com.dalvonor.healthy.utils.MyDateUtils;
import com.dalvonor.healthy.utils.MyHandlerUtils;
import com.dalvonor.healthy.utils.MyTextUtils;
import com.dalvonor.healthy.utils.MyToaskUtils;
import com.dalvonor.healthy.utils.PhoneUtils;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;
import com.dalvonor.healthy.utils.SomeUtil;
import com.dalvonor.healthy.views.MySomeDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private Context mContext;

    private ImageView iv_back;
    private EditText et_phone_email, et_checkcode, et_password1, et_password2;
    private TextView tv_get_checkcode, tv_user_protocol;
    private Button btn_register;

    private Timer timer;
    /**
     * Countdown length in ticks. The first tick comes at once and later ones come a second apart,
     * so with 60 the label shows 59 down to 1 before the button resets.
     */
    private final int startTimeNumber = 60;
    /**
     * Ticks left in the current countdown; a tick only re-arms while this is above 1, and
     * cancelSecondTimer zeroes it.
     */
    private int nowTimeNumber = 0;
    /**
     * Delay before the next tick. It is 0 so the first tick runs immediately, and that first tick
     * sets it to 1000 for every later one.
     */
    private int intervalMillisecond = 0;
    private final int HandChangeCheckCodeText = 1;
    /**
     * checkCode keeps the last numeric code from the server and is cleared when a non-numeric
     * result arrives; registerResult holds the last register status string.
     */
    private String checkCodeResult = "", checkCode = "", registerResult = "";

    private AlertDialog loadingDialog;

    private SharedPreferencesUtils preferencesUtils;
    /**
     * Created in onCreate on the main thread, so the no-argument Handler constructor binds it to
     * the UI looper, and messages from network callbacks are handled where views may be changed.
     */
    private MyHandler myHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mContext = this;
        myHandler = new MyHandler();
        preferencesUtils = new SharedPreferencesUtils(mContext);
        getSupportActionBar().hide();

        initView();

        requestPhoneStatePermission(mContext);
    }

    private void requestPhoneStatePermission(Context mContext) {
        List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
        PermissionItem permissionItem = new PermissionItem(
                Manifest.permission.READ_PHONE_STATE,
                getString(R.string.phone_state),
                R.mipmap.img_permission);
        permissionItems.add(permissionItem);
        try {
            // Only READ_PHONE_STATE is requested. Every callback below is empty, so the screen
            // carries on whatever the user chooses, and an exception from the request is only
            // logged.
            HiPermission.create(mContext)
                    .permissions(permissionItems)
                    .checkMutiPermission(new PermissionCallback() {
                        @Override
                        public void onClose() {
                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onDeny(String permission, int position) {

                        }

                        @Override
                        public void onGuarantee(String permission, int position) {

                        }
                    });
        } catch (Exception e) {
            Log.e("main", "requestPhoneStatePermission: " + e.getMessage());
        }
    }

    public void initView() {
        iv_back = findViewById(R.id.iv_back);
        et_phone_email = findViewById(R.id.et_phone_email);
        et_checkcode = findViewById(R.id.et_checkcode);
        et_password1 = findViewById(R.id.et_password1);
        et_password2 = findViewById(R.id.et_password2);
        tv_get_checkcode = findViewById(R.id.tv_get_checkcode);
        tv_user_protocol = findViewById(R.id.tv_user_protocol);
        btn_register = findViewById(R.id.btn_register);

        iv_back.setOnClickListener(this);
        tv_get_checkcode.setOnClickListener(this);
        tv_user_protocol.setOnClickListener(this);
        btn_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_get_checkcode:
                // Before a code is requested, the account must be non-empty and must match the
                // phone or the email format; judgeInputText opens with the same two checks.
                if (et_phone_email.getText().toString().trim().isEmpty()) {
                    MyToaskUtils.showCenterToask(mContext, getString(R.string.please_input_your_phone_number_or_email_first));
                } else if (!MyTextUtils.isPhoneNumber(et_phone_email.getText().toString().trim()) && !MyTextUtils.isEmail(et_phone_email.getText().toString().trim())) {
                    MyToaskUtils.showCenterToask(mContext, getString(R.string.phone_or_email_input_error_please_check));
                } else {
                    // A running countdown has made the label unclickable, so repeated taps start
                    // no second timer or request until cancelSecondTimer makes it clickable again.
                    if (tv_get_checkcode.isClickable()) {
                        nowTimeNumber = startTimeNumber;
                        tv_get_checkcode.setClickable(false);
                        et_checkcode.requestFocus();

                        // Each countdown gets a new Timer because cancelSecondTimer cancels the
                        // old one, and a cancelled java.util.Timer rejects new tasks. Zeroing the
                        // interval makes the first tick run at once.
                        timer = new Timer();
                        intervalMillisecond = 0;
                        startGetCheckCodeTimer();

                        // The request goes out beside the countdown, so the countdown runs whether
                        // or not the request succeeds; a failure only produces a toast.
                        getUserRegisterCode(mContext, et_phone_email.getText().toString().trim());
                    }
                }
                break;
            case R.id.tv_user_protocol:
                Intent intent = new Intent(mContext, UseTermsActivity.class);
                intent.putExtra("title", getString(R.string.user_protocol));
                startActivity(intent);
                break;
            case R.id.btn_register:
                // Stopping the countdown first resets the code label to clickable, even when the
                // validation below then fails.
                cancelSecondTimer();
                if (judgeInputText()) {
                    loadingDialog = MySomeDialog.createLoadingDialog(mContext, getString(R.string.register_please_wait), true, false);
                    loadingDialog.show();
                    // The device string joins brand and model, then a dash, then the IMEI, so
                    // brand "A" and model "B1" give "AB1-" followed by the IMEI. The password is
                    // trimmed here, the same as in judgeInputText's comparison.
                    userRegister(mContext, et_phone_email.getText().toString().trim(), et_password1.getText().toString().trim(), et_checkcode.getText().toString().trim(), PhoneUtils.getDeviceBrand() + PhoneUtils.getSystemModel() + "-" + PhoneUtils.getIMEI(mContext));
                }

                break;
        }
    }

    /**
     * The checks run in order and stop at the first failure, each with its own toast: account
     * present, account is a phone number or email, first password present, second password
     * present, and both passwords equal after trimming.
     */
    public boolean judgeInputText() {
        if (et_phone_email.getText().toString().trim().isEmpty()) {
            MyToaskUtils.showCenterToask(mContext, getString(R.string.please_input_your_phone_number_or_email_first));
            return false;
        } else if (!MyTextUtils.isPhoneNumber(et_phone_email.getText().toString().trim()) && !MyTextUtils.isEmail(et_phone_email.getText().toString().trim())) {
            MyToaskUtils.showCenterToask(mContext, getString(R.string.phone_or_email_input_error_please_check));
            return false;
        } else if (et_password1.getText().toString().trim().isEmpty()) {
            MyToaskUtils.showCenterToask(mContext, getString(R.string.please_set_your_password));
            return false;
        } else if (et_password2.getText().toString().trim().isEmpty()) {
            MyToaskUtils.showCenterToask(mContext, getString(R.string.please_input_the_password_again));
            return false;
        } else if (!et_password1.getText().toString().trim().equals(et_password2.getText().toString().trim())) {
            MyToaskUtils.showCenterToask(mContext, getString(R.string.two_password_input_is_inconsistent_please_reinput));
            return false;
        }

        return true;
    }

    /**
     * 获取注册验证码
     *
     * @param account    账号
     */
    private void getUserRegisterCode(Context context, String account) {
        String url = "";
        FormBody body = null;
        //email则调用邮箱验证码接口
        if (MyTextUtils.isPhoneNumber(account)) {
            url = "sendMsgCtrl/getUserRegisterCode.do";
            body = new FormBody.Builder().add("phone", account).build();
        } else {
            url = "sendMsgCtrl/getEmailMessageCode.do";
            body = new FormBody.Builder().add("userEmail", account).build();
        }

        GeneralHttpConnector.sendGeneralRequestBody(context, url, body, new GeneralHttpCallBack() {
            @Override
            public void onFaile(int code) {
                Log.e("main", "onFaile: " + code);
                // Every error path sends code 3. Its handler shows the text as a toast and also
                // sends code 1, which closes the loading dialog if one is showing.
                MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.check_code_obtain_failed) + code);
            }

            @Override
            public void onSuccess(String result) {
                Log.i("main", "onSuccess: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws JSONException when the result key is missing, and that
                    // exception is caught below.
                    checkCodeResult = jsonObject.getString("result");
                    // A numeric result is taken as the code itself. Any other value is passed to
                    // SomeUtil.getStringFromStringXmlByName, the returned text is shown, and it is
                    // reported through addLogApp with the account and the current time.
                    if (MyTextUtils.isNumeric(checkCodeResult))
                        checkCode = checkCodeResult;
                    else {
                        MyHandlerUtils.handSendStringMsg(myHandler, 3, SomeUtil.getStringFromStringXmlByName(mContext, checkCodeResult));
                        GeneralHttpConnector.addLogApp(context, account, account + "----注册验证码获取出错：" + SomeUtil.getStringFromStringXmlByName(mContext, checkCodeResult), MyDateUtils.getDateTimeNow(""));
                        checkCode = "";
                    }

                } catch (JSONException e) {
                    MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.check_code_obtain_wrong) + e.getMessage());
                }
            }

            @Override
            public void onError(String message) {
                MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.check_code_obtain_error) + message);
                GeneralHttpConnector.addLogApp(context, account, account + "----注册验证码获取错误：" + message, MyDateUtils.getDateTimeNow(""));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 注册
     *
     * @param account        账号
     * @param userPassword   密码
     * @param code           验证码
     * @param userPhoneModel 手机型号
     */
    public void userRegister(Context context, String account, String userPassword, String code, String userPhoneModel) {
        Log.i("main", "userRegister:注册传参：account=" + account + ",code=" + code);
        String url = "";
        FormBody body = null;
        // The endpoint and account key follow the same phone-or-email split as
        // getUserRegisterCode; the password, code and device string use the same keys either way.
        if (MyTextUtils.isPhoneNumber(account)) {
            url = "userCtrl/userRegister.do";
            body = new FormBody.Builder().add("phone", account).add("userPassword", userPassword).add("code", code).add("userPhoneModel", userPhoneModel).build();
        } else {
            url = "userCtrl/userRegisterEmail.do";
            body = new FormBody.Builder().add("userEmail", account).add("userPassword", userPassword).add("code", code).add("userPhoneModel", userPhoneModel).build();
        }

        GeneralHttpConnector.sendGeneralRequestBody(context, url, body, new GeneralHttpCallBack() {
            @Override
            public void onFaile(int code) {
                Log.e("main", "注册结果onFaile: " + code);

                MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.register_faile) + code);
            }

            @Override
            public void onSuccess(String result) {
                Log.i("main", "注册结果onSuccess: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    registerResult = jsonObject.getString("result");
                    // The status string is not checked here; it goes to the handler as code 2, and
                    // MyHandler compares it against the known values.
                    MyHandlerUtils.handSendStringMsg(myHandler, 2, registerResult);
                } catch (JSONException e) {
                    MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.register_wrong) + e.getMessage());
                }
            }

            @Override
            public void onError(String message) {
                MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.register_error) + message);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Each call schedules a single task, and that task calls this method again, so the countdown
     * goes on only while nowTimeNumber is above 1 at tick time. From 60, the first tick shows 59
     * at once, each later tick waits 1000 ms, and the tick that finds 1 resets the label, about 59
     * seconds after the click.
     */
    public void startGetCheckCodeTimer() {
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // This runs on the timer thread before the UI work is posted, so every tick
                    // scheduled after the first waits one second.
                    intervalMillisecond = 1000;

                    // The decision and the decrement run on the UI thread, the same thread as the
                    // click handler and cancelSecondTimer, so all of them see nowTimeNumber in
                    // step.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (nowTimeNumber > 1) {
                                nowTimeNumber--;
                                tv_get_checkcode.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
                                tv_get_checkcode.setText(nowTimeNumber + getString(R.string.it_can_be_resent_after_seconds));
                                startGetCheckCodeTimer();
                            } else {
                                cancelSecondTimer();
                            }
                        }
                    });
                }
            }, intervalMillisecond);
        } catch (Resources.NotFoundException e) {
            Log.e("main", "startGetCheckCodeTimer: --" + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops further ticks from touching the views of a finished activity.
        cancelSecondTimer();
        super.onDestroy();
    }

    /**
     * Puts the code label back to its clickable text and color. It is called on a register press,
     * on the last tick and on destroy.
     */
    private void cancelSecondTimer() {
        nowTimeNumber = 0; // a tick already posted then stops instead of scheduling on the cancelled timer
        tv_get_checkcode.setClickable(true);
        tv_get_checkcode.setText(getString(R.string.obtain_check_code));
        tv_get_checkcode.setTextColor(ContextCompat.getColor(mContext, R.color.sky_blue));
        // timer is still null if no code was ever requested, for example when register is pressed
        // first or the screen is closed at once.
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {
                Log.e("main", "cancelSecondTimer: 取消cancel出错" + e.getMessage());
            }
        }
    }

    /**
     * Message codes: 3 carries error text, 2 carries the register status, and 1 only closes the
     * loading dialog. Codes 3 and 2 each send a 1 first, so the dialog is closed whatever the
     * outcome.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    MyHandlerUtils.handSendStringMsg(myHandler, 1, "");
                    MyToaskUtils.showTopToask(mContext, msg.obj.toString());
                    break;
                case 2:
                    MyHandlerUtils.handSendStringMsg(myHandler, 1, "");
                    // Only RegisterSuccess ends the screen: it returns the trimmed account and
                    // first password as the extras account and pwd with RESULT_OK. The three
                    // listed failure codes each get a toast; any other status shows nothing beyond
                    // the dialog being closed.
                    if ("RegisterSuccess".equals(msg.obj.toString())) {
                        MyToaskUtils.showTopToask(mContext, getString(R.string.register_success));

                        Intent intent = new Intent();
                        intent.putExtra("account", et_phone_email.getText().toString().trim());
                        intent.putExtra("pwd", et_password1.getText().toString().trim());
                        setResult(RESULT_OK, intent);

                        finish();
                    } else if ("UserExist".equals(msg.obj.toString())) {
                        MyToaskUtils.showTopToask(mContext, getString(R.string.this_account_has_been_registered));
                    } else if ("CodeError".equals(msg.obj.toString())) {
                        MyToaskUtils.showTopToask(mContext, getString(R.string.check_code_error));
                    } else if ("CodeTimeOut".equals(msg.obj.toString())) {
                        MyToaskUtils.showTopToask(mContext, getString(R.string.check_code_is_out_of_date_please_get_it_again));
                    }
                    break;
                case 1:
                    // The null check covers code-request errors that arrive before register is
                    // ever pressed, when no dialog has been created.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    }
}
