/*
 * Feeds a ListView with temperature-record rows. Each row shows a record's create time, its update
 * time, and a use-time label built from the difference between the two. The adapter reads the list
 * passed to its constructor directly, and getView reuses recycled row views through a ViewHolder
 * kept in the view's tag.
 */
package com.dalvonor.healthy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.entity.TempRecordHead;
import com.dalvonor.healthy.utils.MyDateUtils;

import java.util.ArrayList;

/**
 * 体温记录适配器
 */
public class TempRecordHeadListViewAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<TempRecordHead> list;
    private TempRecordHead tempRecordHead;

    /**
     * Keeps the caller's list by reference, so later changes to it show once the list view is told
     * the data changed.
     */
    public TempRecordHeadListViewAdapter(Context context,ArrayList<TempRecordHead> mList){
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
        // The row position doubles as the id, so an item's id changes when rows before it are
        // added or removed.
        return i;
    }

    class ViewHolder {
        private TextView tv_tempCreateTime, tv_tempUpdateTime, tv_total_time;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflated with no parent, so the list does not apply the layout_ attributes on the
            // item's root.
            view = mInflater.inflate(R.layout.layout_temp_record_head_listview_item, null);

            viewHolder.tv_tempCreateTime = view.findViewById(R.id.tv_tempCreateTime);
            viewHolder.tv_tempUpdateTime = view.findViewById(R.id.tv_tempUpdateTime);
            viewHolder.tv_total_time = view.findViewById(R.id.tv_total_time);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tv_tempCreateTime.setText(list.get(i).getTempCreateTime());
        viewHolder.tv_tempUpdateTime.setText(list.get(i).getTempUpdateTime());
        // The use-time text is the string resource followed by the difference MyDateUtils computes
        // from the create and update times of the same record.
        viewHolder.tv_total_time.setText(mContext.getString(R.string.use_time_colon) + MyDateUtils.getTimeDifferenceTime(mContext, list.get(i).getTempCreateTime(), list.get(i).getTempUpdateTime()));

        return view;
    }
}
