/*
 * Binds each TempByUserBean to an item_left row that shows only the user's name, colouring the row
 * container red when the temperature is above 38 and white otherwise. It takes the same kind of
 * list as ContentAdapter and uses the same threshold, but parses the bean's own temperature string
 * rather than displayed text, and it has no click handling.
 */
package com.example.customView.recyclrView;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.customView.R;

import java.util.List;

public class LeftAdapter extends RecyclerView.Adapter<LeftAdapter.MyViewHolder> {

    private List<TempByUserBean> contentBeanList;
    private Context context;

    /**
     * topIcon is looked up but never set during binding, so it keeps whatever the item_left layout
     * defines.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        ImageView topIcon;
        LinearLayout layout;

        public MyViewHolder(View view) {
            super(view);
            topIcon = view.findViewById(R.id.top_icon);
            titleText = view.findViewById(R.id.titleText);
            layout = view.findViewById(R.id.view);
        }
    }

    /**
     * The list is kept by reference and read again on each bind and count.
     */
    public LeftAdapter(List<TempByUserBean> contentBeanList, Context context) {
        this.contentBeanList = contentBeanList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_left, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.titleText.setText(contentBeanList.get(position).getUserName());
        // An empty temperature is white, as a recycled holder keeps the previous row's background.
        if (!TextUtils.isEmpty(contentBeanList.get(position).getTemp())) {
            String temp = contentBeanList.get(position).getTemp();
            // The last character is dropped as the unit before parsing, so "39.2℃" gives 39.2 and
            // a red row, while exactly 38 stays white.
            float result = Float.parseFloat(temp.substring(0, temp.length() - 1));
            if (result > 38) {
                holder.layout.setBackgroundColor(Color.RED);//设置背景颜色
            } else {
                holder.layout.setBackgroundColor(Color.WHITE);//设置背景颜色
            }
        } else {
            holder.layout.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public int getItemCount() {
        return contentBeanList.size();
    }

}
