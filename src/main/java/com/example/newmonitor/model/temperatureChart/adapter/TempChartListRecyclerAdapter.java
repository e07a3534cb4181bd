/*
 * Adapts a list of temperature records to RecyclerView rows, each inflated from item_templist and
 * showing the record's creation time followed by " ~ ". Clicks on the row's text go to an optional
 * OnItemClickListener along with the holder's current layout position. getItemCount reads the size
 * of the list given to the constructor, so that list must not be null.
 */
package com.example.newmonitor.model.temperatureChart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.newmonitor.model.entity.TemperatureBean;
import com.dalvonor.healthy.R;

import java.util.List;

public class TempChartListRecyclerAdapter extends RecyclerView.Adapter<TempChartListRecyclerAdapter.MyViewHolder> {
    private List<TemperatureBean> contentBeanList;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public TempChartListRecyclerAdapter(List<TemperatureBean> contentBeanList, Context context) {
        this.contentBeanList = contentBeanList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_templist, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.textTemp.setText(contentBeanList.get(position).getTempCreateTime() + " ~ ");

        // A new listener is set on each bind, and the position is read at click time, so it
        // reflects any moves since binding.
        holder.textTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on each click, so a listener set after binding still receives clicks.
                if (onItemClickListener != null) {
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(holder.itemView, pos);
                }
            }
        });

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public int getItemCount() {
        return contentBeanList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textTemp;

        public MyViewHolder(View itemView) {
            super(itemView);
            textTemp = itemView.findViewById(R.id.textTemp);
        }
    }
}
