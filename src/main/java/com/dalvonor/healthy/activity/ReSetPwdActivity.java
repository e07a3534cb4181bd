/*
 * Lets a user reset a forgotten password by phone number or email in two steps: request a
 * verification code, then submit that code with a new password entered twice. onClick validates
 * the account, starts a one-second countdown on a Timer that keeps the code link disabled, and
 * sends form requests whose endpoint and account field depend on whether the account passes the
 * phone-number check. The network callbacks do not touch views; they send string messages to
 * MyHandler. MyHandler shows toasts, closes the loading dialog and, after a successful reset,
 * returns the account to the caller and finishes.
 */
package com.dalvonor.healthy.activity;

import android.content.Context;
import android.content.Intent;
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
import com.dalvonor.healthy.https.GeneralHttpCallBack;
import com.dalvonor.healthy.https.GeneralHttpConnector;
import com.dalvonor.healthy.utils.MyHandlerUtils;
import com.dalvonor.healthy.utils.MyTextUtils;
import com.dalvonor.healthy.utils.MyToaskUtils;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;
import com.dalvonor.healthy.utils.SomeUtil;
import com.dalvonor.healthy.views.MySomeDialog;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the one click listener for the back icon, the code link and the reset
 * button, and dispatches on the view id.
 */
public class ReSetPwdActivity extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;
    private ImageView iv_back;
    private EditText et_phone_email,et_checkcode,et_password1, et_password2;//账号、验证码、密码
    private MyHandler myHandler; //处理一些线程消息
    private TextView tv_get_checkcode; //获取验证码
    private SharedPreferencesUtils preferencesUtils;
    private Button btn_ok; //重置按钮
    private String resetPwdResult = ""; //重置密码结果
    private AlertDialog loadingDialog;
    String checkCodeResult = "", checkCode = "" ;  // 发送短信的时候服务器返回的验证码
    private Timer timer;  //用于倒计时获取验证码
    /**
     * Countdown length in seconds; the first tick already decrements it, so the link reads 59
     * right after a request.
     */
    private final int startTimeNumber = 60;
    /**
     * nowTimeNumber counts down toward 1 and is forced to 0 in onDestroy; intervalMillisecond is
     * the delay for the next schedule: 0 for the first tick so the countdown text appears at once,
     * then 1000.
     */
    private int nowTimeNumber = 0,intervalMillisecond = 0; //间隔的毫秒时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        getSupportActionBar().hide();
        mContext = ReSetPwdActivity.this;
        // Built on the main thread in onCreate, so its messages are handled there and network
        // callbacks can update the UI through it.
        myHandler = new MyHandler();
        preferencesUtils = new SharedPreferencesUtils(mContext);
        initView();
    }

    /**
     * 初始化控件
     */
    public void initView(){
        iv_back = findViewById(R.id.iv_back);
        et_phone_email = findViewById(R.id.et_phone_email);
        et_checkcode = findViewById(R.id.et_checkcode);
        et_password1 = findViewById(R.id.et_password1);
        et_password2 = findViewById(R.id.et_password2);
        tv_get_checkcode = findViewById(R.id.tv_get_checkcode);
        btn_ok = findViewById(R.id.btn_ok);
        iv_back.setOnClickListener(this);
        tv_get_checkcode.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        // Pre-fills the account with the user code kept in preferences.
        et_phone_email.setText(preferencesUtils.getUserCode());
        SomeUtil.moveFocus(et_phone_email);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_get_checkcode:   //重置密码验证码
                if (et_phone_email.getText().toString().trim().isEmpty()){
                    MyToaskUtils.showCenterToask(mContext, getString(R.string.please_input_account));
                }else if (!MyTextUtils.isPhoneNumber(et_phone_email.getText().toString().trim()) && !MyTextUtils.isEmail(et_phone_email.getText().toString().trim())){
                    MyToaskUtils.showCenterToask(mContext, getString(R.string.account_input_is_incorrect_please_check));
                }else if (tv_get_checkcode.isClickable()){
                    nowTimeNumber = startTimeNumber; //开始倒计时
                    tv_get_checkcode.setClickable(false);  // 获取验证码后立刻禁用点击
                    et_checkcode.requestFocus();
                    // A fresh Timer is needed because the previous one is cancelled when its
                    // countdown ends, and a cancelled java.util.Timer rejects new tasks.
                    timer = new Timer();
                    intervalMillisecond = 0;
                    startGetCheckCodeTimer();
                    // The countdown starts before the request, so it runs even if the request
                    // fails; a failure only shows a toast.
                    getResetPassCode(mContext, et_phone_email.getText().toString().trim());
                }
                break;
            case R.id.btn_ok:   //重置密码
                if (judgeInputText()){  // 验证输入的信息
                    // The dialog stays up until MyHandler receives a what-1 message, which both
                    // the result (2) and error (3) branches queue.
                    loadingDialog =  MySomeDialog.createLoadingDialog(mContext,getString(R.string.resetting_the_password),true,false);
                    loadingDialog.show();
                    userResetPass(mContext, et_phone_email.getText().toString().trim(), et_password1.getText().toString().trim(), et_checkcode.getText().toString().trim());
                }
                break;
            default:
                break;
        }
    }

    /*
    * 判断输入的信息是否合法
    * */
    public boolean judgeInputText(){
        // Checks run in a fixed order and stop at the first failure, so only one toast shows:
        // account, format, code, first password, second password, then whether they match.
        if (et_phone_email.getText().toString().trim().isEmpty()){ //手机号和邮箱是否输入
            MyToaskUtils.showCenterToask(mContext, getString(R.string.please_input_account));
            return false; //没有输入手机号和邮箱
        }else {   //判断手机号和邮箱输入格式（包含正确性）
            if (!MyTextUtils.isPhoneNumber(et_phone_email.getText().toString().trim()) && !MyTextUtils.isEmail(et_phone_email.getText().toString().trim())){
                MyToaskUtils.showCenterToask(mContext, getString(R.string.account_input_is_incorrect_please_check));
                return false;
            }
        }
        //判断验证码是否为空
        if (et_checkcode.getText().toString().trim().isEmpty()){
            MyToaskUtils.showCenterToask(mContext, getString(R.string.please_input_check_code));
            return false;
        }
        if (et_password1.getText().toString().trim().isEmpty()){ //判断第一次密码是否输入
            MyToaskUtils.showCenterToask(mContext, getString(R.string.please_set_your_password));
            return false;
        }
        if (et_password2.getText().toString().trim().isEmpty()){ //判断第二次密码是否输入
            MyToaskUtils.showCenterToask(mContext, getString(R.string.please_input_the_password_again));
            return false;
        }
        // Both passwords are compared after trimming, so "abc " and "abc" count as equal, and the
        // trimmed value is what gets sent.
        if (!et_password1.getText().toString().trim().equals(et_password2.getText().toString().trim())){ //输入的两次密码不一致
            MyToaskUtils.showCenterToask(mContext, getString(R.string.two_password_input_is_inconsistent_please_reinput));
            return false;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        nowTimeNumber = 0; // a tick already posted then stops instead of scheduling on the cancelled timer
        // timer is still null if the code link was never used.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 开启定时器，倒计时后才能重新获取验证码
     */
    public void startGetCheckCodeTimer(){
        // Each tick is a one-shot task that, while seconds remain, schedules the next one from the
        // UI thread instead of using a repeating timer. Starting at 60, the immediate first tick
        // shows 59, the tick at about 58 s shows 1, and the tick at about 59 s restores the blue
        // link, makes it clickable and cancels the timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Set inside the task so only the first schedule after a click uses delay 0; every
                // later call waits one second.
                intervalMillisecond = 1000;
                // TimerTask runs on the Timer's background thread, so the view updates and the
                // next schedule are moved to the UI thread.
                ReSetPwdActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (nowTimeNumber > 1){
                            nowTimeNumber--;
                            tv_get_checkcode.setTextColor(ContextCompat.getColor(mContext,R.color.gray_text));
                            tv_get_checkcode.setText(nowTimeNumber + getString(R.string.it_can_be_resent_after_seconds));
                            startGetCheckCodeTimer();
                        }else {
                            tv_get_checkcode.setClickable(true);
                            tv_get_checkcode.setText(getString(R.string.obtain_check_code));
                            tv_get_checkcode.setTextColor(ContextCompat.getColor(mContext,R.color.sky_blue));
                            timer.cancel();
                        }
                    }
                });
            }
        }, intervalMillisecond);
    }



    /**
     * Uses the SMS endpoint with field phone when the account passes the phone check, and the
     * email endpoint with field userEmail otherwise; callers have already checked that it is one
     * of the two.
     */
    private void getResetPassCode(final Context context, final String account) {
        FormBody requestBody;
        String apiUrl = "sendMsgCtrl/getResetPassCode.do";

        if (MyTextUtils.isPhoneNumber(account)){
            requestBody = new FormBody.Builder()
                    .add("phone", account)
                    .build();
        }else{
            apiUrl = "sendMsgCtrl/getEmailMessageCode.do";
            requestBody = new FormBody.Builder()
                    .add("userEmail", account)
                    .build();
        }
        GeneralHttpConnector.sendGeneralRequestBody(context, apiUrl, requestBody, new GeneralHttpCallBack(){
            @Override
            public void onFaile(int code) {
                // Each failure path sends what 3 with a localized prefix plus the HTTP code, the
                // JSON error text or the error string; handling it also closes any loading dialog.
                MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.check_code_obtain_failed)+code);
            }

            @Override
            public void onSuccess(String json) {
                Log.i("main", account+"onSuccess: 重置密码的验证码已获取");
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    checkCodeResult = jsonObject.getString("result");
                    // A numeric result is taken as the code itself; for example 123456 is kept in
                    // checkCode. Any other value is treated as a string-resource name, looked up
                    // and shown as a toast, and checkCode is cleared.
                    if (MyTextUtils.isNumeric(checkCodeResult)){
                        checkCode = checkCodeResult;
                    }else {
                        MyHandlerUtils.handSendStringMsg(myHandler, 3, SomeUtil.getStringFromStringXmlByName(mContext,checkCodeResult));
                        checkCode = "";
                    }
                } catch (JSONException e) {
                    MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.check_code_obtain_wrong)+e.getMessage());
                }
            }
            @Override
            public void onError(String error) {
                MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.check_code_obtain_error)+error);
            }
            @Override
            public void onComplete() {}
        });
    }


    /**
     * 重置密码
     * @param context
     * @param account  账号（手机或邮箱）
     * @param newPwd    新密码
     * @param code  验证码
     */
    public void userResetPass(final Context context, String account, String newPwd, String code){
        FormBody requestBody;
        String apiUrl = "userCtrl/userResetPass.do";

        // Endpoint and account field follow the same phone-or-email split as getResetPassCode; the
        // password and code fields are the same for both.
        if (MyTextUtils.isPhoneNumber(account)){
            requestBody = new FormBody.Builder()
                    .add("phone", account)
                    .add("userPassword", newPwd)
                    .add("code", code)
                    .build();
        }else{
            apiUrl = "userCtrl/userResetPassEmail.do";
            requestBody = new FormBody.Builder()
                    .add("userEmail", account)
                    .add("userPassword", newPwd)
                    .add("code", code)
                    .build();
        }

        GeneralHttpConnector.sendGeneralRequestBody(context, apiUrl, requestBody, new GeneralHttpCallBack(){
            @Override
            public void onFaile(int code) {
                Log.e("main", " 重置密码果onFaile: "+code );
                MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.reset_password_faile)+code);
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    resetPwdResult = jsonObject.getString("result");
                    // The raw result string is forwarded as what 2 and interpreted only in
                    // MyHandler; a response without a result key lands in the catch and becomes
                    // what 3.
                    MyHandlerUtils.handSendStringMsg(myHandler, 2, resetPwdResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.reset_password_wrong)+e.getMessage());
                }
            }
            @Override
            public void onError(String error) {
                Log.e("main", "onError: "+error);
                MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.reset_password_error)+error);
            }
            @Override
            public void onComplete() {}
        });
    }



    /*
     * 处理UI的线程
     * */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes: 3 shows an error toast, 2 interprets a reset result, 1 closes the
            // loading dialog. Both 3 and 2 queue a 1 first, so the dialog closes whichever way the
            // request ends.
            switch (msg.what) {
                case 3:  //显示自定义的Toast信息
                    MyHandlerUtils.handSendStringMsg(myHandler, 1,"");
                    MyToaskUtils.showTopToask(mContext, msg.obj.toString());
                    break;
                case 2:  //处理重置密码结果
                    MyHandlerUtils.handSendStringMsg(myHandler, 1,"");
                    // Only ResetPassSuccess clears the stored password and finishes with
                    // RESULT_OK, passing the trimmed account back under the key account. The three
                    // known error keys show a toast and keep the screen open; any other result
                    // only closes the dialog.
                    if ("ResetPassSuccess".equals(msg.obj.toString())) {
                        MyToaskUtils.showTopToask(mContext, getString(R.string.the_password_has_been_reset));
                        preferencesUtils.setPassword("");
                        Intent intent = new Intent();
                        intent.putExtra("account",et_phone_email.getText().toString().trim());
                        setResult(RESULT_OK, intent);
                        finish();
                    }else if("HasNotRegister".equals(msg.obj.toString())){
                        MyToaskUtils.showTopToask(mContext, getString(R.string.the_account_is_not_registered_please_register_first));
                    }else if("CodeError".equals(msg.obj.toString())){
                        MyToaskUtils.showTopToask(mContext, getString(R.string.check_code_error));
                    }else if("CodeTimeOut".equals(msg.obj.toString())){
                        MyToaskUtils.showTopToask(mContext, getString(R.string.check_code_is_out_of_date_please_get_it_again));
                    }
                    break;
                case 1: //关闭加载进度框
                    // loadingDialog is null until the first reset attempt and may already be
                    // dismissed, hence both checks.
                    if (loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    }

}
