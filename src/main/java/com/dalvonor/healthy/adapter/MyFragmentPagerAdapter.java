/*
 * Pager adapter that serves fragments from a caller-supplied list, with page index equal to list
 * index. FragmentPagerAdapter keeps created fragments in the manager, so getItem is called only
 * when a page's fragment does not exist there yet.
 */
package com.dalvonor.healthy.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 主界面ViewPager的碎片适配器，页面顺序就是列表顺序
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragmentList;

    public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
