/*
 * Feeds a ListView with forecast rows, one per Forecast in the list passed in, showing the date,
 * the temperature range, the type, and the fengxiang and fengli texts. Row views are recycled
 * through a ViewHolder stored in the view's tag. Any error while filling a row is logged rather
 * than thrown.
 */
package com.dalvonor.healthy.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.entity.Forecast;

import java.util.List;

/**
 * 天气列表
 */
public class WeatherListViewItemAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<Forecast> list;
    private Forecast forecast;

    public WeatherListViewItemAdapter(Context context, List<Forecast> mList) {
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

    class ViewHolder {
        private TextView tv_date, tv_temperature_range, tv_type, tv_fengxiang, tv_fengli;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.layout_weather_item, null);

            viewHolder.tv_date = view.findViewById(R.id.tv_date);
            viewHolder.tv_temperature_range = view.findViewById(R.id.tv_temperature_range);
            viewHolder.tv_type = view.findViewById(R.id.tv_type);
            viewHolder.tv_fengxiang = view.findViewById(R.id.tv_fengxiang);
            viewHolder.tv_fengli = view.findViewById(R.id.tv_fengli);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        try {

            // The current Forecast is kept in a field that each call overwrites, and only the row
            // being filled reads it.
            forecast = list.get(position);

            viewHolder.tv_date.setText(forecast.getDate());
            // Drops the first three characters of both low and high, then joins them with a tilde:
            // a low of "abc5" and a high of "abc9" give "5~9". A value shorter than three
            // characters throws and lands in the catch below.
            viewHolder.tv_temperature_range.setText(forecast.getLow().substring(3)+"~"+forecast.getHigh().substring(3));
            viewHolder.tv_type.setText(forecast.getType());
            viewHolder.tv_fengxiang.setText(forecast.getFengxiang());
            // Strips the CDATA start and end markers so only the inner text shows, e.g.
            // "<![CDATA[x]]>" becomes "x".
            String fengli = forecast.getFengli().replace("<![CDATA[", "").replace("]]>", "");
            viewHolder.tv_fengli.setText(fengli);

        } catch (Exception e) {
            // After a failure, the views not yet set keep whatever text the recycled view held
            // before, while those set earlier show the new row.
            Log.e("main", position + "@@@@@@@@@@@@getView: 适配出错---" +e.getMessage());
        }

        return view;
    }
}
