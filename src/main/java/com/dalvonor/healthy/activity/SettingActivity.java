/*
 * Settings screen whose back, about-us and logout rows share one click handler. Logout blanks
 * every stored user field: last device MAC, id, code, phone, icon, name, password and birthday. It
 * then empties the local database before returning RESULT_OK.
 */
package com.dalvonor.healthy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.db.SqliteDataHelper;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;

/**
 * 设置：关于我们、退出登录。
 * 退出登录返回 RESULT_OK，MainActivity 收到后打开 IndexActivity 并关闭自己。
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    private Context mContext;
    private ImageView iv_back;
    private RelativeLayout relayout_about_us, relayout_logout;
    private SharedPreferencesUtils preferencesUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mContext = this;
        // The layout draws its own title bar with iv_back, so the action bar is hidden.
        getSupportActionBar().hide();
        preferencesUtils = new SharedPreferencesUtils(mContext);
        iv_back = findViewById(R.id.iv_back);
        relayout_about_us = findViewById(R.id.relayout_about_us);
        relayout_logout = findViewById(R.id.relayout_logout);
        iv_back.setOnClickListener(this);
        relayout_about_us.setOnClickListener(this);
        relayout_logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.relayout_about_us:
                startActivity(new Intent(mContext, AboutUsActivity.class));
                break;
            case R.id.relayout_logout:
                // 与首页“直接使用”一样清空本地的用户信息和数据库
                preferencesUtils.setLastConnectDeviceMac("");
                preferencesUtils.setUserId("");
                preferencesUtils.setUserCode("");
                preferencesUtils.setUserPhone("");
                preferencesUtils.setUserIcon("");
                preferencesUtils.setUserName("");
                preferencesUtils.setPassword("");
                preferencesUtils.setUserBirthday("");
                // Runs after the preferences are blanked, so both the stored login and the local
                // data are gone before the caller sees the result.
                SqliteDataHelper.getHelper(mContext).cleanDataBase(true);
                // The result must be set before finish to reach the caller. Leaving through back
                // sends the default RESULT_CANCELED instead.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
