/*
 * Shows a title and a body text taken from intent extras, with a back button that closes the
 * screen. Each extra falls back on its own, so a caller may pass only a title and still get the
 * default body.
 */
package com.dalvonor.healthy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvonor.healthy.R;

/**
 * 显示条款：标题和内容来自 "title"、"msg"，没有传入时显示使用条款
 */
public class UseTermsActivity extends AppCompatActivity {
    private ImageView iv_back;
    private TextView tv_title, tv_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_terms);
        getSupportActionBar().hide();
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_msg = findViewById(R.id.tv_msg);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String title = getIntent().getStringExtra("title");
        String msg = getIntent().getStringExtra("msg");
        // An empty string counts as missing. For example, a title of "" shows R.string.use_terms.
        if (title == null || title.isEmpty()) {
            title = getString(R.string.use_terms);
        }
        if (msg == null || msg.isEmpty()) {
            msg = getString(R.string.use_terms_msg);
        }
        tv_title.setText(title);
        tv_msg.setText(msg);
    }
}
