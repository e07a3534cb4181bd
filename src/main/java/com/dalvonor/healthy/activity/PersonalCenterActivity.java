/*
 * Shows the signed-in user's stored profile (name, phone, email, birthday and avatar) and lets the
 * user edit it and send it back to the server. initView fills the views from
 * SharedPreferencesUtils. The birthday comes from a CustomDatePicker, and a new avatar comes from
 * an ImagePicker camera or gallery crop that sets imgFile. On confirm, checkInput validates the
 * fields, then doUploadDatas shows a loading dialog and posts a multipart form to
 * "userCtrl/updUserApp.do". The request callbacks only send numbered messages to MyHandler, which
 * dismisses the dialog and, on "UpdateSuccess", writes the edited values back to preferences and
 * finishes with RESULT_OK.
 */
package com.dalvonor.healthy.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.example.newmonitor.utils.RegularUtils;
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
import com.dalvonor.healthy.views.CustomDatePicker;
import com.dalvonor.healthy.views.CustomRoundView;
import com.dalvonor.healthy.views.MySomeDialog;
import com.linchaolong.android.imagepicker.ImagePicker;
import com.linchaolong.android.imagepicker.cropper.CropImage;
import com.linchaolong.android.imagepicker.cropper.CropImageView;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the shared click listener for the back button, confirm text, avatar and birthday views,
 * and forwards permission results to the image picker.
 */
