/*
 * Shows one web page in a WebView that the fragment builds in code and keeps in a field, so a
 * later onCreateView on the same instance reuses the page and its history. Links clicked in the
 * page open in that same WebView, and the two public helpers let the host check for and step back
 * through that history.
 */
package com.dalvonor.healthy.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class DoctorFragment extends Fragment{

    private Context mContext;
    private WebView webView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        // Built only on the first call; later calls return the same WebView, with its page and
        // history, for as long as this fragment instance lives.
        if (webView==null)webView = initWebView(mContext,"https://www.chunyuyisheng.com/cooperation/partner_volunteer/home/?partner=xiantemingtwo&dalvonor=1");
        return webView;
    }

    private WebView initWebView(Context mContext,String url){
        WebSettings settings;
        WebView webView = new WebView(mContext);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing the URL to another app.
                webView.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });

        settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);		        //支持js
        // Cached copies are used even when stale; the network is used only when no cache entry
        // exists.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);   //优先使用缓存
        return webView;
    }

    //webview返回上一页
    public void doBackWebView(){
        // Uses webView, so onCreateView must have run first; before that the field is null.
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    //判断是否可以返回
    public boolean isFragmentBack(){
        // The same check doBackWebView makes before it goes back.
        return webView.canGoBack() ;
    }
}
