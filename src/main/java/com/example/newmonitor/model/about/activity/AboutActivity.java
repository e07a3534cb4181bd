/*
 * About screen that shows the installed version code, opens the agreement screen in either
 * user-agreement or privacy mode, and logs the user out. Logout stores "-1" under "typelogin" in
 * shared preferences, starts the login screen, then finishes every activity the stack manager
 * tracks.
 */
package com.example.newmonitor.model.about.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.customView.dialog.RLoadingDialog;
import com.example.newmonitor.base.BaseActivity;
import com.example.newmonitor.manager.ActivityStackManager;
import com.example.newmonitor.model.agreement.UserAgreementActivity;
import com.example.newmonitor.model.login.activity.LoginActivity;
import com.example.newmonitor.model.welcome.SharePreferencesUtils;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.dalvonor.healthy.R;

public class AboutActivity extends BaseActivity {
    @BindView(R.id.tbar_about)
    TitleBar tbarAbout;
    @BindView(R.id.tx_about_UserAgreement)
    TextView txAboutUserAgreement;
    @BindView(R.id.tx_about_PrivacyProtocol)
    TextView txAboutPrivacyProtocol;
    @BindView(R.id.tx_about_version_num)
    TextView txAboutVersionNum;
    @BindView(R.id.btn_outlogin)
    Button btnOutlogin;

    /**
     * Shared by both agreement click handlers; each click replaces it with a fresh Intent.
     */
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initBundleData() {

    }

    @Override
    protected void initView() {
    mLoadingDialog=new RLoadingDialog(this,true);
    /*
    显示版本号
     */
    txAboutVersionNum.setText(Integer.toString(getVersionCode()));
    }

    /**
     * Looks up this app's own package with no flags and returns its versionCode. On
     * NameNotFoundException it prints the trace and returns 0.
     */
    private int getVersionCode(){
        PackageManager manager=getPackageManager();
        int version=0;
        try {
           PackageInfo packageInfo= manager.getPackageInfo(getPackageName(),0);
           version=packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        /*链接到用户协议这个WebView*/
        txAboutUserAgreement.setOnClickListener(view -> {
            intent=new Intent(this, UserAgreementActivity.class);
            // Each intent sets both extras, one to its marker and the other to an empty string.
            // The agreement screen compares both values with equals and checks UserAgreement
            // first, so both must be present.
            intent.putExtra("UserAgreement", "UserAgreement");
            intent.putExtra("PrivacyProtocol","");
            startActivity(intent);
        });
        /*链接到隐私协议这个WebView*/
        txAboutPrivacyProtocol.setOnClickListener( view -> {
            intent=new Intent(this, UserAgreementActivity.class);
            intent.putExtra("PrivacyProtocol","PrivacyProtocol");
            intent.putExtra("UserAgreement","");
            startActivity(intent);
        });
    tbarAbout.setOnTitleBarListener(new OnTitleBarListener() {
        @Override
        public void onLeftClick(View v) {
            // The back arrow closes only this screen.
            getActivity().finish();
        }

        @Override
        public void onTitleClick(View v) {

        }

        @Override
        public void onRightClick(View v) {

        }
    });

     // Starts the login screen with FLAG_ACTIVITY_CLEAR_TOP before asking the stack manager to
     // finish all tracked activities. The preference write happens first, so the flag is already
     // saved before any screen closes.
     btnOutlogin.setOnClickListener(view ->{
         SharePreferencesUtils.setString(getBaseContext(),"typelogin","-1");//退出登陆这个按钮
         startActivity(new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
         ActivityStackManager.getManager().finishAllActivity();
     });
    }


}
