/*
 * Shows an editing screen for one existing family member that arrives as a serialized Family under
 * the intent key "selectFamily". The form is pre-filled from that record, and the user can change
 * the avatar through a camera or gallery crop, plus name, sex, birthday, height, weight and blood
 * type. Confirming sends a multipart form to the server, and a popup menu can instead send a
 * delete request. Network callbacks report back through MyHandler using message codes: 1 closes
 * the loading dialog, 2 is the update result, 3 is error text, 4 is the delete result and
 * HandChangeBackgroudAlpha restores the dimmed window. On a success code the screen updates the
 * local FamilyDao store, sends a broadcast and finishes.
 */
package com.dalvonor.healthy.activity;

import android.Manifest;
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
import android.widget.Button;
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

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑家人信息
 */
public class UpdateMemberActivity extends AppCompatActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Stays null until a crop callback turns the cropped image's URI into a File. A non-null value
     * means updFamilyApp uploads a new image and the handler later rewrites the local icon path.
     */
    private File imgFile = null;
    private CustomDatePicker customDatePicker1;

    private TextView tv_birthday, tv_height, tv_weight, tv_delete_family;
    private EditText et_member_name;
    private Button btn_ok;
    private ImageView iv_back;
    private RadioGroup radiogroup_sex, radiogroup_famBloodType;
    private RelativeLayout relayout_height_small, relayout_weight_small;
    private CustomRoundView iv_head_portrait;


    /**
     * Hold the "result" string from the last update or delete response. The handler acts on the
     * copy that travels in the message.
     */
    private String uploadResult = "";
    private String deleteResult = "";
    /**
     * Starts as the remote icon URL built in onCreate and is replaced by the local URI after a
     * crop. The "view larger" menu item passes it to ZoomImageActivity, so that screen shows the
     * newest image.
     */
    private String userIcon = "";
    private String famId = "";
    /**
     * These defaults are overwritten from the Family record in initView and then kept current by
     * the radio group listeners. btn_ok does not re-read them.
     */
    private String famSex = "man";
    private String famBloodType = "A";

    private String userId = "";
    /**
     * Filled from the form widgets only when btn_ok is tapped, just before doUpdate. famCreateTime
     * is copied once from the record and sent back unchanged.
     */
    private String famName, famBirthday, famHeight, famWeight, famCreateTime;

    private PopupWindow popupWindow, deletePopWindow;
    private ImagePicker imagePicker;
    private Context mContext;
    private Family family;
    private MyHandler myHandler;
    private Bitmap bitmapPortrait;
    /**
     * Message code for restoring window alpha. It must stay different from the codes 1 to 4 that
     * MyHandler also switches on.
     */
    private final int HandChangeBackgroudAlpha = 5;
    private AlertDialog loadingDialog;
    private SharedPreferencesUtils preferencesUtils;
    /**
     * Built in updFamilyApp and read again in MyHandler case 2. The server-side name and the local
     * "upload/" path therefore match only while no second update runs in between.
     */
    private String imgName;// 上传图片名称

    /**
     * MyHandler is created here on the main thread, so network callbacks that post to it are
     * handled on the UI thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_member_files);

        mContext = this;
        myHandler = new MyHandler();
        preferencesUtils = new SharedPreferencesUtils(mContext);
        userId = preferencesUtils.getUserId();

        // The record must be read before initView, which dereferences it. A missing "selectFamily"
        // extra fails at the next line.
        family = (Family) getIntent().getSerializableExtra("selectFamily");
        userIcon = GeneralHttpConnector.baseURL + family.getFamIcon();

        getSupportActionBar().hide();// 隐藏自带的标题栏
        initView();
        initDatePicker();
        imagePicker = new ImagePicker();
        imagePicker.setTitle(getString(R.string.set_head_portrait));//设置标题
        imagePicker.setCropImage(true);// 设置启用裁剪
    }

    public void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_birthday = findViewById(R.id.tv_birthday);
        tv_height = findViewById(R.id.tv_height);
        tv_weight = findViewById(R.id.tv_weight);
        tv_delete_family = findViewById(R.id.tv_delete_family);// 删除该家庭成员
        iv_head_portrait = findViewById(R.id.iv_head_portrait);
        et_member_name = findViewById(R.id.et_member_name);
        radiogroup_sex = findViewById(R.id.radiogroup_sex);
        radiogroup_famBloodType = findViewById(R.id.radiogroup_famBloodType);
        relayout_height_small = findViewById(R.id.relayout_height_small);
        relayout_weight_small = findViewById(R.id.relayout_weight_small);
        btn_ok = findViewById(R.id.btn_ok);


        iv_head_portrait.setOnClickListener(this);
        relayout_height_small.setOnClickListener(this);
        relayout_weight_small.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_birthday.setOnClickListener(this);
        tv_delete_family.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        radiogroup_sex.setOnCheckedChangeListener(new SexRadioGroupCheckedChangeListener());
        radiogroup_famBloodType.setOnCheckedChangeListener(new BloodTypeRadioGroupCheckedChangeListener());

        // The listeners are registered above before the check() calls below, so a programmatic
        // check can also pass through them and update famSex or famBloodType.
        famId = family.getFamId();
        // An empty icon path shows the bundled placeholder. Otherwise the image is loaded from the
        // server base URL plus the stored relative path.
        if (family.getFamIcon().isEmpty()) {
            Glide.with(mContext).load(R.mipmap.touxiang).into(iv_head_portrait);
        } else {
            Glide.with(mContext).load(GeneralHttpConnector.baseURL + family.getFamIcon()).into(iv_head_portrait);
        }

        et_member_name.setText(family.getFamName());
        SomeUtil.moveFocus(et_member_name);
        famSex = family.getFamSex();
        // Any sex value other than "man" selects the women button.
        if (famSex.equals("man")) {
            radiogroup_sex.check(R.id.rbtn_men);
        } else {
            radiogroup_sex.check(R.id.rbtn_women);
        }

        tv_birthday.setText(family.getFamBirthday());
        tv_height.setText(family.getFamHeight());
        tv_weight.setText(family.getFamWeight());
        famCreateTime = family.getFamCreateTime();
        famBloodType = family.getFamBloodType();
        // Any blood type other than "A", "B" or "O" selects the AB button.
        if (famBloodType.equals("A")) {
            radiogroup_famBloodType.check(R.id.rbtn_A);
        } else if (famBloodType.equals("B")) {
            radiogroup_famBloodType.check(R.id.rbtn_B);
        } else if (famBloodType.equals("O")) {
            radiogroup_famBloodType.check(R.id.rbtn_O);
        } else {
            radiogroup_famBloodType.check(R.id.rbtn_AB);
        }
    }


    /**
     * 初始化时间选择器
     */
    private void initDatePicker() {

        // The picker's range runs from 1900-01-01 00:00 up to the current minute. Both ends use
        // the "yyyy-MM-dd HH:mm" pattern the picker expects.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());// 获取当前日期
        customDatePicker1 = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                // The picker returns "yyyy-MM-dd HH:mm". Splitting on the space keeps only the
                // date part, which is what the birthday label and the upload use.
                tv_birthday.setText(time.split(" ")[0]);
            }
        }, "1900-01-01 00:00", now);
        customDatePicker1.showSpecificTime(false); // 不显示时和分
        customDatePicker1.setIsLoop(false); // 不允许循环滚动

    }


    /**
     * 选择身高
     */
    public void initHeightDialog(Context context) {

        // Opens a bottom sheet with a ruler for height in whole units, from 40 to 240 in steps of
        // 1. The value only reaches tv_height when OK is tapped, so cancelling keeps the old
        // label.
        final Dialog dialog;
        dialog = new Dialog(context, R.style.time_dialog);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.layout_height_or_weight_popupwindow, null);

        RulerView rulerView = view.findViewById(R.id.ruler_height);
        final TextView tv_value = view.findViewById(R.id.tv_value);
        // The dialog starts from the current label text. setValue below parses that same text with
        // parseFloat, so the label must hold a number.
        tv_value.setText(tv_height.getText().toString());

        TextView btnCancel = view.findViewById(R.id.tv_btn_cancle);
        TextView btnOk = view.findViewById(R.id.tv_btn_ok);

        btnCancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });

        btnOk.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                            // The label is updated only while the dialog is still showing, so a
                            // second OK tap after dismissal does nothing.
                            tv_height.setText(tv_value.getText().toString());
                        }
                    }
                });

        rulerView.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                // Pattern "0" rounds to a whole number, for example 170.6 becomes "171".
                DecimalFormat decimalFormat = new DecimalFormat("0");
                tv_value.setText(decimalFormat.format(value));
            }
        });

        // The arguments are the current value, the minimum 40, the maximum 240 and the step 1.
        rulerView.setValue(Float.parseFloat(tv_height.getText().toString()), 40, 240, 1);

        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);// 设置窗口显示在底部
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        // Stretches the dialog to the full screen width. Combined with bottom gravity this makes a
        // bottom sheet.
        p.width = dm.widthPixels;    //宽度为屏幕宽度
        window.setAttributes(p);
        dialog.show();
    }

    /**
     * 选择体重
     */
    public void initWeightDialog(Context context) {

        // Reuses the height layout and its ruler_height ruler for weight. It relabels the caption
        // and unit to "kg" and uses a 0.1 step, so the value keeps one decimal.
        final Dialog dialog;
        dialog = new Dialog(context, R.style.time_dialog);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.layout_height_or_weight_popupwindow, null);

        RulerView rulerView = view.findViewById(R.id.ruler_height);

        final TextView tv_value = view.findViewById(R.id.tv_value);
        tv_value.setText(tv_weight.getText().toString());

        // The height dialog leaves these captions as the layout defines them. Only the weight
        // dialog overwrites them.
        TextView tvValueStr1 = view.findViewById(R.id.tv_value_str1);
        TextView tvValueStr2 = view.findViewById(R.id.tv_value_str2);
        tvValueStr1.setText(this.getString(R.string.human_weight));
        tvValueStr2.setText("kg");

        TextView btnCancel = view.findViewById(R.id.tv_btn_cancle);
        TextView btnOk = view.findViewById(R.id.tv_btn_ok);

        btnCancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });

        btnOk.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                            tv_weight.setText(tv_value.getText().toString());
                        }
                    }
                });

        rulerView.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                // The float is concatenated as-is, so 65.5f shows as "65.5". The upload sends this
                // text unchanged.
                tv_value.setText("" + value);
            }
        });

        // The arguments are the current weight, the minimum 10, the maximum 140 and the step 0.1.
        // As with height, the label must parse as a float.
        rulerView.setValue(Float.parseFloat(tv_weight.getText().toString()), 10, 140, 0.1f);

        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);// 设置窗口显示在底部
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        p.width = dm.widthPixels;    //宽度为屏幕宽度
        window.setAttributes(p);
        dialog.show();
    }

    /**
     * 删除家庭成员窗口
     */
    public void showDeleteFamilyPopwindow(Context context, View view) {

        // The early return stops repeated taps from stacking a second menu while one is open.
        if (deletePopWindow != null && deletePopWindow.isShowing()) {
            return;
        }

        final View menuView = getLayoutInflater().inflate(R.layout.popwindow_delete_family_menu_layout, null);       // 创建可操作的控件实例

        TextView tvDelete = menuView.findViewById(R.id.tv_delete);
        TextView tvCancel = menuView.findViewById(R.id.tv_cancel);

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first fires the dismiss listener, which restores the background alpha
                // before the loading dialog of doDelete appears.
                deletePopWindow.dismiss();
                doDelete();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePopWindow.dismiss();
            }
        });
        // The menu is full width and as tall as its content. Being focusable with a background
        // drawable lets touches outside it close it.
        deletePopWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);        // 创建 PopupWindow 实例

        deletePopWindow.setFocusable(true);
        deletePopWindow.setBackgroundDrawable(new BitmapDrawable());

        deletePopWindow.setAnimationStyle(R.style.Popupwindow);// 动画
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        deletePopWindow.showAtLocation(view, Gravity.LEFT | Gravity.BOTTOM, 0, -location[1]);// 在屏幕左下方显示

        // 窗口关闭后恢复背景透明度
        deletePopWindow.setOnDismissListener(new PopupWindownDismissListener());
        // The window dims to half alpha while the menu is open. PopupWindownDismissListener sets
        // it back to 1.0 when the menu closes.
        backgroundAlpha(0.5f);
    }

    /**
     * 拍照窗口
     */
    public void showPhotoPopwindow(Context context, View view) {

        // Builds the avatar menu the same way as the delete menu. It offers camera, gallery, view
        // larger and cancel, with the same early return and dimming.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        View menuView = getLayoutInflater().inflate(R.layout.popwindow_photograph_menu_layout, null);// 创建可操作的控件实例

        TextView tvPhoto = menuView.findViewById(R.id.tv_photo);
        TextView tvAlbum = menuView.findViewById(R.id.tv_album);
        TextView tvCancel = menuView.findViewById(R.id.tv_cancel);
        TextView tvToZoom = menuView.findViewById(R.id.tv_to_zoom);

        tvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Below Android M, permissions are granted at install, so the camera opens
                // directly. From M on, the CAMERA permission is requested at runtime first.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    takePhoto();// 直接操作
                } else {
                    accessPermissionOrOpenCamera(mContext);// 动态获取权限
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
        tvToZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(mContext, ZoomImageActivity.class);
                // userIcon may be the remote URL or a local crop URI, depending on whether a new
                // image was picked.
                intent.putExtra("picUrl", userIcon);// 用户头像地址
                startActivity(intent);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);        // 创建 PopupWindow 实例

        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setAnimationStyle(R.style.Popupwindow);// 动画
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        popupWindow.showAtLocation(view, Gravity.LEFT | Gravity.BOTTOM, 0, -location[1]);// 在屏幕左下方显示

        // 窗口关闭后恢复背景透明度
        popupWindow.setOnDismissListener(new PopupWindownDismissListener());
        backgroundAlpha(0.5f);
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha 透明度 0.0-1.0
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the whole activity window's alpha. 0.5 is used while a popup is open and 1.0
        // after it closes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }


    @Override
    public void onClick(View v) {
        // Routes every click registered in initView by view id. Unknown ids fall through to
        // default and do nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                UpdateMemberActivity.this.finish();// 返回
                break;
            case R.id.iv_head_portrait:
                showPhotoPopwindow(mContext, iv_head_portrait);
                break;
            case R.id.relayout_height_small:// 选择身高
                initHeightDialog(mContext);
                break;
            case R.id.relayout_weight_small:// 选择体重
                initWeightDialog(mContext);
                break;
            case R.id.tv_delete_family://删除家庭成员
                showDeleteFamilyPopwindow(mContext, tv_delete_family);
                break;
            case R.id.tv_birthday:// 选择时间
                customDatePicker1.show(tv_birthday.getText().toString());
                break;
            case R.id.btn_ok:// 确定修改

                // Only the name is trimmed. Birthday, height and weight are sent exactly as the
                // labels show them.
                famName = et_member_name.getText().toString().trim();
                famBirthday = tv_birthday.getText().toString();
                famHeight = tv_height.getText().toString();
                famWeight = tv_weight.getText().toString();

                doUpdate();
                break;

            default:
                break;
        }
    }

    /**
     * 修改家人
     */
    public void doUpdate() {

        // A new loading dialog is stored in loadingDialog. MyHandler case 1 closes whichever
        // dialog is stored there when any result or error arrives.
        loadingDialog = MySomeDialog.createLoadingDialog(mContext, getString(R.string.uploading_please_wait_a_minute), true, false);
        loadingDialog.show();

        // An exception thrown while building or sending the request becomes a code 3 message, so
        // the loading dialog still closes and the error is shown as a toast.
        try {
            updFamilyApp(mContext, imgFile, famName, famSex, famBirthday, famHeight, famWeight, famBloodType, userId, famId);// 修改家人
        } catch (Exception e) {
            Log.e("main", "doUpload: ------" + e.getMessage());
            MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.upload_wrong) + e.getMessage());
        }
    }

    /**
     * 删除家人操作
     */
    public void doDelete() {

        // Mirrors doUpdate. The loading dialog stays until a code 4 or code 3 message arrives.
        loadingDialog = MySomeDialog.createLoadingDialog(mContext, getString(R.string.deleting_please_wait), true, false);
        loadingDialog.show();

        try {
            delFamilyApp(mContext, famId);// 删除家人
        } catch (Exception e) {
            Log.e("main", "delFamilyApp: ------" + e.getMessage());
            MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.delete_wrong) + e.getMessage());
        }
    }

    /**
     * 删除家人家庭成员
     */
    public void delFamilyApp(Context context, String famId) {

        // Posts only famId as a form field to familyCtrl/delFamilyApp.do. Every outcome becomes a
        // handler message: a parsed "result" becomes code 4, and any failure, JSON error or server
        // error becomes code 3 with its text.
        FormBody formBody = new FormBody.Builder()
                .add("famId", famId)
                .build();
        GeneralHttpConnector.sendGeneralRequestBody(context, "familyCtrl/delFamilyApp.do", formBody, new GeneralHttpCallBack() {
            @Override
            public void onFaile(int errornum) {
                MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.delete_faile) + errornum);
            }

            @Override
            public void onSuccess(String response) {// 接收服务端传递过来的反馈
                try {
                    // A response without a "result" key throws JSONException, which is reported as
                    // a delete error.
                    JSONObject jsonObject = new JSONObject(response);
                    deleteResult = jsonObject.getString("result");
                    MyHandlerUtils.handSendStringMsg(myHandler, 4, deleteResult);// 将信息传递到主线程（UI线程）
                } catch (JSONException e) {
                    MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.delete_wrong) + e.getMessage());// 将信息传递到主线程（UI线程）
                }
            }

            @Override
            public void onError(String error) {// 服务端抛出异常
                Log.e("main", "onError: " + error);
                MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.delete_error) + error);// 将信息传递到主线程（UI线程）
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 动态获取权限
     */
    private void accessPermissionOrOpenCamera(Context context) {
        // Asks only for CAMERA through HiPermission. The camera opens from onFinish, and onClose
        // and onDeny take no action.
        List<PermissionItem> permissionItems = new ArrayList<>();
        permissionItems.add(new PermissionItem(Manifest.permission.CAMERA, context.getString(R.string.camera), R.mipmap.img_permission));
        HiPermission.create(context)
                .permissions(permissionItems)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {
                        //关闭权限申请界面回调
                    }

                    @Override
                    public void onFinish() {
                        //所有权限申请完成回调
                        takePhoto();
                    }

                    @Override
                    public void onDeny(String permission, int position) {
                        //单个权限被拒绝回调
                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                        //单个权限授权成功回调
                    }
                });
    }

    /**
     * 快速调用系统相机获取照片
     */
    public void takePhoto() {
        // Opens the camera through ImagePicker with cropping enabled. Only onCropImage uses the
        // image, so an uncropped pick has no effect.
        imagePicker.startCamera(this, new ImagePicker.Callback() {
            @Override
            public void onPickImage(Uri imageUri) {
            }

            // 裁剪之后则执行这里
            @Override
            public void onCropImage(Uri imageUri) {
                // The cropped URI replaces userIcon and is shown at once. imgFile is set in the
                // try block below, which marks the avatar for upload.
                userIcon = imageUri.toString();// 将uri转化为string类型的地址
                // 设置到ImageView上
                Glide.with(mContext).load(imageUri).into(iv_head_portrait);
                try {
                    // If the URI string cannot be parsed, imgFile keeps its previous value and the
                    // new preview will not be uploaded.
                    URI uri = new URI(imageUri.toString());
                    imgFile = new File(uri);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                // Oval crop, requested at 500 by 500, with a 16:16 (1:1) aspect ratio, so the
                // result is square.
                builder
                        .setMultiTouchEnabled(true)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setCropShape(CropImageView.CropShape.OVAL)
                        .setRequestedSize(500, 500)
                        .setAspectRatio(16, 16);
            }

            @Override
            public void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults) {
                // 权限被拒绝时执行这里
            }
        });
    }

    /**
     * 快速到相册选择照片
     */
    public void takeGalley() {
        // Same flow as takePhoto, but the image comes from the gallery. Both callbacks update
        // userIcon, the preview and imgFile in the same way.
        imagePicker.startGallery(this, new ImagePicker.Callback() {
            @Override
            public void onPickImage(Uri imageUri) {
            }

            // 裁剪之后则执行这里
            @Override
            public void onCropImage(Uri imageUri) {
                userIcon = imageUri.toString();// 将uri转化为string类型的地址
                // 设置到ImageView上
                Glide.with(mContext).load(imageUri).into(iv_head_portrait);
                try {
                    URI uri = new URI(imageUri.toString());
                    imgFile = new File(uri);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                builder
                        .setMultiTouchEnabled(true)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setCropShape(CropImageView.CropShape.OVAL)
                        .setRequestedSize(500, 500)
                        .setAspectRatio(16, 16);
            }

            @Override
            public void onPermissionDenied(int requestCode, String[] permissions,
                                           int[] grantResults) {
                // 权限被拒绝时执行这里
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results to ImagePicker so it can continue the camera or gallery
        // request it started.
        imagePicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results (RESULT_OK, -1) reach ImagePicker, so a cancelled camera or crop
        // leaves the avatar unchanged.
        if (resultCode == RESULT_OK)// 其中 -1 表示 RESULT_OK的值
            imagePicker.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * 修改家人
     *
     * @param famName      家人姓名
     * @param famSex       家人性别
     * @param famBirthday  家人生日
     * @param famHeight    家人身高
     * @param famWeight    家人体重
     * @param famBloodType 家人血型
     * @param userId       用户id
     * @param famId        家人id
     */
    public void updFamilyApp(Context context, File img, String famName, String famSex, String famBirthday, String famHeight, String famWeight, String famBloodType,
                             String userId, String famId) {

        // Builds a multipart form with every field and posts it to familyCtrl/updFamilyApp.do. The
        // response's "result" is sent as code 2, and every failure as code 3. doUpdate passes
        // imgFile as img, so the null check below and the file used refer to the same File.
        Log.i("main", "addFamilyApp: 传参：famName=" + famName + ",famSex=" + famSex + ",famBirthday=" + famBirthday +
                ",famHeight=" + famHeight + ",famWeight=" + famWeight + ",famBloodType=" + famBloodType + ",userId=" + userId + ",famId=" + famId);

        // The image name is a yyyyMMddHHmmss timestamp, then "U" plus the userId, then "f" plus
        // the famId. For example, userId "7" and famId "12" give the timestamp followed by
        // "U7f12". An empty famId leaves the trailing "f" bare.
        if (famId != null && !famId.isEmpty()) {// 创建上传图片名称，时间_用户_家庭成员
            imgName = MyDateUtils.getDateTimeNow("yyyyMMddHHmmss") + "U" + userId + "f" + famId;
        } else {
            imgName = MyDateUtils.getDateTimeNow("yyyyMMddHHmmss") + "U" + userId + "f";
        }

        // famIsCheck is read from the local FamilyDao store for this famId, so the member's
        // selection state is sent along with the edit.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("famId", famId)
                .addFormDataPart("famName", famName)
                .addFormDataPart("famSex", famSex)
                .addFormDataPart("famBirthday", famBirthday)
                .addFormDataPart("famHeight", famHeight)
                .addFormDataPart("famWeight", famWeight)
                .addFormDataPart("famBloodType", famBloodType)
                .addFormDataPart("userId", userId)
                .addFormDataPart("famIsCheck", FamilyDao.getIsCheckByFamId(mContext, famId))// 获取当前家庭成员是否是选中状态
                .addFormDataPart("famCreateTime", famCreateTime);

        // A new image is sent as the "upload" file part. Otherwise the existing famIcon path is
        // sent back.
        if (imgFile != null) {// 判断是否有修改图片信息
            MediaType mediaType;// 根据文件后缀确定图片类型（jpg 或 png）
            // Only paths ending in ".jpg" or ".JPG" are sent as image/jpg with a .jpg name. Every
            // other extension is labelled image/png and given ".png".
            if (img.getAbsolutePath().endsWith(".jpg") || img.getAbsolutePath().endsWith(".JPG")) {
                mediaType = MediaType.parse("image/jpg");
                imgName = imgName + ".jpg";
            } else {
                mediaType = MediaType.parse("image/png");
                imgName = imgName + ".png";
            }

            builder.addFormDataPart("upload", imgName, RequestBody.create(mediaType, img));
        } else {
            // Sending the stored relative path back lets the server keep the current icon when no
            // new image is chosen.
            builder.addFormDataPart("famIcon", family.getFamIcon());
        }

        MultipartBody multipartBody = builder
                .build();

        // The JSON "result" value decides the outcome in MyHandler case 2. A parse failure is
        // reported as an upload error.
        GeneralHttpConnector.sendGeneralRequestBody(context, "familyCtrl/updFamilyApp.do", multipartBody, new GeneralHttpCallBack() {

            @Override
            public void onFaile(int errornum) {
                MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.upload_failure) + errornum);
            }

            @Override
            public void onSuccess(String response) {// 接收服务端传递过来的反馈
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    uploadResult = jsonObject.getString("result");
                    MyHandlerUtils.handSendStringMsg(myHandler, 2, uploadResult);// 将信息传递到主线程（UI线程）
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.upload_wrong) + e.getMessage());// 将信息传递到主线程（UI线程）
                }
            }

            @Override
            public void onError(String error) {// 服务端抛出异常
                Log.e("main", "onError: " + error);
                MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.upload_error) + error);// 将信息传递到主线程（UI线程）
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * 处理popupwindow dismiss 恢复背景透明度
     */
    class PopupWindownDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {

            // Sends the restore message from a short-lived thread. MyHandler then applies the
            // alpha of 1.0 on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MyHandlerUtils.handSendObjectMsg(myHandler, HandChangeBackgroudAlpha, 1.0f);
                }
            }).start();
        }
    }

    class BloodTypeRadioGroupCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Maps the checked button to the blood type string that is uploaded. An id not listed
            // leaves famBloodType unchanged.
            switch (checkedId) {
                case R.id.rbtn_A:
                    famBloodType = "A";
                    break;
                case R.id.rbtn_B:
                    famBloodType = "B";
                    break;
                case R.id.rbtn_O:
                    famBloodType = "O";
                    break;
                case R.id.rbtn_AB:
                    famBloodType = "AB";
                    break;
            }
        }
    }

    class SexRadioGroupCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Maps the checked button to "man" or "women". These are the same strings initView
            // compares against when pre-filling.
            switch (checkedId) {
                case R.id.rbtn_men:
                    famSex = "man";
                    break;
                case R.id.rbtn_women:
                    famSex = "women";
                    break;
            }
        }
    }

    /**
     * Runs on the main thread and applies every result that network callbacks and the dismiss
     * thread post to it. msg.obj carries the text or, for the alpha code, a Float.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Closes the loading dialog only if it exists and is showing, so repeated code 1
                // messages do nothing.
                case 1:// 取消加载动画
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 2:// 修改家人返回的结果
                    // Queues the dialog close as a separate message rather than closing it here.
                    // The close runs after this message finishes.
                    MyHandlerUtils.handSendStringMsg(myHandler, 1, "");// 取消加载动画
                    // Only the exact string "UpdateSuccess" counts as success. Any other result
                    // just closes the dialog, shows no toast and keeps the screen open.
                    if ("UpdateSuccess".equals(msg.obj.toString())) {// 修改成功
                        MyToaskUtils.showTopToask(mContext, getString(R.string.upload_success));
                        // The local icon path changes only when an image was uploaded. It becomes
                        // "upload/" plus the imgName built in updFamilyApp, extension included.
                        if (imgFile != null) {// 修改家人图片地址
                            FamilyDao.updateFamilyIconFamId(mContext, famId, "upload/" + imgName);
                        }
                        BroadcastUtil.sendBrocast(mContext, "com.dalvonor.healthy.UpdateFamilySuccessBroadcast");
                        UpdateMemberActivity.this.finish();// 返回
                    }
                    break;
                case 3:// 捕获到的异常信息
                    MyHandlerUtils.handSendStringMsg(myHandler, 1, "");// 取消加载动画
                    MyToaskUtils.showTopToask(mContext, msg.obj.toString());// 顶部吐司方式
                    break;
                case 4: // 删除家人反馈
                    MyHandlerUtils.handSendStringMsg(myHandler, 1, "");// 取消加载动画
                    // Only "DeleteSuccess" triggers the broadcast, the toast, removal of the local
                    // row for famId and finishing. Any other result only closes the dialog.
                    if ("DeleteSuccess".equals(msg.obj.toString())) {// 删除成功
                        BroadcastUtil.sendBrocast(mContext, "com.dalvonor.healthy.DeleteFamilySuccessBroadcast");
                        MyToaskUtils.showTopToask(mContext, getString(R.string.delete_success));
                        FamilyDao.deleteFamily(mContext, famId);// 从本地数据中删除家人信息
                        UpdateMemberActivity.this.finish();
                    }
                    break;
                // The obj is the Float 1.0f sent by PopupWindownDismissListener, and the cast
                // relies on that type.
                case HandChangeBackgroudAlpha:
                    backgroundAlpha((Float) msg.obj);// 恢复背景透明度
                    break;
            }
        }
    }
}
