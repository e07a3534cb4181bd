/*
 * Shows one bundled HTML agreement in a WebView, chosen from the launching intent's extras. The
 * title bar's back arrow closes the screen.
 */
package com.example.newmonitor.model.agreement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.dalvonor.healthy.R;

public class UserAgreementActivity extends Activity {

    @BindView(R.id.tbar_Agreement)
    TitleBar tbarAgreement;
    @BindView(R.id.webview)
    WebView webview;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        ButterKnife.bind(this);
        Intent intent=getIntent();

        // UserAgreement is checked first, so UserAgreement="" with
        // PrivacyProtocol="PrivacyProtocol" falls through to the privacy page. If neither value
        // matches, no page loads and the title stays unchanged.
        if (intent.getStringExtra("UserAgreement").equals("UserAgreement")){
            webview.loadUrl("file:///android_asset/userAgreement.html");
            tbarAgreement.setTitle("用户协议");
        }else if(intent.getStringExtra("PrivacyProtocol").equals("PrivacyProtocol")){
            webview.loadUrl("file:///android_asset/PrivacyAgreement.html");
            tbarAgreement.setTitle("隐私协议");
        }

        // Returning true after loading the URL in the same view keeps link clicks inside this
        // WebView instead of handing them to another app.
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        tbarAgreement.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onRightClick(View v) {

            }
        });

    }
}
