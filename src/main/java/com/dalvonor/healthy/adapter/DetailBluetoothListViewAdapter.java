/*
 * List adapter over stored MyBluetoothDevice entries, one row per device with name and MAC.
 * Connection state is not stored in the adapter; each bind asks BleManager whether that MAC is
 * connected and shows green connected or gray not-connected text. A redraw is therefore what
 * refreshes the state.
 */
package com.dalvonor.healthy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.dalvonor.healthy.R;
import com.dalvonor.healthy.blebluetooth.MyBluetoothDevice;

import java.util.ArrayList;

/**
 * 设备列表界面：显示本地保存的设备名称、MAC 地址和当前连接状态。
 */
public class DetailBluetoothListViewAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The activity's own list; it clears and refills it from the database, then calls
     * notifyDataSetChanged, which also re-reads each device's connection state.
     */
    private ArrayList<MyBluetoothDevice> list;

    /**
     * Stores the list reference, not a copy, which the refill-then-notify pattern depends on.
     */
    public DetailBluetoothListViewAdapter(Context context, ArrayList<MyBluetoothDevice> list) {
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
            // attachToRoot is false because an AdapterView adds rows itself; the parent only
            // supplies the layout params.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_bluetooth_list_item, parent, false);
            holder = new ViewHolder();
            holder.tv_device_name = convertView.findViewById(R.id.tv_device_name);
            holder.tv_device_mac = convertView.findViewById(R.id.tv_device_mac);
            holder.tv_connect_state = convertView.findViewById(R.id.tv_connect_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyBluetoothDevice device = list.get(position);
        holder.tv_device_name.setText(device.getDeviceName());
        holder.tv_device_mac.setText(device.getDeviceMac());
        // Both branches set text and colour, so a recycled row never keeps a previous device's
        // state.
        if (BleManager.getInstance().isConnected(device.getDeviceMac())) {
            holder.tv_connect_state.setText(R.string.connected);
            holder.tv_connect_state.setTextColor(mContext.getResources().getColor(R.color.green));
        } else {
            holder.tv_connect_state.setText(R.string.not_connected);
            holder.tv_connect_state.setTextColor(mContext.getResources().getColor(R.color.gray_text));
        }
        return convertView;
    }

    /**
     * Cached in the row tag so a recycled row skips three findViewById calls.
     */
    static class ViewHolder {
        TextView tv_device_name, tv_device_mac, tv_connect_state;
    }
}
