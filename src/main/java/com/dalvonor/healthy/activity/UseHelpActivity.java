/*
 * Shows a help screen with three actions: back closes it, the text view copies a string resource
 * to the clipboard and opens another app's launcher screen, and the image opens ZoomImageActivity
 * on a bundled picture.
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

/**
 * 使用帮助
 */
public class UseHelpActivity extends AppCompatActivity implements View.OnClickListener{
    private Context mContext;
    private ImageView iv_back;
    private TextView tv_to_wx;
    private ImageView iv_gongzhonghao;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_help_layout);
        getSupportActionBar().hide();
        mContext=this;
        initView();
    }
    public void initView(){
        iv_back = findViewById(R.id.iv_back);
        tv_to_wx = findViewById(R.id.tv_to_wx);
        iv_gongzhonghao = findViewById(R.id.iv_gongzhonghao);

        iv_back.setOnClickListener(this);
        iv_gongzhonghao.setOnClickListener(this);
        tv_to_wx.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
       switch (v.getId()){
           case R.id.iv_back:
               finish();
               break;
           // The text is copied before the launch, so it stays on the clipboard even when the
           // launch fails. startActivity throws when no installed app provides the named
           // component, and the catch turns that into a toast.
           case R.id.tv_to_wx:
               try {
                   ClipboardManager myClipboard;
                   myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                   myClipboard.setText(getString(R.string.degree));

                   Intent intent = new Intent(Intent.ACTION_MAIN);
                   ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                   intent.addCategory(Intent.CATEGORY_LAUNCHER);
                   // Starts the other app in its own task instead of on top of this activity's
                   // task.
                   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                   intent.setComponent(cmp);
                   startActivity(intent);
                   // Shown only after startActivity returned without throwing.
                   MyToaskUtils.showCenterToask(mContext,getString(R.string.copy_success_you_can_paste));
               } catch (Exception e) {
                   Log.e("main", "onClick: 打开微信出错---"+e.getMessage() );
                   MyToaskUtils.showCenterToask(mContext,getString(R.string.none_wx_can_not_use_this));
               }
               break;
           case R.id.iv_gongzhonghao:
               Intent intent = new Intent(mContext, ZoomImageActivity.class);
               // An empty picUrl makes ZoomImageActivity load the localDrawableId picture instead
               // of a URL.
               intent.putExtra("picUrl","");
               intent.putExtra("localDrawableId",R.mipmap.gongzhonghao);
               startActivity(intent);
               break;
       }
    }
}
