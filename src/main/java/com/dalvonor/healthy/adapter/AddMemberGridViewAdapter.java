/*
 * Grid adapter over a caller-supplied Family list, used to pick a member. getView recycles cells
 * through a ViewHolder. The last position is always drawn as the add cell, whatever its data;
 * other cells load the icon from the server base URL plus the stored path, or a default avatar.
 * setBindFamId only changes the field, so the highlight moves once the grid is redrawn, for
 * example after notifyDataSetChanged.
 */
package com.dalvonor.healthy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.dalvonor.healthy.R;
import com.dalvonor.healthy.entity.Family;
import com.dalvonor.healthy.https.GeneralHttpConnector;
import com.dalvonor.healthy.views.CustomRoundView;

import java.util.ArrayList;

/**
 * 测温界面选择家庭成员的弹窗网格适配器。
 * 最后一项是空的Family，画成"添加成员"格；famId等于bindFamId的成员高亮显示。
 */
public class AddMemberGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Family> list;
    private String bindFamId;

    public AddMemberGridViewAdapter(Context context, ArrayList<Family> mList, String bindFamId) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // Keeps the caller's list itself. Because the last element is always drawn as the add
        // cell, a list without that placeholder would hide its real last member.
        list = mList;
        this.bindFamId = bindFamId;
    }

    public void setBindFamId(String bindFamId) {
        this.bindFamId = bindFamId;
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

    class ViewHolder {
        private CustomRoundView iv_member_icon;
        private TextView tv_member_name;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.layout_add_member_gridview_item, viewGroup, false);
            viewHolder.iv_member_icon = (CustomRoundView) view.findViewById(R.id.iv_member_icon);
            viewHolder.tv_member_name = (TextView) view.findViewById(R.id.tv_member_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Family family = list.get(i);
        //最后一项：添加成员
        if (i == list.size() - 1) {
            Glide.with(mContext).load(R.mipmap.icon_add_member).into(viewHolder.iv_member_icon);
            viewHolder.tv_member_name.setText(R.string.add_member_cell);
            viewHolder.tv_member_name.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
            // Clears a selection background that a recycled cell may still carry from a
            // highlighted member.
            view.setBackgroundResource(0);
            return view;
        }
        if (family.getFamIcon() != null && !family.getFamIcon().isEmpty()) {
            // The icon path is relative and is appended to the server base URL; the loadimg
            // placeholder shows while the image loads.
            Glide.with(mContext)
                    .load(GeneralHttpConnector.baseURL + family.getFamIcon())
                    .placeholder(R.mipmap.loadimg)
                    .dontAnimate()
                    .into(viewHolder.iv_member_icon);
        } else {
            Glide.with(mContext).load(R.mipmap.touxiang).into(viewHolder.iv_member_icon);
        }
        viewHolder.tv_member_name.setText(family.getFamName());
        //当前绑定的成员高亮
        if (bindFamId != null && !bindFamId.isEmpty() && bindFamId.equals(family.getFamId())) {
            viewHolder.tv_member_name.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            view.setBackgroundResource(R.drawable.bg_member_selected);
        } else {
            viewHolder.tv_member_name.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            // Both branches set the colour and background, because a recycled cell may still hold
            // another member's highlight.
            view.setBackgroundResource(0);
        }
        return view;
    }
}
