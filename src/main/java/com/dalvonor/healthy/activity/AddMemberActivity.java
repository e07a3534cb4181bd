/*
 * Screen for adding a family member. It collects a name, sex, blood type, birthday, height, weight
 * and a cropped portrait, then posts them as a multipart form to familyCtrl/addFamilyApp.do. The
 * date picker and the height and weight dialogs write their choices into text views, and tapping
 * tv_ok reads those views back into the fam* fields before uploading. The portrait comes from
 * ImagePicker, which needs this activity to forward its permission and activity results, and
 * imgFile is set when cropping finishes. Network callbacks and the popup's dismiss post messages
 * to MyHandler, which closes the loading dialog, reports the result and finishes with RESULT_OK on
 * success. When the activity is started with aim "addSelf", the form is prefilled from the stored
 * user profile and a portrait becomes optional.
 */
package com.dalvonor.healthy.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.example.newmonitor.utils.RegularUtils;
import com.dalvonor.healthy.R;
import com.dalvonor.healthy.db.FamilyDao;
import com.dalvonor.healthy.entity.Family;
import com.dalvonor.healthy.hipermission.HiPermission;
import com.dalvonor.healthy.hipermission.PermissionCallback;
import com.dalvonor.healthy.hipermission.PermissionItem;
import com.dalvonor.healthy.https.GeneralHttpCallBack;
import com.dalvonor.healthy.https.GeneralHttpConnector;
import com.dalvonor.healthy.utils.BroadcastUtil;
import com.dalvonor.healthy.utils.MyDateUtils;
import com.dalvonor.healthy.utils.MyHandlerUtils;
import com.dalvonor.healthy.utils.MyToaskUtils;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;
import com.dalvonor.healthy.utils.SomeUtil;
import com.dalvonor.healthy.views.CustomDatePicker;
import com.dalvonor.healthy.views.CustomRoundView;
import com.dalvonor.healthy.views.MySomeDialog;
import com.linchaolong.android.imagepicker.ImagePicker;
import com.linchaolong.android.imagepicker.cropper.CropImage;
import com.linchaolong.android.imagepicker.cropper.CropImageView;
import com.zkk.view.rulerview.RulerView;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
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
 * 添加家庭成员
 * 注意，使用相册选择照片、剪切裁减刷新ImageView时，请使用Glide
 */

