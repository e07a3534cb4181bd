/*
 * Signs a user in either with an account and password or with an account and a one-time check
 * code, picking a phone or an email endpoint from the account's format. onClick validates the
 * fields, shows a loading dialog and sends a form request. Each network callback hands its outcome
 * as a string message to MyHandler, which runs on the thread that built the activity. There, code
 * 2 either maps a known error word to a toast or passes the text to dealwithLoginReslut, which
 * stores the user and opens the main screen. A Timer countdown locks the get-code link for about a
 * minute after each request.
 */
package com.dalvonor.healthy.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.db.SqliteDataHelper;
import com.dalvonor.healthy.entity.UserInfo;
import com.dalvonor.healthy.https.GeneralHttpCallBack;
import com.dalvonor.healthy.https.GeneralHttpConnector;
import com.dalvonor.healthy.utils.MyDateUtils;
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
 * Registers itself as the click listener for every tappable view in initView, so all taps go
 * through the single switch in onClick.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = "main";

    private Context                 mContext;
    private TextView                tv_login_by_password, tv_login_by_checkcode, tv_forget_password, tv_get_checkcode;
    private Button                  btn_login_by_password, btn_login_by_checkcode;
    private ImageView               iv_display_password, iv_back;
    private RelativeLayout          relayout_login_by_password, relayout_login_by_checkcode;
    private EditText                et_account,et_usercode, et_password, et_checkcode;
    private SharedPreferencesUtils  preferencesUtils;
    /**
     * Extra read once in onCreate; only the value "register" changes behaviour, by prefilling the
     * password as well as the account.
     */
    private String from;
    private AlertDialog             loadingDialog;
    /**
     * Created in onCreate, so the no-argument Handler constructor binds it to the main thread's
     * Looper and handleMessage may touch views.
     */
    private MyHandler myHandler;
    /**
     * A fresh Timer is made on each get-code tap because a cancelled java.util.Timer cannot
     * schedule again; it is cancelled when the countdown ends and in onDestroy.
     */
    private Timer timer;
    /**
     * loginAccount is set just before each login request so the handler can pass the account to
     * dealwithLoginReslut when the reply arrives; checkCode keeps the last numeric code the server
     * returned.
     */
    private String                  loginAccount        = "",   //登录的用户名
                                    loginResult         = "",
                                    checkCodeResult     = "",
                                    checkCode           = "";   //验证码

    //以下四个是验证码倒计时
    private final int     startTimeNumber         = 60;   //默认倒计时60秒
    /**
     * Seconds left in the countdown; 0 or 1 means the next tick restores the link.
     */
    private int                                   nowTimeNumber          = 0;    //当前时间
    /**
     * 0 only for the first tick after a tap, so the label changes at once; each tick then sets it
     * to 1000 before rescheduling.
     */
    private int                                   intervalMillisecond    = 0;    //计时器间隔时间，时间就靠这里控制
    /**
     * Handler code whose case shows the remaining seconds and counts down by one.
     */
    private final int     HandChangeCheckCodeText = 4;    //更改验证码倒计时的标识

    /**
     * Matched in onActivityResult to pick up the account from the reset-password screen.
     */
    private final int     GoToResetPwdRequestCode = 1;    //去重置密码页面都识别码

    private boolean       isDisplayPassword       = false;     //默认不显示密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;
        getSupportActionBar().hide();
        myHandler = new MyHandler();

        preferencesUtils = new SharedPreferencesUtils(mContext);
        initView();

        from = getIntent().getStringExtra("from");
        // Coming from registration, the new account fills both tabs' account fields and the
        // password is prefilled too.
        if ("register".equals(from)) {
            // With the user code now non-empty, a later successful login compares the account with
            // the stored phone and email and may clear the database.
            preferencesUtils.setUserCode(getIntent().getStringExtra("account"));
            et_usercode.setText(getIntent().getStringExtra("account"));
            et_account.setText(getIntent().getStringExtra("account"));

            et_password.setText(getIntent().getStringExtra("pwd"));
        } else {
            // Otherwise both account fields start with the last saved user code.
            et_usercode.setText(preferencesUtils.getUserCode());
            et_account.setText(preferencesUtils.getUserCode());
        }
        SomeUtil.moveFocus(et_usercode);
    }


    public void initView(){
        iv_back                         = findViewById(R.id.iv_back);
        iv_display_password              = findViewById(R.id.iv_display_password);
        tv_login_by_password            = findViewById(R.id.tv_login_by_password);
        tv_login_by_checkcode           = findViewById(R.id.tv_login_by_checkcode);
        tv_forget_password              = findViewById(R.id.tv_forget_password);
        tv_get_checkcode                = findViewById(R.id.tv_get_checkcode);
        relayout_login_by_password      = findViewById(R.id.relayout_login_by_password);
        relayout_login_by_checkcode     = findViewById(R.id.relayout_login_by_checkcode);
        et_usercode                     = findViewById(R.id.et_usercode);
        et_password                     = findViewById(R.id.et_password);
        et_account                      = findViewById(R.id.et_account);
        et_checkcode                    = findViewById(R.id.et_checkcode);
        btn_login_by_password           = findViewById(R.id.btn_login_by_password);
        btn_login_by_checkcode          = findViewById(R.id.btn_login_by_checkcode);

        iv_back.setOnClickListener(this);
        iv_display_password.setOnClickListener(this);
        tv_login_by_password.setOnClickListener(this);
        tv_login_by_checkcode.setOnClickListener(this);
        tv_forget_password.setOnClickListener(this);
        tv_get_checkcode.setOnClickListener(this);
        btn_login_by_password.setOnClickListener(this);
        btn_login_by_checkcode.setOnClickListener(this);

        //在这里，设置忘记密码的下划线
        tv_forget_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_display_password:  //显示密码
                changeDisplayPasswordState();
                break;
            case R.id.tv_login_by_password: //密码登录
                // Shows one login form and hides the other; the selected tab's title turns gray
                // and the other black.
                relayout_login_by_password.setVisibility(View.VISIBLE);
                relayout_login_by_checkcode.setVisibility(View.GONE);
                //重新设置字体颜色
                tv_login_by_password.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
                tv_login_by_checkcode.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                SomeUtil.moveFocus(et_usercode);
                break;
            case R.id.tv_login_by_checkcode:    //验证码登录
                relayout_login_by_password.setVisibility(View.GONE);
                relayout_login_by_checkcode.setVisibility(View.VISIBLE);
                //重新设置字体颜色
                tv_login_by_password.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                tv_login_by_checkcode.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
                SomeUtil.moveFocus(et_account);
                break;
            case R.id.tv_forget_password:   //忘记密码
                startActivityForResult(new Intent(this, ReSetPwdActivity.class),GoToResetPwdRequestCode);
                break;
            case R.id.tv_get_checkcode: //获取验证码
                //判断验证码倒计时，如果为可点击的才能进入下一步
                if (et_account.getText().toString().isEmpty()){
                    MyToaskUtils.showCenterToask(mContext,getString(R.string.please_input_your_account_first));
                }else {
                    // Clickability acts as a lock: it is cleared here and set again only when the
                    // countdown ends, so repeated taps start no second timer or request.
                    if (tv_get_checkcode.isClickable()){
                        // Starts from 60 seconds with a zero first delay, so the first tick fires
                        // at once and shows 59.
                        nowTimeNumber = startTimeNumber;
                        tv_get_checkcode.setClickable(false);
                        timer = new Timer();
                        intervalMillisecond = 0;
                        startGetCheckCodeTimer();
                        // The request is sent after the countdown starts, so the link stays locked
                        // whatever the request's outcome.
                        getLoginConfirmCode(mContext,et_account.getText().toString().trim());
                    }
                }
                break;
            case R.id.btn_login_by_password://登录
                if (judgeInputText()){
                    // The dialog stays up until handler code 1 dismisses it, and both the success
                    // code 2 and the failure code 3 post that.
                    loadingDialog = MySomeDialog.createLoadingDialog(mContext,getString(R.string.logging_in_please_wait),true,false);
                    loadingDialog.show();
                    // Fields are trimmed before sending, so leading or trailing spaces never reach
                    // the server.
                    userPassLogin(mContext,et_usercode.getText().toString().trim(),et_password.getText().toString().trim());
                }
                break;
            case R.id.btn_login_by_checkcode://登录
                if (judgeCheckCodeInputText()) {
                    loadingDialog = MySomeDialog.createLoadingDialog(mContext,getString(R.string.logging_in_please_wait),true,false);
                    loadingDialog.show();
                    userCodeLogin(mContext,et_account.getText().toString().trim(),
                            et_checkcode.getText().toString().trim());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 判断验证码输入的是否合法
     * @return
     */
    public boolean judgeCheckCodeInputText(){
        // Checks run in order and stop at the first failure with a toast: account present, account
        // is a phone number or an email, code present.
        if (et_account.getText().toString().isEmpty()){
            MyToaskUtils.showCenterToask(mContext,getString(R.string.please_input_your_account_first));
            return false;
        }else if(!MyTextUtils.isPhoneNumber(et_account.getText().toString().trim())
                &&!MyTextUtils.isEmail(et_account.getText().toString().trim())){
            MyToaskUtils.showCenterToask(mContext,getString(R.string.account_input_is_incorrect_please_check));
            return false;
        }else if (et_checkcode.getText().toString().trim().isEmpty()){
            MyToaskUtils.showCenterToask(mContext,getString(R.string.please_input_check_code));
            return false;
        }
        return true;
    }

    /**
     * 判断输入的内容是否合法
     * @return
     */
    public boolean judgeInputText(){
        // Same order as the code check, for the password tab: account present, phone or email
        // format, password present.
        if (et_usercode.getText().toString().trim().isEmpty()){
            MyToaskUtils.showCenterToask(mContext,getString(R.string.please_input_your_account_first));
            return false;
        }else if(!MyTextUtils.isPhoneNumber(et_usercode.getText().toString().trim())
                &&!MyTextUtils.isEmail(et_usercode.getText().toString().trim())){
           MyToaskUtils.showCenterToask(mContext,getString(R.string.account_input_is_incorrect_please_check));
            return false;
        }else if (et_password.getText().toString().trim().isEmpty()){
            MyToaskUtils.showCenterToask(mContext,getString(R.string.please_input_your_password));
            return false;
        }
        return true;
    }

    /**
     * 用户密码方式登录
     * @param context
     * @param account
     * @param pwd
     */
    public void userPassLogin(Context context, final String account, String pwd){
        // Builds a form for the phone or the email endpoint and sends it; the callbacks only post
        // messages, so all UI work happens later in MyHandler.
        String url = "";
        FormBody requestBodyPost = null;
        // Saved before the call so the handler can reach it when the reply comes, since the reply
        // message carries only the result text.
        loginAccount = account;
        // Any account that is not a phone number goes to the email endpoint; judgeInputText has
        // already required one of the two formats.
        if (MyTextUtils.isPhoneNumber(account)){
            //手机密码登录
            url             = "userCtrl/userPassLogin.do";
            requestBodyPost = new FormBody.Builder()
                    .add("phone", account)
                    .add("userPassword",pwd)
                    .build();

        }else {
            //邮箱密码登录
            url             = "userCtrl/userPassLoginEmail.do";
            requestBodyPost = new FormBody.Builder()
                    .add("userEmail", account)
                    .add("userPassword",pwd)
                    .build();
        }
        GeneralHttpConnector.sendGeneralRequestBody(context, url, requestBodyPost, new GeneralHttpCallBack() {
            @Override
            public void onFaile(int errorCode) {
                // Code 3 shows the text as a toast and dismisses the loading dialog.
                MyHandlerUtils.handSendStringMsg(myHandler,3,getString(R.string.login_failed)+errorCode);
            }
            @Override
            public void onSuccess(String message) {
                //判断返回值
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // getString throws JSONException when the key is missing, so a reply without
                    // "result" lands in the catch block below.
                    loginResult = jsonObject.getString("result");

                    // The raw result goes to code 2, where an error word becomes a toast and
                    // anything else is parsed as the user record.
                    MyHandlerUtils.handSendStringMsg(myHandler,2,loginResult);
                } catch (JSONException e) {
                    MyHandlerUtils.handSendStringMsg(myHandler,3,getString(R.string.login_wong)+e.getMessage());
                    // Logs the parse error together with the raw response for the account that
                    // tried to sign in.
                    GeneralHttpConnector.addLogApp(context, account,"密码登录出错："+e.getMessage()
                            +"----返回=="+message, MyDateUtils.getDateTimeNow(""));
                }
            }
            @Override
            public void onError(String message) {
                MyHandlerUtils.handSendStringMsg(myHandler,3,getString(R.string.login_error)+message);
                GeneralHttpConnector.addLogApp(context, account,"密码登录错误："+message, MyDateUtils.getDateTimeNow(""));
            }
            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 用户验证码方法登录
     * @param context
     * @param account
     * @param code
     */
    public void userCodeLogin(Context context, final String account, String code){
        // Same flow as userPassLogin but sends the check code in place of the password, to the
        // code-login endpoints.
        String url = "";
        FormBody requestBodyPost = null;
        loginAccount = account;
        // The phone number or email decides both the endpoint and the form field name, phone
        // versus userEmail.
        if (MyTextUtils.isPhoneNumber(account)){
            //手机验证码登录
            url             = "userCtrl/userCodeLogin.do";
            requestBodyPost = new FormBody.Builder()
                    .add("phone", account)
                    .add("code",code)
                    .build();
        }else {
            //邮箱验证码登录
            url             = "userCtrl/userCodeLoginEmail.do";
            requestBodyPost = new FormBody.Builder()
                    .add("userEmail", account)
                    .add("code",code)
                    .build();
        }

        GeneralHttpConnector.sendGeneralRequestBody(context, url, requestBodyPost, new GeneralHttpCallBack() {
            @Override
            public void onFaile(int errorCode) {
                MyHandlerUtils.handSendStringMsg(myHandler,3,getString(R.string.login_failed)+errorCode);
            }
            @Override
            public void onSuccess(String message) {
                //判断返回值
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    loginResult = jsonObject.getString("result");

                    // As with password login, a result that is not one of the known error words is
                    // treated as the user record.
                    MyHandlerUtils.handSendStringMsg(myHandler,2,loginResult);
                } catch (JSONException e) {
                    MyHandlerUtils.handSendStringMsg(myHandler,3,getString(R.string.login_wong)+e.getMessage());
                    // Unlike the password path, this log entry holds only the exception message,
                    // not the raw response.
                    GeneralHttpConnector.addLogApp(context, account,"验证登录出错:"+e.getMessage(), MyDateUtils.getDateTimeNow(""));
                }
            }
            @Override
            public void onError(String message) {
                Log.e(TAG, "onError: "+message );
                MyHandlerUtils.handSendStringMsg(myHandler,3,getString(R.string.login_error)+message);
                GeneralHttpConnector.addLogApp(context, account,"验证登录错误:"+message, MyDateUtils.getDateTimeNow(""));
            }
            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 获取登录验证码
     * @param context
     * @param account
     */
    public void getLoginConfirmCode(Context context, final String account){
        // Requests a code to be sent to the account; unlike the login calls it sets no
        // loginAccount and no loading dialog is shown.
        String url = "";
        FormBody requestBodyPost = null;
        // A phone number gets the code by the login-confirm endpoint and anything else by the
        // email endpoint.
        if (MyTextUtils.isPhoneNumber(account)){
            //手机号获取验证码
            url             = "sendMsgCtrl/getLoginConfirmCode.do";
            requestBodyPost = new FormBody.Builder()
                    .add("phone", account)
                    .build();
        }else {
            //邮箱获取验证码
            url             = "sendMsgCtrl/getEmailMessageCode.do";
            requestBodyPost = new FormBody.Builder()
                    .add("userEmail", account)
                    .build();
        }

        GeneralHttpConnector.sendGeneralRequestBody(context, url, requestBodyPost, new GeneralHttpCallBack() {
            @Override
            public void onFaile(int errorCode) {
                MyHandlerUtils.handSendStringMsg(myHandler,3,getString(R.string.check_code_obtain_failed)+errorCode);
            }
            @Override
            public void onSuccess(String message) {
                //判断返回值
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    checkCodeResult = jsonObject.getString("result");
                    // A result made only of digits is kept as the code and nothing is shown; any
                    // other result is taken as the name of a string resource and shown as an error
                    // toast.
                    if (MyTextUtils.isNumeric(checkCodeResult)) {
                        checkCode = checkCodeResult;
                    } else {
                        MyHandlerUtils.handSendStringMsg(myHandler,3,SomeUtil.getStringFromStringXmlByName(mContext,checkCodeResult));
                        // Cleared so a code from an earlier request is not kept after a failed
                        // one.
                        checkCode = "";
                    }
                } catch (JSONException e) {
                    MyHandlerUtils.handSendStringMsg(myHandler,3,getString(R.string.check_code_obtain_wrong)+e.getMessage());
                    GeneralHttpConnector.addLogApp(context, account,account+"----登录验证码获取出错："+e.getMessage(), MyDateUtils.getDateTimeNow(""));
                }
            }
            @Override
            public void onError(String message) {
                Log.e(TAG, "onError: "+message );
                MyHandlerUtils.handSendStringMsg(myHandler,3,getString(R.string.check_code_obtain_error)+message);
                GeneralHttpConnector.addLogApp(context, account,account+"----登录验证码获取错误："+message, MyDateUtils.getDateTimeNow(""));
            }
            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 改变密码显示状态
     */
    public void changeDisplayPasswordState(){
        // Flips the flag first, so the branch below applies the new state: visible-password type
        // with the pressed icon, or password type with the normal icon.
        isDisplayPassword = !isDisplayPassword;
        if (isDisplayPassword){
            //显示密码
            iv_display_password.setImageResource(R.mipmap.login_ic_display_pre);
            et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            et_password.setSelection(et_password.getText().length());   //将光标移动到文本尾部
        }else {
            //隐藏密码
            iv_display_password.setImageResource(R.mipmap.login_ic_display_n);
            et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            et_password.setSelection(et_password.getText().length());   //将光标移动到文本尾部
        }
    }

    @Override
    protected void onDestroy() {
        nowTimeNumber = 0; // a tick already posted then stops instead of scheduling on the cancelled timer
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 验证码获取倒计时
     */
    public void startGetCheckCodeTimer(){
        // Schedules a single run; each run reschedules itself while time remains, so the chain of
        // one-shot tasks forms the countdown.
        timer.schedule(new TimerTask() {
            public void run() {
                // Set before the UI step reschedules, so every tick after the first waits one
                // second.
                intervalMillisecond = 1000;
                // TimerTask runs on the Timer's own thread, so label changes and the next
                // scheduling are moved to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Trace: from 60, ticks show 59 down to 1; the tick that finds 1 restores
                        // the link, about 59 seconds after the tap.
                        if (nowTimeNumber>1){
                            nowTimeNumber--;
                            tv_get_checkcode.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
                            tv_get_checkcode.setText(nowTimeNumber+getString(R.string.it_can_be_resent_after_seconds));
                            startGetCheckCodeTimer();
                        }else {
                            // Clickable again, which unlocks the get-code branch in onClick.
                            tv_get_checkcode.setClickable(true);
                            tv_get_checkcode.setText(R.string.obtain_check_code);
                            tv_get_checkcode.setTextColor(ContextCompat.getColor(mContext, R.color.sky_blue));
                            // Stops the Timer's thread; the next tap makes a new Timer.
                            timer.cancel();
                        }
                    }
                });
            }
        }, intervalMillisecond);//多长时间后开始执行
    }

    /**
     * 处理登录结果
     * @param account
     * @param loginReslut
     */
    public void dealwithLoginReslut(String account, String loginReslut){
        // Parses the result text as a UserInfo; a null result means the text was neither a known
        // error word nor a user record, and only a toast follows.
        UserInfo userInfo = SomeUtil.getObj(loginReslut, UserInfo.class);

        if (userInfo!=null){
            //如果当前的账号是空的就直接登录，不需要清空数据库
            if (!preferencesUtils.getUserCode().isEmpty()) {
                //换了账号登录就清空数据库
                if (!account.equals(preferencesUtils.getUserPhone())
                        && !account.equals(preferencesUtils.getUserEmail())) {
                    // A different account wipes the local database before the new user's details
                    // are saved.
                    SqliteDataHelper.getHelper(mContext).cleanDataBase(true);
                }
            }

            preferencesUtils.setLastLoginTime(MyDateUtils.getDateTimeNow(null));
            // The user code is saved as the phone or the email, whichever kind of account was
            // typed, and prefills the fields on the next launch.
            if (MyTextUtils.isPhoneNumber(account)){
                preferencesUtils.setUserCode(userInfo.getPhone());
            }else {
                preferencesUtils.setUserCode(userInfo.getUserEmail());
            }
            preferencesUtils.setUserPhone(userInfo.getPhone());
            //保存到本地
            preferencesUtils.setPassword(userInfo.getUserPassword());
            preferencesUtils.setUserId(String.valueOf(userInfo.getUserId()));
            preferencesUtils.setUserName(userInfo.getUserName());
            preferencesUtils.setUserBirthday(userInfo.getUserBirthday());
            preferencesUtils.setUserEmail(userInfo.getUserEmail());
            preferencesUtils.setUserIcon(userInfo.getUserIcon());
            preferencesUtils.setUserPhoneModel(userInfo.getUserPhoneModel());
            preferencesUtils.setUserCreateTime(userInfo.getUserCreateTime());
        } else {
            MyToaskUtils.showTopToask(mContext, getString(R.string.login_wong) + loginReslut);
            return;
        }

        // Runs only after the user is saved, because the failure branch returns above.
        startActivity(new Intent(mContext, MainActivity.class));//跳转到主界面
        MyToaskUtils.showTopToask(mContext,getString(R.string.login_success));
        // Tells a caller that started this screen for a result that the sign-in worked.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the reset screen fills the fields; other codes fall
        // straight to super.
        if (resultCode==RESULT_OK){
            if (requestCode == GoToResetPwdRequestCode){
                // Relies on the reset screen returning an intent with an "account" extra when it
                // reports RESULT_OK.
                et_usercode.setText(data.getStringExtra("account"));
                et_account.setText(data.getStringExtra("account"));
                SomeUtil.moveFocus(et_usercode);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 内部Handler类用来处理信息
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // 1 dismisses the loading dialog, 2 carries a server result, 3 carries an error text
            // to show, and 4 shows the countdown.
            switch (msg.what) {
                case 1:
                    // Guards against a dialog that was never made or is already gone, since code 1
                    // may be posted more than once.
                    if (loadingDialog!=null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 2:
                    // Posted, not run directly, so the dialog closes after this message's toast or
                    // screen change has been handled.
                    MyHandlerUtils.handSendStringMsg(myHandler,1,"");
                    //密码错误
                    if ("PassError".equals(msg.obj.toString())){
                        MyToaskUtils.showTopToask(mContext,getString(R.string.password_error));
                    }else if("HasNotRegister".equals(msg.obj.toString())){
                        //号码未注册
                        MyToaskUtils.showTopToask(mContext,getString(R.string.the_account_is_not_registered_please_register_first));
                    }else if("CodeError".equals(msg.obj.toString())){
                        //验证码错误
                        MyToaskUtils.showTopToask(mContext,getString(R.string.check_code_error));
                    }else if("CodeTimeOut".equals(msg.obj.toString())){
                        //验证码超时
                        MyToaskUtils.showTopToask(mContext,getString(R.string.check_code_is_out_of_date_please_get_it_again));
                    }else {
                        // Any other text is taken as the user record, paired with the account
                        // saved when the login request was sent.
                        dealwithLoginReslut(loginAccount,msg.obj.toString().trim());
                    }
                    break;
                case 3:
                    // Every failure path also closes the loading dialog through code 1.
                    MyHandlerUtils.handSendStringMsg(myHandler,1,"");
                    MyToaskUtils.showTopToask(mContext,msg.obj.toString());
                    break;
                case HandChangeCheckCodeText:
                    // Shows the current count first and then lowers it.
                    tv_get_checkcode.setText(nowTimeNumber+getString(R.string.it_can_be_resent_after_seconds));
                    nowTimeNumber--;
                    break;
            }
            // Passes the message on to the base Handler after the switch has handled it.
            super.handleMessage(msg);
        }

    }
}