public class PersonalCenterActivity extends AppCompatActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    private ImageView iv_back;
    private TextView tv_ok;
    private CustomRoundView iv_head_portrait;
    private EditText et_name;
    private TextView et_phone;
    private EditText et_email;
    private TextView tv_birthday;
    private Context mContext;
    private SharedPreferencesUtils preferencesUtils;
    private CustomDatePicker customDatePicker1;//生日
    /**
     * Created in onCreate on the main thread, so its no-argument Handler runs handleMessage there;
     * network callbacks and the popup dismiss thread reach the UI only through it.
     */
    private MyHandler myHandler;
    /**
     * Stays null until a crop finishes. When non-null, the upload sends the image file instead of
     * the old icon path, and the new icon path is saved after success.
     */
    private File imgFile = null;
    private ImagePicker imagePicker;
    private String uploadResult = "";
    private AlertDialog loadingDialog;
    /**
     * Holds either the full remote URL of the stored icon or the local URI of a fresh crop;
     * whichever it holds is what the zoom screen opens.
     */
    private String userIcon = "";
    private PopupWindow popupWindow;
    /**
     * Message code 5, kept apart from the codes 1 to 3 used by the upload flow in MyHandler.
     */
    private final int HandChangeBackgroudAlpha = 5;//用于改变背景透明度
    private final int PhoneType = 0;
    private final int EmailType = 1;
    /**
     * Decides which edited field becomes the new login code after a successful upload.
     */
    private int accountType;
    /**
     * Built during the upload and read again after success, so the saved icon path matches the
     * file name that was sent.
     */
    private String imgName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        mContext = this;
        myHandler = new MyHandler();
        getSupportActionBar().hide();
        preferencesUtils = new SharedPreferencesUtils(mContext);
        //账号与手机号相同则为手机登陆，否则为邮箱登陆
        if (preferencesUtils.getUserCode().equals(preferencesUtils.getUserPhone())) {
            accountType = PhoneType;
        } else {
            accountType = EmailType;//邮箱登陆
        }
        initView();
        initDatePicker();
        // The picker is created here because onActivityResult and onRequestPermissionsResult pass
        // every result to it and would fail if it were still null.
        imagePicker = new ImagePicker();
        imagePicker.setTitle(getString(R.string.set_head_portrait));//Rename title
        imagePicker.setCropImage(true);//Crop image
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled camera, gallery or crop results are not forwarded, so imgFile and the shown
        // avatar keep their previous values.
        if (resultCode == RESULT_OK) {
            imagePicker.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The picker needs these results so it can carry on with the camera or gallery start it
        // requested.
        imagePicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    //初始化界面
    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_ok = findViewById(R.id.tv_ok);
        iv_head_portrait = findViewById(R.id.iv_head_portrait);
        tv_birthday = findViewById(R.id.tv_birthday);
        et_phone = findViewById(R.id.et_phone);
        et_name = findViewById(R.id.et_name);
        et_email = findViewById(R.id.et_email);
        iv_back.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        iv_head_portrait.setOnClickListener(this);
        tv_birthday.setOnClickListener(this);
        et_name.setText(preferencesUtils.getUserName());
        SomeUtil.moveFocus(et_name);
        et_phone.setText(preferencesUtils.getUserPhone());
        et_email.setText(preferencesUtils.getUserEmail());
        // With no stored birthday, today's date is shown in the same yyyy-MM-dd form that the
        // picker callback writes back.
        if (preferencesUtils.getUserBirthday().isEmpty()) {
            tv_birthday.setText(MyDateUtils.getDateTimeNow("yyyy-MM-dd"));
        } else {
            tv_birthday.setText(preferencesUtils.getUserBirthday());
        }
        if (preferencesUtils.getUserIcon().isEmpty()) {
            Glide.with(mContext).load(R.mipmap.touxiang).into(iv_head_portrait);
        } else {
            // The stored icon is a server-relative path such as "upload/<name>", so baseURL is
            // prefixed to load it.
            userIcon = GeneralHttpConnector.baseURL + preferencesUtils.getUserIcon();
            Glide.with(mContext).load(userIcon).into(iv_head_portrait);
        }
    }

    //初始化时间选择器
    private void initDatePicker() {
        String beginTime = "1900-01-01 00:00";//开始时间
        //当前时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        // The current minute is passed as the picker's end bound, in the same "yyyy-MM-dd HH:mm"
        // form as the begin bound.
        String endTime = sdf.format(new Date());//结束时间

        customDatePicker1 = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                // Keeps only the text before the first space. Example: "1990-05-12 00:00" becomes
                // "1990-05-12", the form stored and uploaded as the birthday.
                tv_birthday.setText(time.split(" ")[0]);
            }
        }, beginTime, endTime);
        //不显示时和分
        customDatePicker1.showSpecificTime(false);
        customDatePicker1.setIsLoop(false);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_head_portrait:
                showPhotoPopwindow(mContext, view);
                break;
            case R.id.tv_birthday:
                //-----日期选择-----
                customDatePicker1.show(tv_birthday.getText().toString());
                // The current birthday text gets a zero time appended, so the picker opens on the
                // date already shown.
                customDatePicker1.setSelectedTime(tv_birthday.getText().toString() + " 00:00:00");
                break;
            case R.id.tv_ok:
                // Nothing is sent unless every check passes; a failed check has already shown its
                // own toast.
                boolean isEntry = checkInput(mContext);
                if (isEntry) {
                    doUploadDatas();
                }
                break;
        }
    }

    //检查输入内容
    public boolean checkInput(Context mContext) {
        //昵称检查
        if (et_name.getText().toString().isEmpty()) {
            MyToaskUtils.showTopToask(mContext, getString(R.string.please_enter_your_name_or_nickname));
            return false;
        } else if (RegularUtils.getWordBs().contains(et_name.getText().toString().trim())) {//特殊符号检查
            MyToaskUtils.showTopToask(mContext, getString(R.string.please_enter_your_name));
            return false;
        }
        //电话号码检查
        else if (!et_phone.getText().toString().trim().isEmpty() && !MyTextUtils.isPhoneNumber(et_phone.getText().toString().trim())) {
            MyToaskUtils.showTopToask(mContext, getString(R.string.phone_number_input_error_please_check));
            return false;
        }
        //邮箱检查
        else if (!et_email.getText().toString().trim().isEmpty() && !MyTextUtils.isEmail(et_email.getText().toString().trim())) {
            MyToaskUtils.showTopToask(mContext, getString(R.string.email_input_error_please_check));
            return false;
        }
        return true;
    }


    //上传
    public void doUploadDatas() {
        try {
            // The dialog is shown before the request starts; it is dismissed later by message 1,
            // which MyHandler queues for itself from both the result case and the error case.
            loadingDialog = MySomeDialog.createLoadingDialog(mContext, getString(R.string.uploading_please_wait_a_minute), true, false);
            loadingDialog.show();
            //上传用户资料
            updUserApp(mContext, preferencesUtils.getUserId(), et_name.getText().toString().trim(), et_phone.getText().toString(), et_email.getText().toString().trim(), preferencesUtils.getPassword(),
                    tv_birthday.getText().toString(), preferencesUtils.getUserCreateTime(), PhoneUtils.getDeviceBrand() + PhoneUtils.getSystemModel(), this.imgFile);
        } catch (Exception e) {
            // Exceptions thrown while building or sending the request are only logged here; no
            // message reaches MyHandler.
            Log.e("main", "doUploadDatas: 上传报错：" + e.getMessage());
        }
    }


    //异步上传文件
    public void updUserApp(Context context, String userId, String userName, String phone, String userEmail, String userPassword, String userBirthday, String userCreateTime, String userPhoneModel, File file) {
        // Every profile field goes in as a plain form part; the avatar is added below as either a
        // file part or the old path.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("userId", userId)
                .addFormDataPart("userName", userName)
                .addFormDataPart("phone", phone)
                .addFormDataPart("userEmail", userEmail)
                .addFormDataPart("userPassword", userPassword)
                .addFormDataPart("userBirthday", userBirthday)
                .addFormDataPart("userCreateTime", userCreateTime)
                .addFormDataPart("userPhoneModel", userPhoneModel);
        if (file != null) {//有新头像时上传图片，否则沿用原头像
            MediaType mediaType;
            // The name has the form "<yyyyMMddHHmmss>U<userId>.<ext>". Example: userId "42" with a
            // PNG gives "<timestamp>U42.png".
            imgName = MyDateUtils.getDateTimeNow("yyyyMMddHHmmss") + "U" + userId;
            // Only paths ending in ".jpg" or ".JPG" are sent as JPEG; any other extension, ".jpeg"
            // included, is labelled and named as PNG.
            if (file.getAbsolutePath().endsWith(".jpg") || file.getAbsolutePath().endsWith(".JPG")) {
                mediaType = MediaType.parse("image/jpg");
                imgName += ".jpg";
            } else {
                mediaType = MediaType.parse("image/png");
                imgName += ".png";
            }
            builder.addFormDataPart("upload", imgName, RequestBody.create(mediaType, file));
        } else {
            // Without a new image the stored relative icon path is sent under "userIcon".
            builder.addFormDataPart("userIcon", preferencesUtils.getUserIcon());
        }
        RequestBody requestBody = builder.build();
        // The callbacks do not touch views themselves. They only post messages, code 2 with the
        // server's result string or code 3 with an error text, for MyHandler to act on.
        GeneralHttpConnector.sendGeneralRequestBody(context, "userCtrl/updUserApp.do", requestBody, new GeneralHttpCallBack() {
            @Override
            public void onFaile(int httpCode) {
                MyHandlerUtils.handSendStringMsg(myHandler,3, getString(R.string.upload_failure)+ httpCode);
            }

            @Override
            public void onSuccess(final String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply without a "result" key throws JSONException and takes the code 3
                    // path below.
                    uploadResult = jsonObject.getString("result");
                    MyHandlerUtils.handSendStringMsg(myHandler,2, uploadResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyHandlerUtils.handSendStringMsg(myHandler,3, getString(R.string.upload_wrong)+ e.getMessage());
                }
            }

            @Override
            public void onError(String errorMsg) {
                Log.e("main", "onError: " + errorMsg);
                MyHandlerUtils.handSendStringMsg(myHandler,3, getString(R.string.upload_error)+ errorMsg);
            }

            @Override
            public void onComplete() {

            }
        });
    }


    //------------ 头像方面的 ------------//

    //显示pop头像窗口
    public void showPhotoPopwindow(Context mContext, View view) {
        // A second tap while the menu is open does nothing, so two popups never stack.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        //设置contentView
        View contentView = getLayoutInflater().inflate(R.layout.popwindow_photograph_menu_layout, null);
        TextView tv_photo = contentView.findViewById(R.id.tv_photo);
        TextView tv_album = contentView.findViewById(R.id.tv_album);
        TextView tv_cancel = contentView.findViewById(R.id.tv_cancel);
        TextView tv_ToZoom = contentView.findViewById(R.id.tv_to_zoom);
        //照相
        tv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // 相机拍照
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//小于23 即6.0
                    takePhoto();
                } else {
                    accessPermissionOrOpenCamera(PersonalCenterActivity.this.mContext);
                }
            }
        });
        //相册
        tv_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                takeGalley();
            }
        });
        //查看
        tv_ToZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(PersonalCenterActivity.this.mContext, ZoomImageActivity.class);
                // The value may be a remote URL or a local crop URI, depending on whether a new
                // image was picked in this session.
                intent.putExtra("picUrl", userIcon);
                startActivity(intent);
            }
        });
        //取消
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Together with the background drawable on the next line, focus lets the popup react to
        // the back key and to touches outside it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置动画
        popupWindow.setAnimationStyle(R.style.Popupwindow);//这行代码要写在showAtLocation()方法前面

        int[] location = new int[2];
        // The anchor's on-screen position is read so its vertical coordinate can be passed,
        // negated, as the popup offset.
        view.getLocationOnScreen(location);

        //showAtLocation(View parent, int gravity, int x, int y)
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        // The dismiss listener undoes the dimming set on the next line by restoring alpha 1
        // through MyHandler.
        popupWindow.setOnDismissListener(new PopupWindownDismissListener());//添加Pop窗口关闭事件
        backgroundAlpha(0.5f);//设置屏幕透明度
    }


    //权限判断
    public void accessPermissionOrOpenCamera(Context context) {
        List<PermissionItem> permissonItems = new ArrayList<PermissionItem>();//创建对应的权限申请对象
        permissonItems.add(new PermissionItem(Manifest.permission.CAMERA, context.getString(R.string.camera), R.mipmap.img_permission));//照相权限
        // Only onFinish acts, opening the camera once the camera permission is granted; close,
        // deny and guarantee leave the screen as it is.
        HiPermission.create(context).permissions(permissonItems).checkMutiPermission(new PermissionCallback() {
            @Override
            public void onClose() {

            }

            @Override
            public void onFinish() {
                takePhoto();//照相权限通过
            }

            @Override
            public void onDeny(String permission, int position) {

            }

            @Override
            public void onGuarantee(String permission, int position) {

            }
        });
    }


    /**
     * 设置背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, 0.5 while the menu is open and 1 after
        // it closes. FLAG_DIM_BEHIND is added on every call and not cleared here.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    //长按头像弹出头像菜单
    class MyOnLongClick implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            switch (view.getId()) {
                case R.id.iv_head_portrait://长按头像可以查看
                    showPhotoPopwindow(mContext, view);
                    break;
            }
            // Returning false leaves the long press unconsumed, so other handling of the event can
            // still run.
            return false;
        }
    }


    /**
     * Pop窗口关闭后还原背景透明度
     */
    class PopupWindownDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {//关闭窗口后调用
            //背景透明度还原
            new Thread(new Runnable() {//创建线程
                @Override
                public void run() {//重写run方法
                    MyHandlerUtils.handSendObjectMsg(myHandler, HandChangeBackgroudAlpha, 1f);
                }
            }).start();//开始执行
        }
    }

    //拍照
    public void takePhoto() {
        imagePicker.startCamera(this, new ImagePicker.Callback() {
            //拍照后回调
            @Override
            public void onPickImage(Uri imageUri) {
            }

            //裁剪后回调
            @Override
            public void onCropImage(Uri imageUri) {
                // userIcon is set to the crop's URI so the zoom action shows the new image.
                // File(URI) accepts only file: URIs; on URISyntaxException imgFile keeps its
                // previous value.
                userIcon = imageUri.toString();
                Glide.with(mContext).load(imageUri).into(iv_head_portrait);
                try {
                    imgFile = new File(new URI(imageUri.toString()));
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }

            //自定义裁剪配置
            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                try {
                    // Crops an oval with a 16:16 ratio, which is square, at a requested size of
                    // 500 by 500.
                    builder
                            .setMultiTouchEnabled(true)
                            .setGuidelines(CropImageView.Guidelines.OFF)
                            .setCropShape(CropImageView.CropShape.OVAL)
                            .setRequestedSize(500, 500)
                            .setAspectRatio(16, 16);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //用户拒绝授权回调
            @Override
            public void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults) {
            }
        });
    }


    //打开相册
    public void takeGalley() {
        // Same flow as takePhoto, with the same crop settings, but the source image comes from the
        // gallery.
        imagePicker.startGallery(this, new ImagePicker.Callback() {
            //选取图片后回调
            @Override
            public void onPickImage(Uri imageUri) {
            }

            //Crop image callback 裁剪后回调
            @Override
            public void onCropImage(Uri imageUri) {
                userIcon = imageUri.toString();
                Glide.with(mContext).load(imageUri).into(iv_head_portrait);
                try {
                    imgFile = new File(new URI(imageUri.toString()));
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }

            //自定义裁剪配置
            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                try {
                    builder
                            .setMultiTouchEnabled(true)
                            .setGuidelines(CropImageView.Guidelines.OFF)
                            .setCropShape(CropImageView.CropShape.OVAL)
                            .setRequestedSize(500, 500)
                            .setAspectRatio(16, 16);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //用户拒绝授权回调
            @Override
            public void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults) {
            }
        });
    }


    //处理界面消息
    class MyHandler extends Handler {
        //重写这个方法处理这些消息
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes: 1 dismisses the loading dialog, 2 carries the server's result string, 3
            // carries an error text, and 5 carries the window alpha to apply.
            switch (msg.what) {
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    break;
                case 2:
                    // Every finished upload first queues message 1, so the dialog is closed
                    // whatever the outcome.
                    MyHandlerUtils.handSendStringMsg(myHandler,1, "");
                    // Only the exact string "UpdateSuccess" counts as success; any other result is
                    // shown after the failure text.
                    if ("UpdateSuccess".equals(msg.obj.toString())) {
                        MyToaskUtils.showTopToask(mContext, getString(R.string.upload_success));
                        // The login code follows the login type. Phone accounts take the phone
                        // text as the new code and email accounts take the email text, so the
                        // equality test in onCreate keeps working.
                        if (accountType == PhoneType) {
                            preferencesUtils.setUserCode(et_phone.getText().toString().trim());//手机
                        } else {
                            preferencesUtils.setUserCode(et_email.getText().toString().trim());//邮箱
                        }
                        preferencesUtils.setUserPhone(et_phone.getText().toString().trim());
                        preferencesUtils.setUserName(et_name.getText().toString().trim());
                        preferencesUtils.setUserEmail(et_email.getText().toString().trim());
                        preferencesUtils.setUserBirthday(tv_birthday.getText().toString());
                        // The path is saved only when a new file was sent. "upload/" plus imgName
                        // matches the name sent in the form, and initView prefixes baseURL to it
                        // on the next visit.
                        if (imgFile != null)
                            preferencesUtils.setUserIcon("upload/" + imgName);
                        // RESULT_OK tells the calling screen the profile changed before this
                        // screen closes.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        MyToaskUtils.showTopToask(mContext, getString(R.string.upload_failure)+ msg.obj.toString());
                    }
                    break;
                case 3:
                    MyHandlerUtils.handSendStringMsg(myHandler,1, "");
                    MyToaskUtils.showTopToask(mContext, msg.obj.toString());
                    break;
                case HandChangeBackgroudAlpha:
                    // The object is the Float posted by the dismiss listener, unboxed here to a
                    // float.
                    backgroundAlpha((float) msg.obj);//Pop窗口关闭后还原透明度
                    break;
            }
        }
    }
}
