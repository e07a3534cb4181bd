/*
 * Shows the static search help page with the action bar hidden; the back icon finishes the
 * activity. tv_search_help is looked up, but nothing is set on it here.
 */
package com.dalvonor.healthy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvonor.healthy.R;

/**
 * 搜索设备-帮助界面
 */
public class SearchHelpActivity extends AppCompatActivity{
    private ImageView iv_back;
    private TextView tv_search_help;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_help);
        getSupportActionBar().hide();
        iv_back = findViewById(R.id.iv_back);
        tv_search_help = findViewById(R.id.tv_search_help);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
