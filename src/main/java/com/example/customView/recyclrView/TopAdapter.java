/*
 * Shows a list of plain strings in item_top rows, one string per row, with no click handling or
 * styling. The list is stored by reference, so the row count and text follow that list as it
 * stands when RecyclerView next binds.
 */
package com.example.customView.recyclrView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.customView.R;

import java.util.ArrayList;

public class TopAdapter extends RecyclerView.Adapter<TopAdapter.MyViewHolder> {

    private ArrayList<String> mfristData;
    private Context context;


    public TopAdapter(ArrayList<String> mfristData, Context context) {
        this.mfristData = mfristData;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        //top data
        TextView titleText;

        public MyViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.titleText);
        }
    }

    @Override
    public TopAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_top, parent, false);
        return new TopAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TopAdapter.MyViewHolder holder, int position) {

        // Each position maps straight to the same index in the list, so getItemCount and this
        // lookup must see the same list.
        holder.titleText.setText(mfristData.get(position));
    }

    @Override
    public int getItemCount() {
        return mfristData.size();
    }
}
