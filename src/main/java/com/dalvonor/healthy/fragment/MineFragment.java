/*
 * Builds the account screen: it inflates the layout, binds its rows to one click handler that
 * opens other screens, and fills the account fields from stored login data. The screen's state
 * lives in SharedPreferencesUtils and in the grid phone text view. initView must run before
 * registerReceiver, because the receiver writes to views that initView looks up. Two broadcasts
 * later set or clear the grid phone, and the nurse-setting row stays blocked while that phone text
 * is empty. A successful password reset sends the user to IndexActivity and closes the host
 * activity.
 */
package com.dalvonor.healthy.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.example.newmonitor.model.homeList.activity.HomeListActivity;
import com.example.newmonitor.model.welcome.SharePreferencesUtils;
import com.example.newmonitor.utils.ToastUtils;
import com.dalvonor.healthy.R;
import com.dalvonor.healthy.activity.AddMemberActivity;
import com.dalvonor.healthy.activity.AddWgyActivity;
import com.dalvonor.healthy.activity.DeviceSettingActivity;
import com.dalvonor.healthy.activity.FamilyListActivity;
import com.dalvonor.healthy.activity.IndexActivity;
import com.dalvonor.healthy.activity.PersonalCenterActivity;
import com.dalvonor.healthy.activity.ReSetPwdActivity;
import com.dalvonor.healthy.activity.SetTemperActivity;
import com.dalvonor.healthy.activity.SettingActivity;
import com.dalvonor.healthy.activity.UseHelpActivity;
import com.dalvonor.healthy.activity.UseTermsActivity;
import com.dalvonor.healthy.dfu.DfuActivity;
import com.dalvonor.healthy.https.GeneralHttpConnector;
import com.dalvonor.healthy.utils.BroadcastUtil;
import com.dalvonor.healthy.utils.MyDateUtils;
import com.dalvonor.healthy.utils.MyToaskUtils;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;
import com.dalvonor.healthy.views.CustomRoundView;

/**
 * Implements View.OnClickListener so that a single onClick, keyed by view id, serves every
 * clickable row and the head portrait.
 */
public class MineFragment extends Fragment implements View.OnClickListener {
    private Context mContext;
    /**
     * Row containers found in initView, each given this fragment as its click listener.
     */
    private RelativeLayout relayout_guardian_setting, relayout_nurse_setting, relayout_use_privacy, relayout_add_member, relayout_update_authorization,
            relayout_device_setting, relayout_message_center, relayout_temper_center, relayout_setting, relayout_use_help, relayout_use_terms,
            relayout_update_pwd, relayout_shop, relayout_history;
    private CustomRoundView iv_head_portrait;
    /**
     * tv_guardian_setting shows either the guardian_setting string or the add_wgy string,
     * depending on whether a grid phone is set.
     */
    private TextView tv_account, tv_name, tv_age,tv_guardian_setting;
    //登录的信息
    private SharedPreferencesUtils preferencesUtils;
    /**
     * Codes 2 and 7 are started from the fragment, so their results come back to this fragment's
     * onActivityResult. Only code 7 has a branch there.
     */
    private final int GoToPorsonalRequestCode = 2;
    /**
     * Started through getActivity().startActivityForResult, so its result goes to the host
     * activity's onActivityResult and not to this fragment's.
     */
    private final int GoToSettingRequestCode = 5;
    private final int GoToReSetPwdRequestCode = 7;
    /**
     * Holds the grid phone, or "" when none is set. onClick tests whether this text is empty
     * before it opens HomeListActivity.
     */
    private TextView tv_phone;

