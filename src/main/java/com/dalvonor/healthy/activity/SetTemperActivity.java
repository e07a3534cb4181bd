/*
 * Calibrates the temperature of a connected BLE device. A receiver keeps the latest reading for
 * each MAC from "SendOrReceiverTemper" broadcasts, and the user picks one connected device's MAC.
 * On commit, the entered value minus that device's last reading is saved as its compensation
 * through SharedPreferencesUtils. The MAC shown in mMacTv is the key for both the reading lookup
 * and the saved value, so changing the selection changes both.
 */
package com.dalvonor.healthy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.dalvonor.healthy.R;
import com.dalvonor.healthy.utils.EditTextUtil;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetTemperActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mBackIv;
    private Button mCommitBtn;
    private EditText mInputEt;
    private TextView mSelectDeviceTv, mMacTv;
    private SharedPreferencesUtils preferencesUtils;
    /**
     * Latest reading per MAC as a string; a newer broadcast for the same MAC replaces the old
     * value.
     */
    private Map<String, String> map = new HashMap<>();
    /**
     * Registered in onCreate and unregistered in onDestroy, so only readings that arrive while
     * this screen exists are recorded.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("SendOrReceiverTemper")) {
                String temper = intent.getStringExtra("temper");
                String deviceMacTag = intent.getStringExtra("deviceMacTag");
                map.put(deviceMacTag, temper);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_temper_layout);
        getSupportActionBar().hide();
        preferencesUtils = new SharedPreferencesUtils(this);
        initView();
        setListener();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SendOrReceiverTemper");
        registerReceiver(receiver, intentFilter);
    }

    private void initView() {
        mBackIv = findViewById(R.id.iv_back);
        mCommitBtn = findViewById(R.id.btn_commit);
        mInputEt = findViewById(R.id.et_temper);
        mSelectDeviceTv = findViewById(R.id.tv_select);
        mMacTv = findViewById(R.id.tv_mac);
        List<BleDevice> bleDeviceList = BleManager.getInstance().getAllConnectedDevice();
        // Defaults to the first connected device. With none, mMacTv stays empty, and tapping the
        // selector shows a toast instead of the list.
        if (bleDeviceList.size() > 0) {
            mMacTv.setText(bleDeviceList.get(0).getMac());
        }

        mInputEt.addTextChangedListener(textWatcher);
    }

    private void setListener() {
        mBackIv.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);
        mSelectDeviceTv.setOnClickListener(this);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit of the input field.
            EditTextUtil.keepTwoDecimals(mInputEt, 2);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_commit:
                // Commit requires at least one connected device.
                if (BleManager.getInstance().getAllConnectedDevice().size() == 0) {
                    Toast.makeText(this, R.string.not_device, Toast.LENGTH_SHORT).show();
                } else {
                    String inputStr = mInputEt.getText().toString();
                    // Rejects empty input and the exact strings "0", "0." and "0.0".
                    if (TextUtils.isEmpty(inputStr) || inputStr.equals("0") || inputStr.equals("0.") || inputStr.equals("0.0")) {
                        Toast.makeText(this, R.string.input_temperature, Toast.LENGTH_SHORT).show();
                    } else {
                        // Saves only if a reading for the selected MAC has arrived; otherwise
                        // nothing is stored and no toast is shown.
                        if (!TextUtils.isEmpty(map.get(mMacTv.getText().toString()))) {
                            BigDecimal inputTemp = new BigDecimal(mInputEt.getText().toString());
                            BigDecimal realTemp = new BigDecimal(map.get(mMacTv.getText().toString()));

                            // BigDecimal keeps the decimal digits exact. For example, input 37.00
                            // with reading 36.5 gives 0.50, and the stored value is the string
                            // "0.50".
                            String capTemp = inputTemp.subtract(realTemp).toString();
                            preferencesUtils.setCompensationTemperature(mMacTv.getText().toString(), capTemp);
                            Toast.makeText(this, R.string.set_up_success, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case R.id.tv_select:
                // The selection list opens only when a MAC is shown.
                if (TextUtils.isEmpty(mMacTv.getText())) {
                    Toast.makeText(this, R.string.not_ble_device, Toast.LENGTH_SHORT).show();
                } else {
                    showDialog();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void showDialog() {
        // Lists the MACs of the connected devices and preselects the one now shown, or index 0 if
        // it is not among them. Picking one replaces mMacTv, which changes the key used by commit.
        List<BleDevice> bleDeviceList = BleManager.getInstance().getAllConnectedDevice();
        String[] arr = new String[bleDeviceList.size()];
        int pos = 0;
        for (int i = 0; i < bleDeviceList.size(); i++) {
            arr[i] = bleDeviceList.get(i).getMac();
            if (bleDeviceList.get(i).getMac().equals(mMacTv.getText().toString())) {
                pos = i;
            }
        }
        new XPopup.Builder(this)
                .asCenterList(getString(R.string.select_device), arr,
                        null,
                        pos,
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                mMacTv.setText(text);
                            }
                        })
                .show();
    }
}
