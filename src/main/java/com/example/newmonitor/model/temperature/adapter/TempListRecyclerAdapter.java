/*
 * Adapts a list of TemperatureBean records to rows of item_templist. Each row shows the record's
 * time span as one line of text, and a tap on that text is reported to an optional
 * OnItemClickListener with the row's current layout position. The adapter keeps the list reference
 * it is given, so the caller and the adapter share one list.
 */
package com.example.newmonitor.model.temperature.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.newmonitor.model.entity.TemperatureBean;
import com.dalvonor.healthy.R;

import java.util.List;

public class TempListRecyclerAdapter extends RecyclerView.Adapter<TempListRecyclerAdapter.MyViewHolder> {

    // 上下文
    private Context context;
    // 加载的数据
    private List<TemperatureBean> contentBeanList;
    private OnItemClickListener onItemClickListener;


    /**
     * Can be set after construction. The listener is read at click time, so a later call also
     * applies to rows already bound.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public TempListRecyclerAdapter(List<TemperatureBean> contentBeanList, Context context) {
        this.contentBeanList = contentBeanList;
        this.context = context;

    }

    @Override
    public TempListRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_templist, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TempListRecyclerAdapter.MyViewHolder holder, int position) {
        // An empty or null update time leaves an open range, such as "08:00 ~ ". Otherwise both
        // ends show, as in "08:00 ~ 09:00".
        if (TextUtils.isEmpty(contentBeanList.get(position).getTempUpdateTime())) {
            holder.textTemp.setText(contentBeanList.get(position).getTempCreateTime() + " ~ ");
        } else {
            holder.textTemp.setText(contentBeanList.get(position).getTempCreateTime() + " ~ " + contentBeanList.get(position).getTempUpdateTime());

        }
        // Only the text view is clickable, not the whole row. With no listener set, a tap does
        // nothing.
        holder.textTemp.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            // 这里getLayoutPosition()而不是position，是防止notifyItemRemoved后导致position数据不准确
                            int pos = holder.getLayoutPosition();
                            onItemClickListener.onItemClick(holder.itemView, pos);
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        // The list must not be null; its size is the row count.
        return contentBeanList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textTemp;

        public MyViewHolder(View view) {
            super(view);
            textTemp = view.findViewById(R.id.textTemp);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
