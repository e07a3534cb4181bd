/*
 * Firmware update screen that runs three steps in order: download the package, pick a device, then
 * upload. onCreate fixes the zip path and registers a non-exported receiver for the download
 * result broadcasts, plus the DFU progress listener. It then starts the download at once, and both
 * registrations are removed in onDestroy. isZipReady, isUploading and the selected device decide
 * the button states in freshUploadButton, which runs after each change to them. The DFU library's
 * callbacks update the status text and bar, and completion, abort and error all end in
 * onDfuFinished.
 */
package com.dalvonor.healthy.dfu;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.dfu.scanner.ScannerFragment;
import com.dalvonor.healthy.https.GeneralHttpConnector;
import com.dalvonor.healthy.utils.BroadcastUtil;
import com.dalvonor.healthy.utils.DownLoadAndDecZipUtil;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * 固件升级界面：从服务器下载固件包 ota.zip，用户选择体温贴后交给 DfuService 升级，并显示升级进度。
 */
public class DfuActivity extends AppCompatActivity implements View.OnClickListener, ScannerFragment.OnDeviceSelectedListener {
    private ImageView iv_back;
    private TextView tv_file_state, tv_device_name, tv_dfu_state;
    private Button btn_download, btn_select_device, btn_upload;
    private ProgressBar progressbar_file;

    /**
     * 固件包保存的位置：外部缓存目录下的 ota/ota.zip
     */
    private String zipPath;
    /**
     * Set only by the success broadcast and cleared when a download starts or fails, so a file
     * left on disk is not used until a new download succeeds.
     */
    private boolean isZipReady = false;
    /**
     * True from the start of an upload until it completes, fails or is aborted.
     */
    private boolean isUploading = false;
    /**
     * Set by onDeviceSelected; its address is the one DfuServiceInitiator targets.
     */
    private BluetoothDevice selectedDevice;
    private String selectedDeviceName;

    /**
     * Field initialisers run before onCreate, so the receiver exists when it is registered there.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastUtil.DownloadOtaZipSuccessBrocast.equals(action)) {
                isZipReady = true;
                tv_file_state.setText(R.string.dfu_download_success);
                btn_download.setVisibility(View.GONE);
            } else if (BroadcastUtil.DownloadOtaZipFailBrocast.equals(action)) {
                isZipReady = false;
                tv_file_state.setText(R.string.dfu_download_failed);
                btn_download.setVisibility(View.VISIBLE);
            }
            // Runs for both outcomes so the upload button follows the new isZipReady value.
            freshUploadButton();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfu);
        getSupportActionBar().hide();
        initView();

        // Computed before downloadZip, because the download writes to this path and startDfu later
        // uploads from it.
        zipPath = DownLoadAndDecZipUtil.getSaveZipPath(this) + DownLoadAndDecZipUtil.getZipFileName();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastUtil.DownloadOtaZipSuccessBrocast);
        filter.addAction(BroadcastUtil.DownloadOtaZipFailBrocast);
        // Registered before downloadZip so the result broadcast has a receiver.
        // RECEIVER_NOT_EXPORTED stops other apps from sending to it.
        ContextCompat.registerReceiver(this, downloadReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Progress callbacks reach dfuProgressListener only while it is registered, that is, until
        // onDestroy.
        DfuServiceListenerHelper.registerProgressListener(this, dfuProgressListener);

        downloadZip();
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_file_state = findViewById(R.id.tv_file_state);
        tv_device_name = findViewById(R.id.tv_device_name);
        tv_dfu_state = findViewById(R.id.tv_dfu_state);
        btn_download = findViewById(R.id.btn_download);
        btn_select_device = findViewById(R.id.btn_select_device);
        btn_upload = findViewById(R.id.btn_upload);
        progressbar_file = findViewById(R.id.progressbar_file);

        iv_back.setOnClickListener(this);
        btn_download.setOnClickListener(this);
        btn_select_device.setOnClickListener(this);
        btn_upload.setOnClickListener(this);
    }

    /**
     * 下载固件包，结果通过 DownloadOtaZipSuccessBrocast / DownloadOtaZipFailBrocast 广播返回
     */
    private void downloadZip() {
        // Readiness is cleared first so upload stays disabled while a new file is fetched.
        isZipReady = false;
        tv_file_state.setText(R.string.dfu_downloading);
        btn_download.setVisibility(View.GONE);
        freshUploadButton();
        // The result arrives later through the two broadcasts, not as a return value.
        new DownLoadAndDecZipUtil(this, GeneralHttpConnector.baseURL + "firmware/ota.zip", zipPath).execute();
    }

