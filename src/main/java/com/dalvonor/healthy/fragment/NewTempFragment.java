package com.dalvonor.healthy.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.clj.fastble.BleManager;
import com.dalvonor.healthy.R;
import com.dalvonor.healthy.blebluetooth.MyBluetoothDevice;
import com.dalvonor.healthy.db.BluetoothDevicesDao;
import com.dalvonor.healthy.utils.BroadcastUtil;

import java.util.ArrayList;

/*测温页：每个已保存的设备一页TemperatureFragment*/

public class NewTempFragment extends Fragment {
    private Context mContext;
    private ViewPager viewPagerTemp;
    private TempPagerAdapter pagerAdapter;
    private MyBroadcastReceiver receiver;

    /**
     * The pages, in the order of the saved devices. With no saved device there is one page whose
     * MAC is "".
     */
    private ArrayList<TemperatureFragment> fragmentList = new ArrayList<>();
    // 每页对应的设备MAC，与fragmentList同序
    private ArrayList<String> macList = new ArrayList<>();
    // 每页的itemId，页面保留期间不变，FragmentPagerAdapter用它找回已有的碎片
    private ArrayList<Long> itemIdList = new ArrayList<>();
    private long nextItemId = 0;
    // 被删除设备的页面，等ViewPager分离后再移除
    private ArrayList<Fragment> removedPages = new ArrayList<>();
    /**
     * New pages of devices that were already connected when the page was made. They missed the
     * connect broadcast, so it is sent again with "sortFragment" once their view exists.
     */
    private ArrayList<MyBluetoothDevice> needConnectInfoDevices = new ArrayList<>();
    private int deviceCount = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        registerReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_new_temp, container, false);
        viewPagerTemp = (ViewPager) view.findViewById(R.id.viewPagerTemp);
        if (fragmentList.isEmpty()) {
            loadPages();
        }
        pagerAdapter = new TempPagerAdapter(getChildFragmentManager());
        viewPagerTemp.setAdapter(pagerAdapter);
        // 所有页面都保持加载，离屏的设备页也要继续接收和记录温度
        viewPagerTemp.setOffscreenPageLimit(Math.max(1, fragmentList.size() - 1));
        viewPagerTemp.addOnPageChangeListener(new MyOnPagerChange());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从设备列表等界面返回时，设备可能已增删
        freshPages();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewPagerTemp = null;
        pagerAdapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Reads the saved devices and fills the page lists. A page that already exists for a MAC is
     * kept, so its running measurement goes on; a new MAC gets a new TemperatureFragment.
     *
     * @return true when the pages changed
     */
    private boolean loadPages() {
        ArrayList<MyBluetoothDevice> devices = BluetoothDevicesDao.getAllDevices(mContext);
        ArrayList<MyBluetoothDevice> pageDevices = new ArrayList<>();
        ArrayList<String> macs = new ArrayList<>();
        for (MyBluetoothDevice device : devices) {
            if (!macs.contains(device.getDeviceMac())) {
                macs.add(device.getDeviceMac());
                pageDevices.add(device);
            }
        }
        deviceCount = macs.size();
        // 没有设备时显示一个空页面（MAC为空）
        if (macs.isEmpty()) {
            macs.add("");
            pageDevices.add(null);
        }
        if (macs.equals(macList)) {
            return false;
        }

        ArrayList<TemperatureFragment> newFragments = new ArrayList<>();
        ArrayList<Long> newItemIds = new ArrayList<>();
        for (int i = 0; i < macs.size(); i++) {
            String mac = macs.get(i);
            int oldIndex = macList.indexOf(mac);
            if (oldIndex >= 0) {
                newFragments.add(fragmentList.get(oldIndex));
                newItemIds.add(itemIdList.get(oldIndex));
            } else {
                MyBluetoothDevice device = pageDevices.get(i);
                String name = device == null ? "" : device.getDeviceName();
                newFragments.add(TemperatureFragment.newInstance(mac, name, String.valueOf(i + 1)));
                newItemIds.add(nextItemId++);
                if (device != null && BleManager.getInstance().isConnected(mac)) {
                    needConnectInfoDevices.add(device);
                }
            }
        }
        fragmentList = newFragments;
        itemIdList = newItemIds;
        macList = macs;
        Log.e("tempdebug", "NewTempFragment--->pages=" + macList);
        return true;
    }

    /**
     * 设备增删后刷新页面
     */
    private void freshPages() {
        if (pagerAdapter == null) {
            return;
        }
        if (loadPages()) {
            pagerAdapter.notifyDataSetChanged();
            viewPagerTemp.setOffscreenPageLimit(Math.max(1, fragmentList.size() - 1));
        }
        sendPagerIndex(viewPagerTemp.getCurrentItem());
    }

    /**
     * Tells every page the page count and the shown page, for the "(index/size)" title. With no
     * saved device both are "0", as TemperatureFragment shows it itself.
     */
    private void sendPagerIndex(int position) {
        String pageSize = String.valueOf(deviceCount);
        String pageIndex = deviceCount == 0 ? "0" : String.valueOf(position + 1);
        BroadcastUtil.sendBrocastPutValue(mContext, BroadcastUtil.ChangePagerIndexBroadcast,
                "pageSize", pageSize, "pageIndex", pageIndex);
    }

    /**
     * Sends the connect broadcast again for new pages of connected devices, with the extra
     * "sortFragment" so the page shows it online and takes the UUIDs without vibrating. Only pages
     * whose view (and so their receiver) exists are sent; the others wait for the next update.
     */
    private void sendConnectInfoToNewPages() {
        for (int i = needConnectInfoDevices.size() - 1; i >= 0; i--) {
            MyBluetoothDevice device = needConnectInfoDevices.get(i);
            int index = macList.indexOf(device.getDeviceMac());
            if (index < 0) {
                needConnectInfoDevices.remove(i);
                continue;
            }
            if (fragmentList.get(index).getView() == null) {
                continue;
            }
            needConnectInfoDevices.remove(i);
            Intent intent = new Intent();
            intent.putExtra("deviceMac", device.getDeviceMac());
            intent.putExtra("deviceName", device.getDeviceName());
            intent.putExtra("serviceUUID", device.getServiceUUID());
            intent.putExtra("notifyUUID", device.getNotifyUUID());
            intent.putExtra("writeUUID", device.getWriteUUID());
            intent.putExtra("sortFragment", "sortFragment");
            intent.setAction(BroadcastUtil.ConnectSuccessBroadcast);
            mContext.sendBroadcast(intent);
        }
    }

    private void registerReceiver() {
        receiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastUtil.InsertDeviceDbBroadcast);
        filter.addAction(BroadcastUtil.DeleteDeviceSuccessBroadcast);
        ContextCompat.registerReceiver(mContext, receiver, filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 设备表有新增或删除，重新生成页面
            freshPages();
        }
    }

    class MyOnPagerChange implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            sendPagerIndex(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Pages keep their item id while their device stays saved, so adding or removing a device
     * neither rebuilds nor reorders the state of the other pages.
     */
    class TempPagerAdapter extends FragmentPagerAdapter {

        TempPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public long getItemId(int position) {
            return itemIdList.get(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            int index = fragmentList.indexOf(object);
            return index >= 0 ? index : PagerAdapter.POSITION_NONE;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.destroyItem(container, position, object);
            // 已删除设备的页面要彻底移除，否则它只是被分离
            if (!fragmentList.contains(object)) {
                removedPages.add((Fragment) object);
            }
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            super.finishUpdate(container);
            if (!removedPages.isEmpty()) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                for (Fragment fragment : removedPages) {
                    transaction.remove(fragment);
                }
                removedPages.clear();
                transaction.commitNowAllowingStateLoss();
            }
            sendConnectInfoToNewPages();
        }
    }
}
