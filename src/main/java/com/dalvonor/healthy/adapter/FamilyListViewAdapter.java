/*
 * List adapter that shows each family member's avatar and name. Rows are recycled through a
 * ViewHolder stored in the view tag. The name is set on every bind. The avatar comes from the
 * server base URL plus the member's icon path, or the bundled default when the path is null or
 * empty.
 */
package com.dalvonor.healthy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvonor.healthy.R;
import com.dalvonor.healthy.entity.Family;
import com.dalvonor.healthy.https.GeneralHttpConnector;

import java.util.ArrayList;

/**
 * 家庭成员列表适配器：头像和名字
 */
public class FamilyListViewAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Family> list;

    /**
     * Keeps the caller's list itself, so a list cleared and refilled in place shows after
     * notifyDataSetChanged().
     */
    public FamilyListViewAdapter(Context context, ArrayList<Family> mList) {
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
     * Holds the two child views, looked up once per inflated row.
     */
    class ViewHolder {
        private ImageView iv_fam_icon;
        private TextView tv_fam_name;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.layout_family_listview_item, viewGroup, false);
            viewHolder.iv_fam_icon = (ImageView) view.findViewById(R.id.iv_fam_icon);
            viewHolder.tv_fam_name = (TextView) view.findViewById(R.id.tv_fam_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Family family = list.get(i);
        // Set on every bind so a recycled row never shows the previous member's name.
        viewHolder.tv_fam_name.setText(family.getFamName());
        //没有头像则显示默认头像
        if (family.getFamIcon() == null || family.getFamIcon().isEmpty()) {
            Glide.with(mContext).load(R.mipmap.touxiang).into(viewHolder.iv_fam_icon);
        } else {
            Glide.with(mContext).load(GeneralHttpConnector.baseURL + family.getFamIcon()).into(viewHolder.iv_fam_icon);
        }
        return view;
    }
}
