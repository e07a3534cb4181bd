/*
 * Binds a list of TempByUserBean rows into item_content views for a RecyclerView, showing
 * temperature, a formatted duration, address and phone in four text fields. Each row's container
 * turns red when the displayed temperature is above 38 and white otherwise. Row clicks go to an
 * optional OnItemClickListener set by the host, and getHour turns a minute count into an
 * hours-and-minutes label.
 */
package com.example.customView.recyclrView;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.customView.R;

import java.util.List;

public class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.MyViewHolder> {

    /**
     * Kept by reference, not copied, and read on every bind and count, so the caller's later edits
     * show only after RecyclerView is notified.
     */
    private List<TempByUserBean> contentBeanList;

    private Context context;
    /**
     * Null until setOnItemClickListener is called; clicks are ignored while it is null.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView t0, t1, t2, t3;
        LinearLayout view;

        public MyViewHolder(View view) {
            super(view);
            t0 = view.findViewById(R.id.t0);
            t1 = view.findViewById(R.id.t1);
            t2 = view.findViewById(R.id.t2);
            t3 = view.findViewById(R.id.t3);
            this.view =  view.findViewById(R.id.view);
        }
    }

    public ContentAdapter(List<TempByUserBean> contentBeanList,Context context) {
        this.contentBeanList = contentBeanList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_content, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // An empty or null temperature is shown as 0℃, so the parse below still gets a number.
        if (TextUtils.isEmpty(contentBeanList.get(position).getTemp())) {
            holder.t0.setText("0℃");
        } else {
            holder.t0.setText(contentBeanList.get(position).getTemp());
        }
        // The colour is decided from the displayed text with its last character dropped as the
        // unit: "38.5℃" parses to 38.5 and turns red, while exactly 38 stays white. Text that is
        // not a number plus one unit character throws NumberFormatException.
        String temp = holder.t0.getText().toString();
        float result = Float.parseFloat(temp.substring(0, temp.length() - 1));
        if (result > 38) {
            holder.view.setBackgroundColor(Color.RED);//设置背景颜色
        } else {
            // White must be set explicitly because holders are recycled and may still carry a
            // previous row's red.
            holder.view.setBackgroundColor(Color.WHITE);//设置背景颜色
        }

        //持续的时间
        holder.t1.setText("" + getHour(String.valueOf(contentBeanList.get(position).getHighTotalTime())));
        // String concatenation turns a null address or phone into the text "null" instead of
        // throwing.
        holder.t2.setText("" + contentBeanList.get(position).getAddress());
        holder.t3.setText("" + contentBeanList.get(position).getUserPhone());
        //可以在这里设置点击事件,或者设置接口回调;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read when the click happens, not captured at bind time, so
                    // it follows later moves in the layout.
                    int layoutPosition = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(holder.itemView, layoutPosition);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return contentBeanList.size();
    }

    public interface OnItemClickListener {
        /**
         * item时间的点击接口<br>
         * 可以实现更多复杂的点击事件<br>
         * 比如 click
         * <p>
         * setView --> click --> 获取不同的参数
         * </p>
         *
         * @param view       点击的每条数据
         * @param position   点击的位置
         */
        void onItemClick(View view, int position);
    }

    /**
     * Formats a minute count given as text: "45" gives "45Min", "125" gives 2 hours with 5 left
     * over, "2H5Min", and "120" drops the zero minutes to "2H". The input must parse as an int.
     */
    public static String getHour(String s) {

        Integer minutes = Integer.parseInt(s);
        if (minutes < 60) {
            return minutes + "Min";
        } else {
            Integer hour = Math.round(minutes / 60);
            Integer minute = Math.round(minutes - (hour * 60));
            return hour + "H" + (minute == 0 ? "" : (minute + "Min"));
        }
    }
}
