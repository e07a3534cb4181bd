/*
 * List adapter over BleDevice scan results, one row per device with name, MAC and a connected or
 * not-connected label. The label is read from BleManager by MAC on each bind, so it is only as
 * current as the last redraw after a connection change.
 */
package com.dalvonor.healthy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.dalvonor.healthy.R;

import java.util.List;

/**
 * 搜索蓝牙界面的设备列表：显示搜索到的体温贴名称、MAC 地址和是否已连接。
 */
public class SearchBluetoothListViewAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The activity's own list; it clears and refills it, then calls notifyDataSetChanged.
     */
    private List<BleDevice> list;

    public SearchBluetoothListViewAdapter(Context context, List<BleDevice> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Same row layout as the saved-device list. attachToRoot is false because the ListView
            // adds rows itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_bluetooth_list_item, parent, false);
            holder = new ViewHolder();
            holder.tv_device_name = convertView.findViewById(R.id.tv_device_name);
            holder.tv_device_mac = convertView.findViewById(R.id.tv_device_mac);
            holder.tv_connect_state = convertView.findViewById(R.id.tv_connect_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BleDevice device = list.get(position);
        // A device that advertises no name gives a null name, and the TextView then shows empty
        // text.
        holder.tv_device_name.setText(device.getName());
        holder.tv_device_mac.setText(device.getMac());
        //已连接的设备点击后不会再次连接，这里标出来
        if (BleManager.getInstance().isConnected(device.getMac())) {
            holder.tv_connect_state.setText(R.string.connected);
            holder.tv_connect_state.setTextColor(mContext.getResources().getColor(R.color.green));
        } else {
            // Both branches set text and colour, so a recycled row does not keep another device's
            // label.
            holder.tv_connect_state.setText(R.string.not_connected);
            holder.tv_connect_state.setTextColor(mContext.getResources().getColor(R.color.gray_text));
        }
        return convertView;
    }

    /**
     * Stored in the row tag so recycled rows skip the three findViewById lookups.
     */
    static class ViewHolder {
        TextView tv_device_name, tv_device_mac, tv_connect_state;
    }
}
