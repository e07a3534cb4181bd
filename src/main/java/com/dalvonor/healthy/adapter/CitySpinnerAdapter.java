/*
 * Spinner adapter over a list of City objects that shows each name in a plain text row, with
 * positions used as item ids. The list is kept by reference, so changes to it show after
 * notifyDataSetChanged.
 */
package com.dalvonor.healthy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.entity.City;

import java.util.List;

/**
 * 选择城市对话框中城市spinner的适配器，getItem返回City
 */
public class CitySpinnerAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<City> list;

    public CitySpinnerAdapter(Context context, List<City> mList) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        list = mList;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * BaseAdapter's drop-down view falls back to getView, so the open list uses this same row.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Reuses a recycled row when one is given, but looks up the TextView again on each call.
        if (view == null) {
            view = mInflater.inflate(R.layout.layout_spinner_item, viewGroup, false);
        }
        TextView tv_spinner_name = (TextView) view.findViewById(R.id.tv_spinner_name);
        tv_spinner_name.setText(list.get(i).getName());
        return view;
    }
}
