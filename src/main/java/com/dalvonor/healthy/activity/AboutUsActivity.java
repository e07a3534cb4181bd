/*
 * Screen with three actions. A back image closes it. A text action copies a string resource to the
 * clipboard and then opens another installed app's launcher activity. An image opens a zoomable
 * view of a bundled picture. If the launch fails, for example because the target app is absent, a
 * toast is shown instead of a crash.
 */
package com.dalvonor.healthy.activity;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.utils.MyToaskUtils;

public class AboutUsActivity extends AppCompatActivity implements View.OnClickListener {
    private Context mContext;
    private ImageView iv_back;
    private TextView tv_to_wx;
    private ImageView iv_gongzhonghao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us_layout);
        getSupportActionBar().hide();
        mContext = this;
        initView();
    }

    public void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_to_wx = findViewById(R.id.tv_to_wx);
        iv_gongzhonghao = findViewById(R.id.iv_gongzhonghao);

        iv_back.setOnClickListener(this);
        iv_gongzhonghao.setOnClickListener(this);
        tv_to_wx.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_to_wx) {
            try {
                //这是打开系统的复制操作
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The text is copied before the launch, so it stays on the clipboard even when the
                // launch below fails.
                cmb.setText(getString(R.string.degree));
                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK starts the external app in its own task rather than on this screen's
                // stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                // An explicit component that is not installed makes startActivity throw
                // ActivityNotFoundException, which the catch below handles.
                startActivity(intent);
                MyToaskUtils.showCenterToask(mContext, getString(R.string.copy_success_you_can_paste));
            } catch (Exception e) {
                Log.e("main", "onClick: 打开微信出错---" + e.getMessage());
                MyToaskUtils.showCenterToask(mContext, getString(R.string.none_wx_can_not_use_this));
            }

        } else if (id == R.id.iv_gongzhonghao) {
            Intent intent = new Intent(mContext, ZoomImageActivity.class);
            // The picture is passed as a local drawable id together with an empty picUrl.
            intent.putExtra("picUrl", "");
            intent.putExtra("localDrawableId", R.mipmap.gongzhonghao);
            startActivity(intent);
        }
    }
}
