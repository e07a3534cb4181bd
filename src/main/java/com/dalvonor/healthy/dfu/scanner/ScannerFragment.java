/*
 * Lets the user pick a Bluetooth device in a dialog and hands it to the host activity. The dialog
 * shows bonded devices first, then runs a low-latency BLE scan whose results reach the list
 * adapter through scanCallback. A scan runs until SCAN_DURATION passes, the scan button is pressed
 * again, a row is picked, the scan fails or the view is destroyed. mIsScanning and the main-thread
 * handler keep the button text, the scanner and the timed stop in step. Picking a row reports
 * onDeviceSelected, and cancelling reports onDialogCanceled.
 */
package com.dalvonor.healthy.dfu.scanner;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.utils.MyToaskUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * 选择要升级固件的蓝牙设备的对话框：列出已配对的设备和扫描到的设备，点击一项即交给宿主界面。
 * The host activity must implement {@link OnDeviceSelectedListener}.
 */
public class ScannerFragment extends DialogFragment {
    /**
     * Bundle key for the optional service UUID filter; it is absent when getInstance got null.
     */
    private final static String PARAM_UUID = "param_uuid";
    /**
     * 每次扫描的时长
     */
    private final static long SCAN_DURATION = 5000;

    private OnDeviceSelectedListener mListener;
    private DeviceListAdapter mAdapter;
    /**
     * Bound to the main looper so stopScanTask runs on the UI thread, where stopScan changes the
     * scan button's text.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Button mScanButton;
    /**
     * When set, only devices advertising this service are listed.
     */
    private ParcelUuid mUuid;
    /**
     * True only between a successful startScan and the next stopScan; stopScan does nothing while
     * it is false, so calling it again has no effect.
     */
    private boolean mIsScanning = false;

    /**
     * @param uuid 只列出广播了该服务的设备；null 时列出全部设备
     */
    public static ScannerFragment getInstance(final UUID uuid) {
        final ScannerFragment fragment = new ScannerFragment();
        final Bundle args = new Bundle();
        if (uuid != null) {
            // With a null uuid no key is written, so onCreate leaves mUuid null and the scan is
            // unfiltered.
            args.putParcelable(PARAM_UUID, new ParcelUuid(uuid));
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 宿主界面实现此接口以得到用户选择的设备
     */
    public interface OnDeviceSelectedListener {
        /**
         * @param device 选中的设备
         * @param name   扫描到的设备名称，可能为 null
         */
        void onDeviceSelected(final BluetoothDevice device, final String name);

        /**
         * 用户取消了对话框
         */
        void onDialogCanceled();
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException at attach time if the host does not implement
        // OnDeviceSelectedListener.
        mListener = (OnDeviceSelectedListener) context;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null && args.containsKey(PARAM_UUID)) {
            mUuid = args.getParcelable(PARAM_UUID);
        }
    }

    @Override
    public void onDestroyView() {
        // A running scan is stopped before the view goes, so no result and no timed stop reaches
        // the torn-down list or button.
        stopScan();
        super.onDestroyView();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_device_selection, null);
        final ListView listview = dialogView.findViewById(android.R.id.list);
        mAdapter = new DeviceListAdapter(getActivity());
        listview.setAdapter(mAdapter);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.scanner_title)
                .setView(dialogView)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // cancel() rather than the button's own dismiss, so onCancel tells the host.
                        dialogInterface.cancel();
                    }
                })
                .create();

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only device rows are enabled, so the item is always a device here.
                stopScan();
                // dismiss, unlike cancel, does not trigger onCancel, so after a pick the host gets
                // onDeviceSelected alone.
                dialog.dismiss();
                final ExtendedBluetoothDevice d = (ExtendedBluetoothDevice) mAdapter.getItem(position);
                mListener.onDeviceSelected(d.device, d.name);
            }
        });

        mScanButton = dialogView.findViewById(R.id.action_scan);
        mScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsScanning) {
                    stopScan();
                } else {
                    startScan();
                }
            }
        });

        // Bonded devices go in before the first scan starts, so they head the list.
        addBondedDevices();
        // A dialog restored from saved state, for example after rotation, does not rescan by
        // itself; the user presses the scan button.
        if (savedInstanceState == null) {
            startScan();
        }
        return dialog;
    }

    @Override
    public void onCancel(@NonNull final DialogInterface dialog) {
        super.onCancel(dialog);
        // Reached from the negative button and from back or outside taps, but not from the dismiss
        // that follows a selection.
        mListener.onDialogCanceled();
    }

    /**
     * 已配对的设备放在列表的前面
     */
    private void addBondedDevices() {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            mAdapter.addBondedDevices(bluetoothAdapter.getBondedDevices());
        }
    }

    /**
     * 开始扫描，SCAN_DURATION 后自动停止
     */
    private void startScan() {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter or with Bluetooth off, a toast is shown and mIsScanning stays false, so
        // the button text is unchanged.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            MyToaskUtils.showCenterToask(getActivity(), getString(R.string.please_go_to_set_open_bluetooth));
            return;
        }
        mAdapter.clearDevices();
        mScanButton.setText(R.string.scanner_stop);

        final ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        final List<ScanFilter> filters = new ArrayList<>();
        // An empty filter list matches every advertiser; with mUuid set, only devices advertising
        // that service are reported.
        if (mUuid != null) {
            filters.add(new ScanFilter.Builder().setServiceUuid(mUuid).build());
        }
        BluetoothLeScannerCompat.getScanner().startScan(filters, settings, scanCallback);
        mIsScanning = true;
        // The automatic stop fires 5000 ms later unless stopScan removes it first.
        mHandler.postDelayed(stopScanTask, SCAN_DURATION);
    }

    private final Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    private void stopScan() {
        if (mIsScanning) {
            // Removing the pending task keeps the timer of an earlier, stopped scan from cutting
            // short a scan restarted within 5000 ms.
            mHandler.removeCallbacks(stopScanTask);
            mScanButton.setText(R.string.scanner_scan);
            BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
            mIsScanning = false;
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(final int callbackType, @NonNull final ScanResult result) {
            // A single result is wrapped in a list so that both callbacks share the adapter's
            // update path.
            mAdapter.update(Collections.singletonList(result));
        }

        @Override
        public void onBatchScanResults(@NonNull final List<ScanResult> results) {
            mAdapter.update(results);
        }

        @Override
        public void onScanFailed(final int errorCode) {
            // A failed scan resets mIsScanning and the button text so the user can press scan
            // again.
            stopScan();
        }
    };
}
