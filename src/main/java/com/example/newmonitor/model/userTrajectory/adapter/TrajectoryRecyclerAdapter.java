/*
 * Binds each reported position to one row of item_trajectory. A view holder looks up the two text
 * views once per inflated row, and onBindViewHolder fills them from the list entry at that
 * position. The list is kept as given, so its current size sets the row count.
 */
package com.example.newmonitor.model.userTrajectory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.newmonitor.model.entity.UserLocationBean;
import com.dalvonor.healthy.R;

import java.util.List;

/**
 * One row per reported position: its number and time, then the address and coordinates.
 */
public class TrajectoryRecyclerAdapter extends RecyclerView.Adapter<TrajectoryRecyclerAdapter.MyViewHolder> {

    private List<UserLocationBean> positions;
    private Context context;

    public TrajectoryRecyclerAdapter(List<UserLocationBean> positions, Context context) {
        this.positions = positions;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_trajectory, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        UserLocationBean bean = positions.get(position);
        // Rows are numbered from one: position 0 shows "1. " followed by the time.
        holder.time.setText((position + 1) + ". " + bean.getTime());
        // Address, then the coordinates as north then east, e.g. "X (n, e)"; a null field prints
        // as "null".
        holder.address.setText(bean.getAddress() + " (" + bean.getNorth() + ", " + bean.getEast() + ")");
    }

    @Override
    public int getItemCount() {
        return positions.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView time;
        TextView address;

        public MyViewHolder(View view) {
            super(view);
            time = view.findViewById(R.id.tx_trajectory_time);
            address = view.findViewById(R.id.tx_trajectory_address);
        }
    }
}
