/*
 * Shows three web pages in a swipeable ViewPager, with three dot views marking the current page.
 * The inflated view and its WebViews are built once per fragment instance and reused on later
 * onCreateView calls, after being detached from any old parent. A page-change listener keeps
 * webViewSelected pointing at the visible WebView, so the back helpers act on the page the user
 * sees.
 */
package com.dalvonor.healthy.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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
import androidx.viewpager.widget.ViewPager;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.adapter.MyViewPagerAdpter;

import java.util.ArrayList;

public class InsuranceFragment extends Fragment{

    private Context mContext;
    /**
     * view is kept across onCreateView calls; its being non-null is what skips the rebuild.
     */
    private View view,v_point0,v_point1,v_point2;
    private ViewPager viewPagerInsurance;
    /**
     * webViewSelected is the one the back helpers use; it starts as webView1 and follows page
     * changes.
     */
    private WebView webView1,webView2,webView3,webViewSelected;
    private ArrayList<View> list;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        if (view==null){
            view = layoutInflater.inflate(R.layout.layout_fragment_insurance, container, false);
            Log.e("devuser", "InsuranceFragment--->");

            v_point0 = view.findViewById(R.id.v_point0);
            v_point1 = view.findViewById(R.id.v_point1);
            v_point2 = view.findViewById(R.id.v_point2);
            viewPagerInsurance = view.findViewById(R.id.viewPagerInsurance);

            webView1 = initWebView(mContext, "https://www.heiniubao.com/activity/chongtymjj1");
            webView2 = initWebView(mContext, "https://www.heiniubao.com/activity/chongtympa1");
            webView3 = initWebView(mContext, "https://www.heiniubao.com/activity/chongtymzj2");
            list = new ArrayList<>();
            // List order is page order: index 0 to 2 maps to webView1 to webView3 and to dots
            // v_point0 to v_point2.
            list.add(webView1);list.add(webView2);list.add(webView3);

            MyViewPagerAdpter myViewPagerAdpter = new MyViewPagerAdpter(list);
            viewPagerInsurance.setAdapter(myViewPagerAdpter);

            viewPagerInsurance.addOnPageChangeListener(new MyOnPagerChange());
            viewPagerInsurance.setCurrentItem(0);
            //初始页不会触发onPageSelected，默认选中第一页
            webViewSelected = webView1;
        }
        // On a later call the kept view may still sit in the old container; a view that has a
        // parent cannot be added to another, so it is removed first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    private View getContentView() {
        return view;
    }

    class MyOnPagerChange implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        @Override
        public void onPageSelected(int position) {
            // Dots and the selected WebView change together; position runs 0 to 2, the size of
            // list.
            changeSelectPoint(position);
            webViewSelected = (WebView)list.get(position);
        }
        @Override
        public void onPageScrollStateChanged(int state) {}
    }

    /**
     * Sets exactly one dot to the focused drawable and the other two to normal; a page outside 0
     * to 2 changes nothing.
     */
    private void changeSelectPoint(int page){
        switch(page){
            case 0:
                v_point0.setBackgroundResource(R.drawable.dot_focused_red); //设提示点为红色
                v_point1.setBackgroundResource(R.drawable.dot_normal);
                v_point2.setBackgroundResource(R.drawable.dot_normal);
                break;
            case 1:
                v_point0.setBackgroundResource(R.drawable.dot_normal);
                v_point1.setBackgroundResource(R.drawable.dot_focused_red); //设提示点为红色
                v_point2.setBackgroundResource(R.drawable.dot_normal);
                break;
            case 2:
                v_point0.setBackgroundResource(R.drawable.dot_normal);
                v_point1.setBackgroundResource(R.drawable.dot_normal);
                v_point2.setBackgroundResource(R.drawable.dot_focused_red); //设提示点为红色
                break;
        }
    }

    private WebView initWebView(Context mContext,String url){
        WebSettings settings;
        WebView webView = new WebView(mContext);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading here and returning true keeps each link inside this page's WebView, so
                // each pager page keeps its own history.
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
        settings.setJavaScriptEnabled(true);		//支持js
        // Cached content is used whenever present, even when stale.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        return webView;
    }

    //webview返回上一页
    public void doBackWebView(){
        // Acts only on the visible page; the other pages keep their own history.
        if (webViewSelected.canGoBack()) {
            webViewSelected.goBack();
        }
    }

    //判断是否可以返回
    public boolean isFragmentBack(){
        // Needs onCreateView to have run, since webViewSelected is first set there.
        return webViewSelected.canGoBack() ;
    }
}