    /**
     * Inflated root kept so that initView can find views through getContentView. It is null until
     * onCreateView has run.
     */
    private View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.layout_fragment_mine, container, false);
        Log.e("alexlee", "MineFragment--->");
        // Context and preferences are set before initView, which then assigns the same two fields
        // again from getActivity().
        mContext = getActivity();
        preferencesUtils = new SharedPreferencesUtils(mContext);
        initView();
        // Registered after initView, because onReceive writes to tv_guardian_setting and tv_phone,
        // which are null until initView assigns them.
        registerReceiver();
        return view;
    }

    //注册广播
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastUtil.SetGridBrocast);
        filter.addAction(BroadcastUtil.DelGridBrocast);
        // Registered on the host activity and not on the fragment, so the same activity must
        // unregister it, which onDestroy does.
        getActivity().registerReceiver(receiver, filter);
    }

    //广播
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only SetGridBrocast and DelGridBrocast, so one of these two
            // branches handles every delivered intent.
            if(intent.getAction().equals(BroadcastUtil.SetGridBrocast)){
                String grid = intent.getStringExtra("grid");
                // A set broadcast with a missing or empty "grid" extra leaves both views as they
                // were.
                if(!TextUtils.isEmpty(grid)){
                    tv_guardian_setting.setText(getString(R.string.guardian_setting));
                    tv_phone.setText(grid);
                }
            }
            else if(intent.getAction().equals(BroadcastUtil.DelGridBrocast)){
                // Clearing tv_phone makes the nurse-setting row show its toast again until a new
                // grid phone arrives.
                tv_guardian_setting.setText(getString(R.string.add_wgy));
                tv_phone.setText("");
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in registerReceiver, so the activity stops delivering
        // broadcasts to views this fragment no longer shows.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and so are request codes without a case.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case GoToReSetPwdRequestCode:
                    // After a successful password reset the app starts IndexActivity and finishes
                    // the host activity, so the user leaves this screen entirely.
                    startActivity(new Intent(mContext, IndexActivity.class));
                    getActivity().finish();
                    break;
            }
        }
    }

    private View getContentView() {
        return view;
    }

    /**
     * Looks up every view under the inflated root, attaches this listener to the rows and the
     * portrait, and sets the initial grid phone state from preferences.
     */
    protected void initView() {
        mContext = getActivity();
        preferencesUtils = new SharedPreferencesUtils(mContext);

        tv_guardian_setting = getContentView().findViewById(R.id.tv_guardian_setting);
        relayout_nurse_setting = getContentView().findViewById(R.id.relayout_nurse_setting);
        relayout_guardian_setting = getContentView().findViewById(R.id.relayout_guardian_setting);
        relayout_use_privacy = getContentView().findViewById(R.id.relayout_use_privacy);
        relayout_add_member = getContentView().findViewById(R.id.relayout_add_member);
        relayout_update_authorization = getContentView().findViewById(R.id.relayout_update_authorization);
        relayout_device_setting = getContentView().findViewById(R.id.relayout_device_setting);
        relayout_message_center = getContentView().findViewById(R.id.relayout_message_center);
        relayout_temper_center = getContentView().findViewById(R.id.relayout_temper_center);
        relayout_setting = getContentView().findViewById(R.id.relayout_setting);
        relayout_use_help = getContentView().findViewById(R.id.relayout_use_help);
        relayout_use_terms = getContentView().findViewById(R.id.relayout_use_terms);
        relayout_update_pwd = getContentView().findViewById(R.id.relayout_update_pwd);
        relayout_shop = getContentView().findViewById(R.id.relayout_shop);
        relayout_history = getContentView().findViewById(R.id.relayout_history);
        tv_phone = getContentView().findViewById(R.id.tv_phone);

        iv_head_portrait = getContentView().findViewById(R.id.iv_head_portrait);
        tv_account = getContentView().findViewById(R.id.tv_account);
        tv_name = getContentView().findViewById(R.id.tv_name);
        tv_age = getContentView().findViewById(R.id.tv_age);

        relayout_guardian_setting.setOnClickListener(this);
        relayout_nurse_setting.setOnClickListener(this);
        relayout_use_privacy.setOnClickListener(this);
        relayout_add_member.setOnClickListener(this);
        relayout_update_authorization.setOnClickListener(this);
        relayout_device_setting.setOnClickListener(this);
        relayout_message_center.setOnClickListener(this);
        relayout_temper_center.setOnClickListener(this);
        relayout_setting.setOnClickListener(this);
        relayout_use_help.setOnClickListener(this);
        relayout_use_terms.setOnClickListener(this);
        iv_head_portrait.setOnClickListener(this);
        relayout_update_pwd.setOnClickListener(this);
        relayout_shop.setOnClickListener(this);
        relayout_history.setOnClickListener(this);

        // With a stored phone, only tv_phone changes and the label keeps its layout text. With no
        // phone, the label switches to add_wgy and tv_phone becomes "".
        String phone = preferencesUtils.getGridPhone();
        if(!TextUtils.isEmpty(phone)){
            tv_phone.setText(phone);
        }
        else{
            tv_phone.setText("");
            tv_guardian_setting.setText(getString(R.string.add_wgy));
        }
    }

    //每次回到页面时重新刷新用户信息
    @Override
    public void onResume() {
        // Runs on every return to the page, so edits made in PersonalCenterActivity or elsewhere
        // show up without recreating the fragment.
        super.onResume();
        Log.e("alexlee", "MineFragment--->onResume()1");
        //用户账号
        if (!preferencesUtils.getUserCode().isEmpty()) {
            tv_account.setText(preferencesUtils.getUserCode());
        }
        if (!preferencesUtils.getUserName().isEmpty()) {
            tv_name.setText(preferencesUtils.getUserName());
        }
        if (!preferencesUtils.getUserBirthday().isEmpty()) {
            // The age text comes from MyDateUtils.getAgeByBirthday using the stored birthday
            // string, and is not stored directly.
            tv_age.setText(MyDateUtils.getAgeByBirthday(mContext, preferencesUtils.getUserBirthday()));
        }
        //图像可能需要刷新
        if (preferencesUtils.getUserIcon().isEmpty()) {
            // With no stored icon the bundled mine_touxiang image is shown. Otherwise the icon
            // path is appended directly to GeneralHttpConnector.baseURL and loaded through Glide.
            Glide.with(getActivity()).load(R.mipmap.mine_touxiang).into(iv_head_portrait);
        } else {
            Glide.with(getActivity()).load(GeneralHttpConnector.baseURL + preferencesUtils.getUserIcon()).into(iv_head_portrait);
        }
        Log.e("alexlee", "MineFragment--->onResume()2");
    }

    @Override
    public void onClick(View v) {
        // A single Intent variable is reused by the branches that need extras or a request code.
        // The other branches build their intents inline.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.iv_head_portrait:
                // The portrait and the update_authorization row both open PersonalCenterActivity
                // with request code 2, and both open it only after the login check.
                if (isUserLogin()) {
                    intent = new Intent(mContext, PersonalCenterActivity.class);
                    startActivityForResult(intent, GoToPorsonalRequestCode);
                }
                break;
            case R.id.relayout_guardian_setting:
                intent = new Intent(mContext, AddWgyActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.relayout_nurse_setting:
                // The grid phone text is the gate for this row: when it is empty a toast is shown
                // and the method returns without navigating.
                if(tv_phone.getText().toString().isEmpty()){
                    ToastUtils.showToast(mContext,R.string.toast_add_guardian);
                    return;
                }
                // Writes "0" under the key "typelogin" through the other SharePreferencesUtils
                // class before HomeListActivity starts.
                SharePreferencesUtils.setString(mContext,"typelogin","0");
                startActivity(new Intent(mContext, HomeListActivity.class));
                break;
            case R.id.relayout_use_privacy:
                intent = new Intent(getActivity(), UseTermsActivity.class);
                // The privacy row reuses UseTermsActivity and passes a title and message as
                // extras. The terms row below opens the same activity with no extras.
                intent.putExtra("title",getString(R.string.use_privacy));
                intent.putExtra("msg",getString(R.string.use_privacy_msg));
                startActivity(intent);
                break;
            case R.id.relayout_add_member:
                if (isUserLogin()) {
                    // Through the activity with its request 6, so MainActivity downloads the family again.
                    getActivity().startActivityForResult(new Intent(mContext, AddMemberActivity.class), 6);
                }
                break;
            case R.id.relayout_update_authorization:
                if (isUserLogin()) {
                    intent = new Intent(mContext, PersonalCenterActivity.class);
                    startActivityForResult(intent, GoToPorsonalRequestCode);
                }
                break;
            case R.id.relayout_device_setting:
                startActivity(new Intent(mContext, DeviceSettingActivity.class));
                break;
            case R.id.relayout_message_center:
                startActivity(new Intent(mContext, DfuActivity.class));
                break;
            case R.id.relayout_temper_center://测温设置
                startActivity(new Intent(mContext, SetTemperActivity.class));
                break;
            case R.id.relayout_setting:
                intent = new Intent(mContext, SettingActivity.class);
                // Unlike the other result-expecting launches, this one goes through the activity,
                // so GoToSettingRequestCode is handled there.
                getActivity().startActivityForResult(intent, GoToSettingRequestCode);
                break;
            case R.id.relayout_use_help:
                startActivity(new Intent(getActivity(), UseHelpActivity.class));
                break;
            case R.id.relayout_use_terms:
                startActivity(new Intent(getActivity(), UseTermsActivity.class));
                break;
            case R.id.relayout_update_pwd:
                if (isUserLogin()) {
                    intent = new Intent(getActivity(), ReSetPwdActivity.class);
                    // The result of this launch is what triggers the restart in onActivityResult
                    // when it comes back RESULT_OK.
                    startActivityForResult(intent, GoToReSetPwdRequestCode);
                }
                break;
            case R.id.relayout_history:
                if (isUserLogin()) {
                    startActivity(new Intent(mContext, FamilyListActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 判断用户是否登录
     */
    public boolean isUserLogin() {
        if (preferencesUtils.getUserId() == null || preferencesUtils.getUserId().isEmpty()) {
            MyToaskUtils.showCenterToask(mContext, getString(R.string.not_logged_in_please_login_first));
            return false;
        } else {
            return true;
        }
    }
}