public class AddMemberActivity extends AppCompatActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private Context mContext;
    private ImageView iv_back;
    private TextView tv_birthday;
    private TextView tv_height;
    private TextView tv_weight;
    private TextView tv_ok;
    private CustomRoundView iv_head_portrait;
    private EditText et_member_name;
    private ImagePicker imagePicker;
    private Bitmap bitmapPortrait;
    /**
     * Set only when a crop completes. Null means no portrait was chosen, which tv_ok rejects
     * unless isAddUserSelf is true.
     */
    private File imgFile=null;
    private PopupWindow popupWindow;
    private SharedPreferencesUtils preferencesUtils;
    /**
     * Hold the last values confirmed in the height and weight dialogs. The upload reads the text
     * views instead of these fields.
     */
    private String height="";
    private String weight="";
    private String famName;
    private String famWeight;
    private String famHeight;
    private String famBirthday;
    /**
     * When non-empty, this is appended after "f" in imgName.
     */
    private String famId="";
    private String uploadResult="";
    /**
     * Used as-is if the user never changes the sex or blood-type radio groups.
     */
    private String famSex="man";
    private String famBloodType="A";
    private MyHandler myHandler;
    private AlertDialog loadingDialog;
    private String imgName;
    private CustomDatePicker customDatePicker1;
    private String userId="";
    /**
     * Set in doUpload: 1 when the local family query returns nothing, otherwise 0.
     */
    private int famIsCheck;
    private RelativeLayout relayout_height_small;
    private RelativeLayout relayout_weight_small;
    private RadioGroup radiogroup_sex;
    private RadioGroup radiogroup_famBloodType;
    /**
     * True when started with aim "addSelf". It makes the portrait optional and lets the stored
     * user icon path be sent instead of a file.
     */
    private boolean isAddUserSelf=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member_files);
        mContext=this;
        // The Handler is built here on the main thread, so messages posted from network callbacks
        // or the dismiss thread are handled on the UI thread.
        myHandler=new MyHandler();
        preferencesUtils=new SharedPreferencesUtils(mContext);
        userId = preferencesUtils.getUserId();
        getSupportActionBar().hide();  //获取到工具栏控件后，将其隐藏
        // initView must run before initDatePicker and updateView, because both write into
        // tv_birthday and et_member_name.
        initView();
        // An empty birthday shows today's date. updateView may rebuild the picker afterwards with
        // the stored birthday.
        initDatePicker("");
        updateView();
        imagePicker=new ImagePicker();
        imagePicker.setTitle(getString(R.string.set_head_portrait));
        // Cropping is enabled so that the chosen image arrives through onCropImage in takePhoto
        // and takeGalley.
        imagePicker.setCropImage(true);
    }

    /**
     * Reads the "aim" extra. With "addSelf", it rebuilds the date picker from the stored birthday,
     * fills the name, moves focus through SomeUtil and loads the stored icon path appended to
     * GeneralHttpConnector.baseURL. Any other non-null value only clears isAddUserSelf, and a
     * missing extra leaves the defaults untouched.
     */
    private void updateView() {
        //判断是否是添加用户本人
        if (getIntent().getStringExtra("aim")!=null){
            if ("addSelf".equals(getIntent().getStringExtra("aim"))){//添加自己的家庭成员
                isAddUserSelf=true;
                initDatePicker(preferencesUtils.getUserBirthday());
                et_member_name.setText(preferencesUtils.getUserName());
                SomeUtil.moveFocus(et_member_name);
                // The stored icon is optional; without one, the view keeps its layout default.
                if (preferencesUtils.getUserIcon()!=null && !preferencesUtils.getUserIcon().isEmpty()){
                    Glide.with(mContext)
                            .load(GeneralHttpConnector.baseURL+preferencesUtils.getUserIcon())
                            .into(iv_head_portrait);
                }
            }else {//添加默认的家庭成员
                isAddUserSelf=false;
            }
        }
    }

    /**
     * Every clickable view uses this activity as its listener, so onClick switches on the view id.
     * The radio groups get their own listener classes.
     */
    public void initView(){
        iv_back=findViewById(R.id.iv_back);
        tv_birthday=findViewById(R.id.tv_birthday);
        tv_height=findViewById(R.id.tv_height);
        tv_weight=findViewById(R.id.tv_weight);
        tv_ok=findViewById(R.id.tv_ok);
        iv_head_portrait=findViewById(R.id.iv_head_portrait);
        et_member_name=findViewById(R.id.et_member_name);
        radiogroup_sex=findViewById(R.id.radiogroup_sex);
        radiogroup_famBloodType=findViewById(R.id.radiogroup_famBloodType);

        relayout_height_small=findViewById(R.id.relayout_height_small);
        relayout_weight_small=findViewById(R.id.relayout_weight_small);
        relayout_height_small.setOnClickListener(this);
        relayout_weight_small.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_birthday.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        iv_head_portrait.setOnClickListener(this);
        radiogroup_sex.setOnCheckedChangeListener(new SexRadioGroupCheckedChangeListener());
        radiogroup_famBloodType.setOnCheckedChangeListener(new BloodTypeRadioGroupCheckedChangeListener());

    }

    /**
     * 初始化时间选择器
     */
    private void initDatePicker(String birthdayStr) {
        // now serves as both the default shown date and the picker's upper bound, so no birthday
        // after the current moment can be chosen. The lower bound is 1900-01-01 00:00.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA) .format(new Date());
        tv_birthday.setText(now.split(" ")[0]);
        //如果设置了生日，则优先显示用户设置的生日
        if (birthdayStr!=null && !birthdayStr.isEmpty()){
            tv_birthday.setText(birthdayStr);
        }
        customDatePicker1 = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                // The picker returns a "yyyy-MM-dd HH:mm" string, and only the date part before
                // the space is kept for display and upload.
                tv_birthday.setText(time.split(" ")[0]);
            }
        }, "1900-01-01 00:00", now);
        // 只选择日期，不显示时分
        customDatePicker1.showSpecificTime(false);
        customDatePicker1.setIsLoop(false);
    }
    /**
     * Shows a bottom-anchored, full-width dialog with a ruler from 40 to 240 in steps of 1, seeded
     * from the current tv_height text. The value reaches tv_height and height only when OK is
     * pressed; cancel or an outside tap discards it.
     */
    public void initHeightDialog(Context context) {
        Dialog dialog = new Dialog(context,R.style.time_dialog);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.layout_height_or_weight_popupwindow,null);
        RulerView ruler_height=view.findViewById(R.id.ruler_height);
        TextView tv_value=view.findViewById(R.id.tv_value);
        // Seeds the preview so it shows the current value before the ruler moves.
        tv_value.setText(tv_height.getText().toString());
        TextView tv_btn_cancle=view.findViewById(R.id.tv_btn_cancle);
        TextView tv_btn_ok=view.findViewById(R.id.tv_btn_ok);

        tv_btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });
        tv_btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭dialog
                if(dialog.isShowing()) {
                    // Both the dismiss and the copy sit inside the isShowing check, so a tap that
                    // arrives after dismissal writes nothing.
                    dialog.dismiss();
                    //设置身高值到TextView中
                    height=tv_value.getText().toString();
                    tv_height.setText(""+height);
                }
            }
        });
        ruler_height.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                // Rounds to a whole number with DecimalFormat's half-even default; for example,
                // 172.6 shows as "173".
                DecimalFormat df = new DecimalFormat("0");
                tv_value.setText(df.format(value));
            }
        });
        // Precondition: tv_height must hold text that parses as a float, or parseFloat throws
        // NumberFormatException before the dialog is shown.
        ruler_height.setValue(Float.parseFloat(tv_height.getText().toString()), 40, 240, 1);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The width is forced to the screen width in pixels so the dialog spans the display, and
        // the gravity set above keeps it at the bottom.
        attributes.width =dm.widthPixels;
        window.setAttributes(attributes);
        dialog.show();
    }
    /**
     * Reuses the height dialog's layout, relabelled for weight with a "kg" unit. Its ruler still
     * has the id ruler_height and runs from 10 to 140 in 0.1 steps.
     */
    public void initWeightDialog(Context context) {
        Dialog dialog = new Dialog(context,R.style.time_dialog);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.layout_height_or_weight_popupwindow,null);
        RulerView ruler_weight=view.findViewById(R.id.ruler_height);
        TextView tv_value=view.findViewById(R.id.tv_value);
        tv_value.setText(tv_weight.getText().toString());
        TextView tv_value_str1=view.findViewById(R.id.tv_value_str1);
        TextView tv_value_str2=view.findViewById(R.id.tv_value_str2);
        tv_value_str1.setText(R.string.human_weight);
        tv_value_str2.setText("kg");
        TextView tv_btn_cancle=view.findViewById(R.id.tv_btn_cancle);
        TextView tv_btn_ok=view.findViewById(R.id.tv_btn_ok);

        tv_btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });
        tv_btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭dialog
                if(dialog.isShowing()) {
                    dialog.dismiss();
                    //设置体重值到TextView中
                    weight=tv_value.getText().toString();
                    tv_weight.setText(""+weight);
                }
            }
        });
        ruler_weight.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                // Shows the raw float text without formatting; for example, 65.5 shows as "65.5".
                tv_value.setText(""+value);

            }
        });
        // As with height, tv_weight must hold a parseable float to seed the ruler.
        ruler_weight.setValue(Float.parseFloat(tv_weight.getText().toString()), 10, 140, 0.1f);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width =dm.widthPixels;
        window.setAttributes(attributes);
        dialog.show();
    }

    /**
     * 拍照popupwindow
     */
    public void showPhotoPopwindow(Context context, View parentView) {
        // Prevents a second popup from stacking on one that is already visible.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        View view = getLayoutInflater().inflate(
                R.layout.popwindow_photograph_menu_layout, null);
        TextView tvPhoho=view.findViewById(R.id.tv_photo);
        TextView tvAlbum=view.findViewById(R.id.tv_album);
        TextView tvCancle=view.findViewById(R.id.tv_cancel);
        TextView tvTozoom=view.findViewById(R.id.tv_to_zoom);
        // The zoom entry in the shared menu layout is hidden on this screen.
        tvTozoom.setVisibility(View.GONE);
        tvPhoho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Runtime permissions apply from API 23 (M), so older devices open the camera
                // directly.
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
                    takePhoto();
                }else{
                    accessPermissionOrOpenCamera(mContext);// 相机动态权限申请

                }
            }
        });
        tvAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                takeGalley();
            }
        });
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The click listeners above read this field only when tapped, after it has been assigned
        // here and shown.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);//获取焦点
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.Popupwindow);// 设置弹出动画风格
        int[] location = new int[2];
        parentView.getLocationOnScreen(location);
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        // This dismiss listener restores the full opacity that the backgroundAlpha(0.5f) call
        // below dims.
        popupWindow.setOnDismissListener(new PopupWindownDismissListener());
        backgroundAlpha(0.5f);// 改变窗口透明度
    }

    /**
     * 改变窗口的透明度
     */
    public void backgroundAlpha(float bgAlpha) {

        // Changes the alpha of the whole activity window: 0.5 while the photo menu is open, and
        // 1.0 once MyHandler handles the dismiss message.
        WindowManager.LayoutParams layoutParams = getWindow()
                .getAttributes();
        layoutParams.alpha = bgAlpha;
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_head_portrait:
                showPhotoPopwindow(mContext, iv_head_portrait);
                break;
            case R.id.relayout_height_small:
                initHeightDialog(mContext);
                break;
            case R.id.relayout_weight_small:
                initWeightDialog(mContext);
                break;
            case R.id.tv_birthday:
                customDatePicker1.show(tv_birthday.getText().toString());
                break;
            case R.id.tv_ok:
                // Snapshots the form into fields that both the upload and the success branch of
                // MyHandler read later.
                famName= et_member_name.getText().toString().trim();
                famBirthday=tv_birthday.getText().toString();
                famHeight=tv_height.getText().toString();
                famWeight=tv_weight.getText().toString();
                // Checks run in this order: a portrait (skipped when adding self), a non-empty
                // trimmed name, then the name must not be found by contains on what
                // RegularUtils.getWordBs() returns. doUpload runs only after all of them pass.
                if (imgFile==null && !isAddUserSelf){
                    MyToaskUtils.showCenterToask(mContext,getString(R.string.please_choose_a_picture_first));
                }else {
                    if (famName!=null && !famName.isEmpty()){
                        if (RegularUtils.getWordBs().contains(famName)){
                            MyToaskUtils.showCenterToask(mContext,getString(R.string.please_enter_your_name));
                        }else {
                            doUpload();
                        }
                    }else{
                        MyToaskUtils.showCenterToask(mContext,getString(R.string.please_enter_your_name_or_nickname));
                    }
                }
                break;
        }
    }

    /**
     * 上传
     */
    public void doUpload(){
        // Shown before the request starts and dismissed by MyHandler message 1, which both the
        // result and error paths send.
        loadingDialog = MySomeDialog.createLoadingDialog(mContext, getString(R.string.uploading_please_wait_a_minute),true,false);
        loadingDialog.show();
        // Queries with an empty filter string. famIsCheck becomes 1 only when the returned list is
        // empty; one or more entries give 0.
        List<Family> familyList=FamilyDao.queryFamily(mContext,"");
        if (familyList.size()>0){
            famIsCheck=0;
        }else {
            famIsCheck=1;
        }
        addFamilyApp(mContext,imgFile,famName,famSex,famBirthday,
                famHeight,famWeight,famBloodType,userId,famIsCheck);

    }
    /**
     * 动态权限申请
     */
    private void accessPermissionOrOpenCamera(Context context) {
        // Requests CAMERA through HiPermission. takePhoto runs from onFinish, and the other
        // callbacks do nothing.
        List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
        permissionItems.add(new PermissionItem(Manifest.permission.CAMERA, context.getString(R.string.camera), R.mipmap.img_permission));
        HiPermission.create(context)
                .permissions(permissionItems)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {

                    }
                    @Override
                    public void onFinish() {
                        takePhoto();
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
     * 拍照
     */
    public void takePhoto(){
        // Crop settings are an oval shape, a square 16:16 ratio and an output requested at 500 by
        // 500, with guidelines hidden.
        imagePicker.startCamera(this, new ImagePicker.Callback() {
            //打开裁剪界面
            @Override public void cropConfig(CropImage.ActivityBuilder builder) {
                builder
                        .setMultiTouchEnabled(true)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setCropShape(CropImageView.CropShape.OVAL)
                        .setRequestedSize(500, 500)//分辨率
                        .setAspectRatio(16, 16)//裁剪框比例
                ;
            }
            @Override public void onPickImage(Uri imageUri) {
            }
            @Override public void onCropImage(Uri imageUri) {
                // Glide loads the cropped Uri into the round view, as the class note requires for
                // refreshing the portrait.
                Glide.with(mContext).load(imageUri).into(iv_head_portrait);
                try {
                    // imgFile is assigned only here, by converting the Uri string to a
                    // java.net.URI. A URISyntaxException is printed and leaves imgFile as it was.
                    imgFile=new File(new URI(imageUri.toString()));
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults) {

            }
        });
    }
    /**
     * 相册
     */
    public void takeGalley(){
        // Uses the same crop setup and result handling as takePhoto, but picks the source image
        // from the gallery.
        imagePicker.startGallery(this, new ImagePicker.Callback() {
            //打开裁剪界面
            @Override public void cropConfig(CropImage.ActivityBuilder builder) {
                builder
                        .setMultiTouchEnabled(true)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setCropShape(CropImageView.CropShape.OVAL)
                        .setRequestedSize(500, 500)//分辨率
                        .setAspectRatio(16, 16)//裁剪框比例
                ;
            }
            @Override public void onPickImage(Uri imageUri) {
            }
            @Override public void onCropImage(Uri imageUri) {
                Glide.with(mContext).load(imageUri).into(iv_head_portrait);
                try {
                    imgFile=new File(new URI(imageUri.toString()));
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults) {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so that ImagePicker can continue the permission request it started.
        imagePicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are forwarded, so a cancelled camera, gallery or crop leaves
        // imgFile and the portrait as they were.
        if (resultCode == Activity.RESULT_OK) {
            imagePicker.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * 添加家庭成员
     */
    public void addFamilyApp(Context context, File file, String famName, String famSex, String famBirthday, String famHeight, String famWeight,
                             String famBloodType,String userId,int famIsCheck) {
        // Builds the upload name from a yyyyMMddHHmmss timestamp, then "U", the user id and "f",
        // plus famId when it is set. For example, with userId "7" and no famId, the name is the
        // timestamp followed by "U7f".
        if (famId!=null && !famId.isEmpty()){
            imgName=MyDateUtils.getDateTimeNow("yyyyMMddHHmmss")+"U"+userId+"f"+famId;
        }else {
            imgName=MyDateUtils.getDateTimeNow("yyyyMMddHHmmss")+"U"+userId+"f";
        }
        MediaType mediaType;
        // Only a .jpg or .JPG path gets image/jpg and a .jpg suffix. Anything else, including a
        // null file, falls to image/png; for example, a cropped .png uploads as the timestamp
        // followed by "U7f.png".
        if (file!=null && (file.getAbsolutePath().endsWith(".jpg") || file.getAbsolutePath().endsWith(".JPG"))){
            mediaType=MediaType.parse("image/jpg");//定义头像类型

            imgName+=".jpg";
        }else {
            mediaType=MediaType.parse("image/png");//定义头像类型
            imgName+=".png";
        }
        // Every text field is sent as a plain form part, and famCreateTime uses whatever format
        // getDateTimeNow(null) produces.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)

                .addFormDataPart("famName", famName)
                .addFormDataPart("famSex", famSex)
                .addFormDataPart("famBirthday", famBirthday)
                .addFormDataPart("famHeight", famHeight)
                .addFormDataPart("famWeight", famWeight)
                .addFormDataPart("famBloodType", famBloodType)
                .addFormDataPart("userId", userId)
                .addFormDataPart("famIsCheck", String.valueOf(famIsCheck))
                .addFormDataPart("famCreateTime", MyDateUtils.getDateTimeNow(null));
        // Tests the imgFile field rather than the file parameter; doUpload passes imgFile, so the
        // two agree. In the else branch, the tv_ok checks guarantee the file is non-null, because
        // reaching doUpload without a portrait requires isAddUserSelf.
        if (isAddUserSelf && imgFile==null){//如果是添加本人成员，而且没有选择图片资源，则使用用户的头像为家人的头像
            builder.addFormDataPart("famIcon",preferencesUtils.getUserIcon());
        }else {
            builder.addFormDataPart("upload",imgName, RequestBody.create(mediaType, file));
        }
        RequestBody requestBody = builder.build();

        // The path is relative to GeneralHttpConnector's base URL. Each callback hands off to
        // myHandler: message 2 carries the server's "result" string, and message 3 carries an
        // error text to show.
        GeneralHttpConnector.sendGeneralRequestBody(context, "familyCtrl/addFamilyApp.do", requestBody, new GeneralHttpCallBack() {
            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException when "result" is missing, and the catch then
                    // reports it through message 3.
                    uploadResult=jsonObject.getString("result");
                    MyHandlerUtils.handSendStringMsg(myHandler,2,uploadResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyHandlerUtils.handSendStringMsg(myHandler,3,getString(R.string.upload_wrong)+e.getMessage());
                }
            }

            @Override
            public void onFaile(int reason) {
                Log.e("main", "上传结果onFaile: "+reason);
                // reason is appended to the localized failure text shown by message 3.
                MyHandlerUtils.handSendStringMsg(myHandler,3,getString(R.string.upload_failure)+reason);
            }

            @Override
            public void onError(String error) {
                Log.e("main", "onError: "+error);
                MyHandlerUtils.handSendStringMsg(myHandler,3,getString(R.string.upload_error)+error);
            }

            @Override
            public void onComplete() { }
        });
    }

    /**
     * popupwindow消失的时候
     */
    class PopupWindownDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            // Posts the HandChangeBackgroudAlpha message with 1.0f from a separate thread, and
            // MyHandler applies it on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MyHandlerUtils.handSendObjectMsg(myHandler,HandChangeBackgroudAlpha, 1.0f);
                }
            }).start();
        }
    }

    /**
     * 处理上传结果及背景透明度变化
     */

    private final int HandChangeBackgroudAlpha=5;
    /**
     * Message codes: 1 closes the loading dialog, 2 handles the server result string, 3 dismisses
     * the loading dialog and shows obj as a toast, and HandChangeBackgroudAlpha (5) sets the
     * window alpha from a Float obj.
     */
    class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    if (loadingDialog!=null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    break;
                case 2://上传结果
                    // The loading dialog is closed through message 1 whatever the result is. Only
                    // "AddSuccess" triggers the broadcast, toast and finish; any other string
                    // leaves the form open without a message.
                    MyHandlerUtils.handSendStringMsg(myHandler,1,"");
                    if ("AddSuccess".equals(msg.obj.toString())){
                        // Announces the successful addition to receivers registered for this
                        // action string.
                        BroadcastUtil.sendBrocast(mContext, "com.dalvonor.healthy.AddFamilySuccessBroadcast");
                        MyToaskUtils.showTopToask(mContext,getString(R.string.upload_success));
                        new Family(userId,famId,famName,famSex,famBirthday,"upload/"+imgName,famHeight,famWeight,famBloodType,famIsCheck,MyDateUtils.getDateTimeNow("yyyyMMddHHmmss"));
                        //设置返回结果
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                    break;
                case 3://显示上传结果
                    MyHandlerUtils.handSendStringMsg(myHandler,1,"");
                    MyToaskUtils.showTopToask(mContext,msg.obj.toString());
                    break;
                case HandChangeBackgroudAlpha://改变背景透明度
                    // obj must be a Float, which is what the dismiss listener sends.
                    backgroundAlpha((Float) msg.obj);
                    break;
            }
        }
    }

    //性别选择radioGroup选中事件--
    class SexRadioGroupCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // Maps the radio ids to the strings sent as famSex; any other id keeps the previous
            // value.
            switch (checkedId) {
                case R.id.rbtn_men:
                    famSex="man";
                    break;
                case R.id.rbtn_women:
                    famSex="women";
                    break;
            }
        }
    }
    //血型选择radioGroup选中事件--
    class BloodTypeRadioGroupCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // Maps the radio ids to the strings sent as famBloodType; the field stays "A" until a
            // button changes it.
            switch (checkedId) {
                case R.id.rbtn_A:
                    famBloodType="A";
                    break;
                case R.id.rbtn_B:
                    famBloodType="B";
                    break;
                case R.id.rbtn_AB:
                    famBloodType="AB";
                    break;
                case R.id.rbtn_O:
                    famBloodType="O";
                    break;
            }
        }
    }
}
