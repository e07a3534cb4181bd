/*
 * Shows a first-run introduction pager and moves on to IndexActivity when its page is tapped.
 * onCreate inflates the single page, chooses its image by system language, builds the page and dot
 * lists, and only then sets the adapter, so MyPageChangeListener can read both lists. The dot row
 * starts hidden and stays hidden whenever the last page is selected.
 */
package com.dalvonor.healthy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.adapter.MyViewPagerAdpter;
import com.dalvonor.healthy.utils.PhoneUtils;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;

import java.util.ArrayList;

public class GuideActivity extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;
    private ViewPager viewPagerGuide;
    private View v_dot0, v_dot1, v_dot2, v_dot3;
    private ArrayList<View> views, dotViews;
    private MyViewPagerAdpter pagerAdpter;
    /**
     * oldPosition remembers which dot is highlighted so onPageSelected can reset it before marking
     * the new one.
     */
    private int oldPosition = 0, currentPosition = 0;
    private LinearLayout linelayout_guide_dot;
    private SharedPreferencesUtils preferencesUtils;
    private LayoutInflater inflater;
    private View guide_page_4View;
    private ImageView imageview_guide_page_4;
    private TextView tv_start_now;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        mContext = this;
        preferencesUtils = new SharedPreferencesUtils(mContext);
        getSupportActionBar().hide();
        viewPagerGuide = findViewById(R.id.viewPagerGuide);
        v_dot0 = findViewById(R.id.v_dot0);
        v_dot1 = findViewById(R.id.v_dot1);
        v_dot2 = findViewById(R.id.v_dot2);
        v_dot3 = findViewById(R.id.v_dot3);
        linelayout_guide_dot = findViewById(R.id.linelayout_guide_dot);
        // Hidden from the start because the first page shown is also the last page while the pager
        // has one view.
        linelayout_guide_dot.setVisibility(View.GONE);

        inflater = LayoutInflater.from(this);
        guide_page_4View = inflater.inflate(R.layout.layout_guide_last_pager, null);
        imageview_guide_page_4 = guide_page_4View.findViewById(R.id.imageview_guide_page_4);
        tv_start_now = guide_page_4View.findViewById(R.id.tv_start_now);

        imageview_guide_page_4.setOnClickListener(this);
        tv_start_now.setOnClickListener(this);

        viewPagerGuide.addOnPageChangeListener(new MyPageChangeListener());
        views = initImageViewDatas();
        dotViews = initDotViewDatas();
        pagerAdpter = new MyViewPagerAdpter(views);
        viewPagerGuide.setAdapter(pagerAdpter);
    }

    private ArrayList<View> initImageViewDatas() {
        ArrayList<View> views = new ArrayList<View>();
        // The page image depends on the system language: one image for a Chinese system, another
        // for any other.
        if (PhoneUtils.isChineseSystem(mContext)) {
            imageview_guide_page_4.setImageResource(R.mipmap.guide_new);
        } else {
            imageview_guide_page_4.setImageResource(R.mipmap.guide_new_e);
        }

        views.add(guide_page_4View);
        return views;
    }

    /**
     * onPageSelected indexes this list with page positions, so it must hold at least as many dots
     * as there are pages or get throws.
     */
    private ArrayList<View> initDotViewDatas() {
        ArrayList<View> dotViews = new ArrayList<View>();
        dotViews.add(v_dot0);
        return dotViews;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageview_guide_page_4:
            case R.id.tv_start_now:
                // finish() removes the guide from the back stack, so pressing back on the next
                // screen does not return here.
                startActivity(new Intent(GuideActivity.this, IndexActivity.class));
                finish();
                break;
        }

    }

    class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            // With one page, views.size() - 1 is 0, so selecting position 0 keeps the dot row
            // hidden.
            if (currentPosition == views.size() - 1) {
                linelayout_guide_dot.setVisibility(View.GONE);
            } else {
                linelayout_guide_dot.setVisibility(View.VISIBLE);
            }
            // The old dot is reset before the new one is marked; when both positions are equal the
            // dot still ends up focused.
            dotViews.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
            dotViews.get(position).setBackgroundResource(R.drawable.dot_focused);
            oldPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

}
