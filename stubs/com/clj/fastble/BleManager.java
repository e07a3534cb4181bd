/*
 * Stand-in for FastBle's com.clj.fastble.BleManager (2.x API), which no registry serves: the members this app calls,
 * written from its callers. It does the work over android.bluetooth, so on a phone it talks to the thermometer:
 * scans with BluetoothLeScanner, connects with connectGatt and discovers the services, switches notifications on
 * (setCharacteristicNotification and the CCCD descriptor write), writes and reads characteristics, one GATT request
 * at a time per device. Every callback comes on the main thread.
 */
package com.clj.fastble;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.BleLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressLint("MissingPermission")
@SuppressWarnings("deprecation")
public class BleManager {
    /** Client Characteristic Configuration descriptor: writing it switches notifications on at the device. */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int WRITE = 0;
    private static final int NOTIFY = 1;
    private static final int READ = 2;

    private static final BleManager INSTANCE = new BleManager();

    private Application context;
    private Handler handler;
    private BluetoothAdapter bluetoothAdapter;
    private BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().build();
    private int reConnectCount = 0;
    private long reConnectInterval = 5000;
    private int operateTimeout = 5000;

    /** The latest advertisement of each device seen, by MAC: connect uses its device object and name. */
    private final Map<String, ScanResult> scanned = new HashMap<>();
    /** Every connection, connecting or connected, by MAC, in the order they were made. */
    private final Map<String, Connection> connections = new LinkedHashMap<>();

