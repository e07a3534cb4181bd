package com.dalvonor.healthy;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dalvonor.healthy.Service.AutoReConnectService;
import com.dalvonor.healthy.blebluetooth.BluetoothUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays a thermometer (service 0000cf66, notify 0000cf65, write 0000cf64) through Robolectric's Bluetooth shadows, for
 * the tests and the start command: it answers the app's scans and connection, sends readings and battery levels and
 * keeps the commands the app writes to it.
 */
public final class Thermometer {
    public static final UUID SERVICE = UUID.fromString("0000cf66-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000cf65-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000cf64-0000-1000-8000-00805f9b34fb");

    private static final List<ServiceController<?>> RUNNING = new ArrayList<>();
    public final String mac;
    /** The commands the app wrote, as upper-case hex, oldest first. */
    public final List<String> commands = new ArrayList<>();
    private final BluetoothDevice device;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic notify;
    private BluetoothGatt gatt;

    /**
     * Bluetooth LE present and on, with the permissions scanning and connecting ask for; the app's static Bluetooth
     * flags start as in a new process (an earlier test may have left a screen that turns reconnecting off).
     */
    public static void bluetoothOn() {
        BluetoothUtils.setIsCanAutoReConnect(true);
        BluetoothUtils.setIsStartAutoConnecting(false);
        AutoReConnectService.isScanning = false;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** A thermometer with this MAC that advertises this name (the app lists names containing T1 or T3). */
    public Thermometer(String mac, String name) {
        this.mac = mac;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // the shadow hands a notification in as a write of the characteristic, so it must be writable
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
    }

    /** Comes into range with this signal strength (dBm): every scan that starts from now on finds it. */
    public Thermometer advertise(int rssi) {
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, null, rssi, System.nanoTime()));
        return this;
    }

    /** True once the app has opened a connection to it that this thermometer has not answered yet. */
    public boolean isAsked() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        return !gatts.isEmpty() && gatts.get(gatts.size() - 1) != gatt && !shadowOf(gatts.get(gatts.size() - 1)).isClosed();
    }

    /**
     * Runs the main looper with its clock in step with real time (the app's Timer threads run in real time, its
     * scans end on the looper's clock) until the condition holds, for 15 s at most.
     */
    public static void waitFor(BooleanSupplier condition) {
        long start = System.currentTimeMillis();
        long last = start;
        while (!condition.getAsBoolean()) {
            if (last - start > 15000) {
                throw new AssertionError("condition not met in 15 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            long now = System.currentTimeMillis();
            TestSupport.idleFor(now - last);
            last = now;
        }
    }

    /** Answers the app's next connection (waiting for it): connected, services found, notifications allowed. */
    public void accept() {
        waitFor(this::isAsked);
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        shadowOf(gatt).setGattCallback(new Recorder(shadowOf(gatt).getGattCallback()));
        shadowOf(gatt).notifyConnection(mac);
        TestSupport.idleFor(1000);
    }

    /** Drops the connection from its side (switched off or out of range). */
    public void drop() {
        shadowOf(gatt).notifyDisconnection(mac);
        TestSupport.idleFor(100);
    }

    /** Sends a packet, given in hex, on the notify characteristic. */
    public void send(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        notify.setValue(bytes);
        shadowOf(gatt).writeIncomingCharacteristic(notify);
        TestSupport.idleFor(50);
    }

    /** Sends a reading: A1 05, sign (00 negative), tenths as a little-endian uint16, one spare byte. */
    public void reading(double value) {
        int tenths = (int) Math.round(Math.abs(value) * 10);
        send(String.format(Locale.ROOT, "A105%02X%02X%02X00", value < 0 ? 0 : 1, tenths & 0xFF, tenths >> 8));
    }

    /** Sends the battery packet A3 05 with this raw level (the app shows raw × 3.3 %). */
    public void battery(int raw) {
        send(String.format(Locale.ROOT, "A305%02X", raw));
    }

    /**
     * Runs the services of these classes that the app started since the last call, as Android would (e.g.
     * BluetoothMonitorService, which connects); services of other classes started meanwhile are dropped.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices(Class<?>... classes) throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            if (Arrays.asList(classes).contains(cls)) {
                RUNNING.add(Robolectric.buildService((Class<? extends Service>) cls, intent).create().startCommand(0, 1));
            }
        }
        TestSupport.idleFor(500);
    }

    /** Destroys the services runStartedServices ran, so their timers end with the test. */
    public static void stopServices() {
        for (ServiceController<?> service : RUNNING) {
            service.destroy();
        }
        RUNNING.clear();
    }

    /** Passes the calls the app's callback needs on to it and keeps the commands the app writes. */
    private class Recorder extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Recorder(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (c.getUuid().equals(WRITE)) {
                StringBuilder hex = new StringBuilder();
                for (byte b : c.getValue()) {
                    hex.append(String.format("%02X", b));
                }
                commands.add(hex.toString());
            }
            app.onCharacteristicWrite(g, c, status);
        }
    }
}
