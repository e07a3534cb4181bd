/*
 * Pager adapter over ready-made views. instantiateItem adds the view at that position to the pager
 * and returns the view as its own page key, and destroyItem removes it again.
 */
package com.dalvonor.healthy.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * 页面适配器：每一页就是列表中的一个View（引导页、保险页）
 */
public class MyViewPagerAdpter extends PagerAdapter {
    private ArrayList<View> views;

    public MyViewPagerAdpter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Correct only because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = views.get(position);
        // The same view object comes back each time its page is shown. A view can have only one
        // parent, so destroyItem must remove it before it is added again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
