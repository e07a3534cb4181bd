package com.dalvonor.healthy.dfu;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.dfu.scanner.ScannerFragment;
import com.dalvonor.healthy.utils.ServiceUtil;

/**
 * Lets the user pick a device, then starts DfuService with the extras from the launching intent
 * plus that device.
 */
public class DfuInitiatorActivity extends AppCompatActivity implements ScannerFragment.OnDeviceSelectedListener {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If this activity was launched with no file to upload simply finish. This Activity should be launched only with proper arguments.
        if(!getIntent().hasExtra(DfuService.EXTRA_FILE_PATH)) {
            // finish() only schedules closing, so return before the scanner is shown.
            finish();
            return;
        }

		// Shown only on first creation. After recreation the fragment manager restores the dialog
		// itself, so a second scanner is not opened.
		if (savedInstanceState == null)
			ScannerFragment.getInstance(null).show(getSupportFragmentManager(), null);
	}

	@Override
	public void onDeviceSelected(final BluetoothDevice device, final String name) {
		// Obtain the file path and other parameters from the intent that started this activity
		final Intent intent = getIntent();
		final String deviceName = intent.getStringExtra(DfuService.EXTRA_DEVICE_NAME);
		final String filePath = intent.getStringExtra(DfuService.EXTRA_FILE_PATH);
		final String initFilePath = intent.getStringExtra(DfuService.EXTRA_INIT_FILE_PATH);
		final String deviceAddress = device.getAddress();
		// The name passed in the intent wins, then the scanned name, then the "not available"
		// text.
		final String deviceNameFinal = deviceName != null ? deviceName : name != null ? name : getString(R.string.not_available);
		// 0 when the caller gave no file type.
		final int fileType = intent.getIntExtra(DfuService.EXTRA_FILE_TYPE, 0);
		final boolean keepBond = intent.getBooleanExtra(DfuService.EXTRA_KEEP_BOND, false);

		final Intent service = new Intent(this, DfuService.class);
		service.putExtra(DfuService.EXTRA_DEVICE_ADDRESS, deviceAddress);
		service.putExtra(DfuService.EXTRA_DEVICE_NAME, deviceNameFinal);
		service.putExtra(DfuService.EXTRA_FILE_TYPE, fileType);
		service.putExtra(DfuService.EXTRA_FILE_PATH, filePath);
		// The init file path is forwarded only when the caller supplied one.
		if(intent.hasExtra(DfuService.EXTRA_INIT_FILE_PATH)) {
			service.putExtra(DfuService.EXTRA_INIT_FILE_PATH, initFilePath);
		}
		service.putExtra(DfuService.EXTRA_KEEP_BOND, keepBond);
		// Buttonless DFU is always requested, whatever the launching intent says.
		service.putExtra(DfuService.EXTRA_UNSAFE_EXPERIMENTAL_BUTTONLESS_DFU, true);

		// let's start the service
		ServiceUtil.startService(this, service);

		// and close this activity
		finish();
	}

	@Override
	public void onDialogCanceled() {
		// do nothing but close the activity
		finish();
	}
}