    private BleScanCallback scanCallback;
    private BluetoothLeScanner scanner;
    private ScanCallback leScanCallback;
    private List<BleDevice> scanResults;
    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            cancelScan();
        }
    };

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /** Binds the manager to the application and its Bluetooth adapter; a new application starts from nothing. */
    public void init(Application app) {
        if (context == app) {
            return;
        }
        context = app;
        handler = new Handler(Looper.getMainLooper());
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
        scanCallback = null;
        scanner = null;
        leScanCallback = null;
        scanResults = null;
        scanned.clear();
        connections.clear();
    }

    public BleManager enableLog(boolean enable) {
        BleLog.isPrint = enable;
        return this;
    }

    /** A connect that fails is tried again count times, intervalMillis apart, before onConnectFail. */
    public BleManager setReConnectCount(int count, long intervalMillis) {
        reConnectCount = count;
        reConnectInterval = intervalMillis;
        return this;
    }

    /** How long a connect (without auto-connect) or a GATT request may wait for its answer. */
    public BleManager setOperateTimeout(int timeoutMillis) {
        operateTimeout = timeoutMillis;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRuleConfig = config;
    }

    public boolean isSupportBle() {
        return bluetoothAdapter != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /** Asks the adapter to switch Bluetooth on (Android 13 and later refuse this to ordinary apps). */
    public void enableBluetooth() {
        if (bluetoothAdapter == null) {
            return;
        }
        try {
            bluetoothAdapter.enable();
        } catch (SecurityException e) {
            BleLog.w("enableBluetooth: " + e.getMessage());
        }
    }

    /** Scans for devices until the scan rule's timeout or cancelScan. One scan runs at a time. */
    public void scan(final BleScanCallback callback) {
        if (!onMainThread(new Runnable() {
            @Override
            public void run() {
                scan(callback);
            }
        })) {
            return;
        }
        BluetoothLeScanner leScanner = isBlueEnable() ? bluetoothAdapter.getBluetoothLeScanner() : null;
        if (scanCallback != null || leScanner == null) {
            BleLog.w(leScanner == null ? "scan: Bluetooth is off" : "scan: another scan is running");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onScanStarted(false);
                    callback.onScanFinished(new ArrayList<BleDevice>());
                }
            });
            return;
        }
        scanCallback = callback;
        scanner = leScanner;
        scanResults = new ArrayList<>();
        leScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        found(callback, result);
                    }
                });
            }

            @Override
            public void onScanFailed(final int errorCode) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BleLog.w("scan failed, error " + errorCode);
                        if (scanCallback == callback) {
                            cancelScan();
                        }
                    }
                });
            }
        };
        // Posted before the scan starts, so it comes before any result.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onScanStarted(true);
            }
        });
        try {
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            // This scan passes no filters, so of the scan rule only the timeout and auto-connect
            // flag take effect here. FastBle also narrows the scan by the rule's service UUIDs,
            // device names and MAC.
            scanner.startScan(null, settings, leScanCallback);
        } catch (SecurityException e) {
            BleLog.w("scan: " + e.getMessage());
            cancelScan();
            return;
        }
        if (scanRuleConfig.getScanTimeOut() > 0) {
            handler.postDelayed(scanTimeout, scanRuleConfig.getScanTimeOut());
        }
    }

    private void found(BleScanCallback callback, ScanResult result) {
        if (scanCallback != callback) {
            return;
        }
        BluetoothDevice device = result.getDevice();
        scanned.put(device.getAddress(), result);
        BleDevice bleDevice = new BleDevice(device.getAddress(), nameOf(device, result), result.getRssi());
        callback.onLeScan(bleDevice);
        for (BleDevice seen : scanResults) {
            if (seen.getMac().equals(bleDevice.getMac())) {
                return;
            }
        }
        scanResults.add(bleDevice);
        callback.onScanning(bleDevice);
    }

    /** Stops the running scan, whose callback then hears onScanFinished with what it found. */
    public void cancelScan() {
        if (!onMainThread(new Runnable() {
            @Override
            public void run() {
                cancelScan();
            }
        })) {
            return;
        }
        if (scanCallback == null) {
            return;
        }
        handler.removeCallbacks(scanTimeout);
        try {
            scanner.stopScan(leScanCallback);
        } catch (IllegalStateException | SecurityException e) {
            BleLog.w("cancelScan: " + e.getMessage());
        }
        final BleScanCallback callback = scanCallback;
        final List<BleDevice> found = scanResults;
        scanCallback = null;
        scanner = null;
        leScanCallback = null;
        scanResults = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onScanFinished(found);
            }
        });
    }

    /**
     * Connects to the device with this MAC, using the device object of its latest advertisement when it was
     * scanned. A connection already made or under way for the MAC is handed to the new callback. Called off the
     * main thread, it connects from there and returns null.
     */
    public BluetoothGatt connect(final String mac, final BleGattCallback callback) {
        if (!onMainThread(new Runnable() {
            @Override
            public void run() {
                connect(mac, callback);
            }
        })) {
            return null;
        }
        final Connection existing = connections.get(mac);
        if (existing != null) {
            existing.callback = callback;
            callback.onStartConnect();
            if (existing.connected) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onConnectSuccess(existing.bleDevice, existing.gatt, BluetoothGatt.GATT_SUCCESS);
                    }
                });
            }
            return existing.gatt;
        }
        ScanResult result = scanned.get(mac);
        BluetoothDevice device = result != null ? result.getDevice() : bluetoothAdapter.getRemoteDevice(mac);
        final BleDevice bleDevice = new BleDevice(mac, nameOf(device, result), result != null ? result.getRssi() : 0);
        callback.onStartConnect();
        if (!isBlueEnable()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_OTHER, "Bluetooth not enable!"));
                }
            });
            return null;
        }
        Connection connection = new Connection(bleDevice, device, callback);
        connections.put(mac, connection);
        connection.open();
        return connection.gatt;
    }

    public boolean isConnected(String mac) {
        Connection connection = connections.get(mac);
        return connection != null && connection.connected;
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> devices = new ArrayList<>();
        for (Connection connection : connections.values()) {
            if (connection.connected) {
                devices.add(connection.bleDevice);
            }
        }
        return devices;
    }

    /** Ends the connection; its callback hears onDisConnected with isActiveDisconnect true. */
    public void disconnect(final BleDevice bleDevice) {
        if (!onMainThread(new Runnable() {
            @Override
            public void run() {
                disconnect(bleDevice);
            }
        })) {
            return;
        }
        Connection connection = connections.get(bleDevice.getMac());
        if (connection != null) {
            connection.disconnect();
        }
    }

    public void disconnectAllDevice() {
        if (!onMainThread(new Runnable() {
            @Override
            public void run() {
                disconnectAllDevice();
            }
        })) {
            return;
        }
        for (Connection connection : new ArrayList<>(connections.values())) {
            connection.disconnect();
        }
    }

    /** Writes data to the characteristic; the callback hears the device's acknowledgement. */
    public void write(final BleDevice bleDevice, final String serviceUuid, final String writeUuid, final byte[] data,
                      final BleWriteCallback callback) {
        if (!onMainThread(new Runnable() {
            @Override
            public void run() {
                write(bleDevice, serviceUuid, writeUuid, data, callback);
            }
        })) {
            return;
        }
        // The whole array goes out as one write request and is always reported as packet 1 of 1.
        // FastBle by default splits data longer than 20 bytes into several writes and reports each
        // packet's number and the total.
        submit(bleDevice, serviceUuid, writeUuid, new Operation(WRITE, data, callback));
    }

    /** Subscribes to the characteristic's notifications; each value the device sends reaches the callback. */
    public void notify(final BleDevice bleDevice, final String serviceUuid, final String notifyUuid,
                       final BleNotifyCallback callback) {
        if (!onMainThread(new Runnable() {
            @Override
            public void run() {
                BleManager.this.notify(bleDevice, serviceUuid, notifyUuid, callback);
            }
        })) {
            return;
        }
        submit(bleDevice, serviceUuid, notifyUuid, new Operation(NOTIFY, null, callback));
    }

    public void read(final BleDevice bleDevice, final String serviceUuid, final String readUuid,
                     final BleReadCallback callback) {
        if (!onMainThread(new Runnable() {
            @Override
            public void run() {
                read(bleDevice, serviceUuid, readUuid, callback);
            }
        })) {
            return;
        }
        submit(bleDevice, serviceUuid, readUuid, new Operation(READ, null, callback));
    }

    /** Finds the connection and the characteristic for an operation and queues it, or fails it at once. */
    private void submit(BleDevice bleDevice, String serviceUuid, String characteristicUuid, final Operation operation) {
        Connection connection = connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = null;
        if (connection != null && connection.connected) {
            try {
                BluetoothGattService service = connection.gatt.getService(UUID.fromString(serviceUuid));
                if (service != null) {
                    characteristic = service.getCharacteristic(UUID.fromString(characteristicUuid));
                }
            } catch (IllegalArgumentException e) {
                BleLog.w("not a UUID: " + e.getMessage());
            }
        }
        if (characteristic == null) {
            final BleException exception = new BleException(BleException.ERROR_CODE_OTHER,
                    connection == null || !connection.connected ? "This device not connect!" : "this characteristic not found!");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    operation.end(exception, null);
                }
            });
            return;
        }
        operation.characteristic = characteristic;
        connection.enqueue(operation);
    }

    /** Runs now when called on the main thread; otherwise posts again there and returns false. */
    private boolean onMainThread(Runnable again) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return true;
        }
        handler.post(again);
        return false;
    }

    private static String nameOf(BluetoothDevice device, ScanResult result) {
        String name = null;
        try {
            name = device.getName();
        } catch (SecurityException e) {
            BleLog.w("device name: " + e.getMessage());
        }
        if (name == null && result != null && result.getScanRecord() != null) {
            name = result.getScanRecord().getDeviceName();
        }
        return name;
    }

    private static byte[] copy(byte[] value) {
        return value == null ? null : value.clone();
    }

    /** One queued GATT request and the callback that hears its end. */
    private static class Operation {
        final int kind;
        final byte[] data;
        final Object callback;
        BluetoothGattCharacteristic characteristic;

        Operation(int kind, byte[] data, Object callback) {
            this.kind = kind;
            this.data = data;
            this.callback = callback;
        }

        /** Tells the callback: exception null is success; value is what a read returned. */
        void end(BleException exception, byte[] value) {
            if (kind == WRITE) {
                BleWriteCallback write = (BleWriteCallback) callback;
                if (exception == null) {
                    write.onWriteSuccess(1, 1, data);
                } else {
                    write.onWriteFailure(exception);
                }
            } else if (kind == NOTIFY) {
                BleNotifyCallback notify = (BleNotifyCallback) callback;
                if (exception == null) {
                    notify.onNotifySuccess();
                } else {
                    notify.onNotifyFailure(exception);
                }
            } else {
                BleReadCallback read = (BleReadCallback) callback;
                if (exception == null) {
                    read.onReadSuccess(value);
                } else {
                    read.onReadFailure(exception);
                }
            }
        }
    }

    /**
     * One GATT connection: its state, its subscriptions and its queue of requests. The Bluetooth stack calls it on
     * its own threads; each call is posted to the main thread, where all of its state is touched.
     */
    private class Connection extends BluetoothGattCallback {
        final BleDevice bleDevice;
        final BluetoothDevice device;
        BleGattCallback callback;
        BluetoothGatt gatt;
        /** Connected and the services discovered. */
        boolean connected;
        boolean activeDisconnect;
        int retries;
        final Map<UUID, BleNotifyCallback> subscriptions = new HashMap<>();
        /** The head is the request under way. */
        final LinkedList<Operation> operations = new LinkedList<>();
        /** While a request's callback runs; a request it queues is started by finish, after it. */
        boolean ending;

        final Runnable connectTimeout = new Runnable() {
            @Override
            public void run() {
                failed(new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
            }
        };
        final Runnable operationTimeout = new Runnable() {
            @Override
            public void run() {
                finish(new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"), null);
            }
        };

        Connection(BleDevice bleDevice, BluetoothDevice device, BleGattCallback callback) {
            this.bleDevice = bleDevice;
            this.device = device;
            this.callback = callback;
        }

        void open() {
            BleLog.i("connect " + bleDevice.getMac() + ", try " + (retries + 1));
            try {
                gatt = device.connectGatt(context, scanRuleConfig.isAutoConnect(), this, BluetoothDevice.TRANSPORT_LE);
            } catch (SecurityException e) {
                BleLog.w("connect: " + e.getMessage());
            }
            if (gatt == null) {
                failed(new BleException(BleException.ERROR_CODE_OTHER, "connectGatt refused"));
            } else if (!scanRuleConfig.isAutoConnect()) {
                handler.postDelayed(connectTimeout, operateTimeout);
            }
        }

        /** True while g is this connection's live GATT client. */
        boolean current(BluetoothGatt g) {
            return connections.get(bleDevice.getMac()) == this && g == gatt;
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!current(g)) {
                        return;
                    }
                    BleLog.i(bleDevice.getMac() + " state " + newState + ", status " + status);
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        if (!connected && !g.discoverServices()) {
                            failed(new BleException(BleException.ERROR_CODE_OTHER, "discover services fail"));
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                        if (connected) {
                            ended(status);
                        } else {
                            failed(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status " + status));
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!current(g) || connected) {
                        return;
                    }
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        failed(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status " + status));
                        return;
                    }
                    handler.removeCallbacks(connectTimeout);
                    connected = true;
                    callback.onConnectSuccess(bleDevice, g, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
            final UUID uuid = characteristic.getUuid();
            final byte[] value = copy(characteristic.getValue());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!current(g)) {
                        return;
                    }
                    if (isHead(WRITE, uuid)) {
                        finish(statusException(status), null);
                    } else {
                        // A write answer for no write of ours never comes from a phone's stack. It is how a host's
                        // Bluetooth shadow (ShadowBluetoothGatt.writeIncomingCharacteristic) hands in a value the
                        // device sends, so it is taken as that.
                        received(uuid, value);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            changed(g, characteristic.getUuid(), copy(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            changed(g, characteristic.getUuid(), copy(value));
        }

        void changed(final BluetoothGatt g, final UUID uuid, final byte[] value) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (current(g)) {
                        received(uuid, value);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            read(g, characteristic.getUuid(), copy(characteristic.getValue()), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            read(g, characteristic.getUuid(), copy(value), status);
        }

        void read(final BluetoothGatt g, final UUID uuid, final byte[] value, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (current(g) && isHead(READ, uuid)) {
                        finish(statusException(status), value);
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
            final UUID uuid = descriptor.getCharacteristic().getUuid();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (current(g) && isHead(NOTIFY, uuid)) {
                        finish(statusException(status), null);
                    }
                }
            });
        }

        void received(UUID uuid, byte[] value) {
            BleNotifyCallback subscription = subscriptions.get(uuid);
            if (subscription != null) {
                subscription.onCharacteristicChanged(value);
            }
        }

        boolean isHead(int kind, UUID uuid) {
            Operation head = operations.peek();
            return head != null && head.kind == kind && head.characteristic.getUuid().equals(uuid);
        }

        BleException statusException(int status) {
            return status == BluetoothGatt.GATT_SUCCESS ? null
                    : new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status " + status);
        }

        void enqueue(Operation operation) {
            operations.add(operation);
            if (operations.size() == 1 && !ending) {
                startNext();
            }
        }

        /** Issues the head request; its answer comes to one of the callbacks above. */
        void startNext() {
            Operation operation = operations.peek();
            if (operation == null) {
                return;
            }
            handler.postDelayed(operationTimeout, operateTimeout);
            BluetoothGattCharacteristic characteristic = operation.characteristic;
            boolean issued;
            try {
                if (operation.kind == WRITE) {
                    characteristic.setValue(operation.data);
                    issued = gatt.writeCharacteristic(characteristic);
                } else if (operation.kind == READ) {
                    issued = gatt.readCharacteristic(characteristic);
                } else {
                    subscriptions.put(characteristic.getUuid(), (BleNotifyCallback) operation.callback);
                    issued = gatt.setCharacteristicNotification(characteristic, true);
                    BluetoothGattDescriptor cccd = characteristic.getDescriptor(CCCD);
                    if (issued && cccd == null) {
                        // No CCCD: the device sends without being asked, the local switch is all there is.
                        finish(null, null);
                        return;
                    }
                    if (issued) {
                        boolean indicate = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0
                                && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
                        cccd.setValue(indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                                : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        issued = gatt.writeDescriptor(cccd);
                    }
                }
            } catch (SecurityException e) {
                BleLog.w("request: " + e.getMessage());
                issued = false;
            }
            if (!issued) {
                finish(new BleException(BleException.ERROR_CODE_OTHER, "the Bluetooth stack refused the request"), null);
            }
        }

        /** Ends the head request and starts the next one. */
        void finish(BleException exception, byte[] value) {
            handler.removeCallbacks(operationTimeout);
            Operation operation = operations.poll();
            if (operation == null) {
                return;
            }
            if (exception != null && operation.kind == NOTIFY) {
                subscriptions.remove(operation.characteristic.getUuid());
            }
            ending = true;
            operation.end(exception, value);
            ending = false;
            startNext();
        }

        void disconnect() {
            activeDisconnect = true;
            if (connected) {
                gatt.disconnect();
            } else {
                failed(new BleException(BleException.ERROR_CODE_OTHER, "disconnected before the connection was made"));
            }
        }

        /** Closes the GATT client and forgets the requests still queued, telling each of them. */
        BluetoothGatt close() {
            handler.removeCallbacks(connectTimeout);
            handler.removeCallbacks(operationTimeout);
            BluetoothGatt closed = gatt;
            gatt = null;
            if (closed != null) {
                closed.disconnect();
                closed.close();
            }
            BleException gone = new BleException(BleException.ERROR_CODE_OTHER, "This device not connect!");
            while (!operations.isEmpty()) {
                operations.poll().end(gone, null);
            }
            subscriptions.clear();
            return closed;
        }

        /** The attempt failed: try again while retries are left, else tell the callback. */
        void failed(BleException exception) {
            close();
            if (!activeDisconnect && retries < reConnectCount) {
                retries++;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (connections.get(bleDevice.getMac()) == Connection.this) {
                            open();
                        }
                    }
                }, reConnectInterval);
                return;
            }
            connections.remove(bleDevice.getMac());
            BleLog.w("connect " + bleDevice.getMac() + " failed: " + exception.getDescription());
            callback.onConnectFail(bleDevice, exception);
        }

        /** A working connection ended. */
        void ended(int status) {
            connected = false;
            BluetoothGatt closed = close();
            connections.remove(bleDevice.getMac());
            callback.onDisConnected(activeDisconnect, bleDevice, closed, status);
        }
    }
}