    /**
     * 固件包已下载、已选设备且不在升级中时才能开始升级
     */
    private void freshUploadButton() {
        // Example: with the zip ready and a device chosen but isUploading true, upload is
        // disabled. Once onDfuFinished clears the flag, all three buttons are enabled again.
        btn_upload.setEnabled(isZipReady && selectedDevice != null && !isUploading);
        // Select and download are locked during an upload; back stays active.
        btn_select_device.setEnabled(!isUploading);
        btn_download.setEnabled(!isUploading);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_download:
                downloadZip();
                break;
            case R.id.btn_select_device:
                // The choice comes back through the OnDeviceSelectedListener methods this activity
                // implements.
                ScannerFragment.getInstance(null).show(getSupportFragmentManager(), "scanner");
                break;
            case R.id.btn_upload:
                startDfu();
                break;
        }
    }

    @Override
    public void onDeviceSelected(BluetoothDevice device, String name) {
        selectedDevice = device;
        // A device with no name shows the not-available string, and that string is also the name
        // passed to DFU.
        selectedDeviceName = name != null ? name : getString(R.string.not_available);
        tv_device_name.setText(selectedDeviceName + "  " + device.getAddress());
        freshUploadButton();
    }

    @Override
    public void onDialogCanceled() {
        // 取消选择时保留之前选中的设备
    }

    /**
     * 开始升级：把固件包和选中的设备交给 DfuService
     */
    private void startDfu() {
        // Set before the service starts so the buttons lock before the first progress callback
        // arrives.
        isUploading = true;
        freshUploadButton();
        progressbar_file.setProgress(0);
        tv_dfu_state.setText(R.string.dfu_status_connecting);
        // On Android O and later the library's notification channel is created before the DFU
        // service starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(this);
        }
        // Targets the chosen address with the zip at zipPath. From here on, DfuService reports
        // only through dfuProgressListener.
        new DfuServiceInitiator(selectedDevice.getAddress())
                .setDeviceName(selectedDeviceName)
                .setKeepBond(false)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)
                .setZip(zipPath)
                .start(this, DfuService.class);
    }

    /**
     * 升级结束（完成、失败或取消）后恢复按钮
     */
    private void onDfuFinished(String state) {
        // Clearing the flag before freshUploadButton re-enables select and download, and upload
        // too if the zip and device are still set.
        isUploading = false;
        tv_dfu_state.setText(state);
        freshUploadButton();
    }

    /**
     * Callbacks from this listener drive all status text and progress for the running upload.
     */
    private final DfuProgressListener dfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            tv_dfu_state.setText(R.string.dfu_status_connecting);
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            tv_dfu_state.setText(R.string.dfu_status_starting);
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            tv_dfu_state.setText(R.string.dfu_status_switching_to_dfu);
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            // percent runs from 0 to 100 and also fills the uploading status format.
            progressbar_file.setProgress(percent);
            tv_dfu_state.setText(getString(R.string.dfu_status_uploading, percent));
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            tv_dfu_state.setText(R.string.dfu_status_validating);
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            tv_dfu_state.setText(R.string.dfu_status_disconnecting);
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            // Forces a full bar even if the last progress event reported less than 100.
            progressbar_file.setProgress(100);
            onDfuFinished(getString(R.string.dfu_status_completed));
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            onDfuFinished(getString(R.string.dfu_status_aborted));
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            // The library's message is inserted into the error string format.
            onDfuFinished(getString(R.string.dfu_status_error, message));
        }
    };

    @Override
    protected void onDestroy() {
        DfuServiceListenerHelper.unregisterProgressListener(this, dfuProgressListener);
        // Unregistered to match the registration in onCreate, so neither the receiver nor the
        // listener outlives the activity.
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }
}
