/*
 * Checks how the app decodes packets from a fake thermometer and what it sends back to it, using
 * Robolectric. The first test feeds reading and battery packets and reads the values back from the
 * app's broadcasts. The second test checks the two-command shutdown sequence sent on connect, and
 * the reminder broadcast for readings at or below the threshold. Each test connects first, then
 * drives the fake device `t1` and inspects its `commands` list or the recorded broadcasts.
 */
package com.dalvonor.healthy.blebluetooth;

import android.app.Application;
import android.content.Intent;

import com.clj.fastble.BleManager;
import com.dalvonor.healthy.TestSupport;
import com.dalvonor.healthy.Thermometer;
import com.dalvonor.healthy.utils.BroadcastUtil;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6, the thermometer protocol: packets read, levels worked out, the shutdown order and its reminder. */
@RunWith(RobolectricTestRunner.class)
public class ThermometerProtocolTest {
    private Application app;
    /**
     * JUnit builds a new test instance for each test, so every test starts with a fresh fake
     * device and an empty command list.
     */
    private final Thermometer t1 = new Thermometer("AA:BB:CC:00:00:01", "T1-A");

    /**
     * Static and run once per class, so all tests share one stub server.
     */
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Before
    public void setUp() {
        TestSupport.freshDatabase();
        app = RuntimeEnvironment.getApplication();
        Thermometer.bluetoothOn();
        BleManager.getInstance().init(app);
    }

    /**
     * The app's connect must come before `accept`, which lets the fake device take the pending
     * connection.
     */
    private void connect() {
        new BluetoothUtils(app).connectDevice(app, t1.mac);
        t1.accept();
    }

    /** The values the app broadcast under this action and extra since the last call, in order. */
    private List<String> sent(String action, String extra) {
        List<String> values = new ArrayList<>();
        // Robolectric keeps every broadcast since the test began, so later calls also return the
        // earlier values.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                values.add(intent.getStringExtra(extra));
            }
        }
        return values;
    }

    @Test
    public void readingsAreSignedTenthsAndBatteryIsRawTimesThreePointThreeCappedAt100() {
        connect();
        for (String packet : new String[]{"A10501720100", "A10500340000", "A10501FF0100", "A10501000000", "A40423",
                "A3051E", "A30520", "A30500"}) {
            t1.send(packet);
        }
        assertEquals("[37.0, -5.2, 51.1, 0.0]", sent(BroadcastUtil.SendOrReceiverTemptureBroadcast, "temperature").toString());
        // 0x1E = 30 gives 30 × 3.3 = 99; 0x20 = 32 gives 105.6, capped at 100; "A40423" adds to
        // neither list.
        assertEquals("[99, 100, 0]", sent(BroadcastUtil.GetDeviceBatteryLevelBroadcast, "batteryLevel").toString());
        t1.reading(36.6);
        // Index 4 follows the four packet readings at indexes 0 to 3.
        assertEquals("36.6", sent(BroadcastUtil.SendOrReceiverTemptureBroadcast, "temperature").get(4));
    }

    @Test
    public void shutdownOrderIsWholeCelsiusWithItsCheckAndTheReminderComesAtOrBelowIt() {
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(app);
        prefs.setTemperatureUnit("℉");
        prefs.setAutoShutdownTemp("95"); // 35 ℃
        connect();
        assertEquals("[A204BB71, A40423CB]", t1.commands.toString()); // 0x23 = 35, 0xA8 + 0x23 = 0xCB
        t1.reading(36.0); // readings are ℃: above 35 ℃, no reminder
        t1.reading(35.0);
        // Only the 35.0 reading is at or below the 35 ℃ threshold; the extra key is spelled as the
        // app spells it.
        assertEquals("[35.0]", sent(BroadcastUtil.ShowRemindShutdownDialogBrocast, "temperrature").toString());

        prefs.setTemperatureUnit("℃");
        prefs.setAutoShutdownTemp("50");
        BluetoothUtils.writeDeciveOrder(app, BluetoothUtils.getBleDeviceByMac(t1.mac), Thermometer.SERVICE.toString(),
                Thermometer.WRITE.toString(), new byte[]{(byte) 0xA2, 0x04, (byte) 0xAA, 0x50});
        // Gives the write and the app's next order time to reach the fake device before the list
        // is read.
        TestSupport.idleFor(1000);
        // 50 = 0x32, and 0xA8 + 0x32 = 0xDA; indexes 2 and 3 come after the two commands sent on
        // connect.
        assertEquals("[A204AA50, A40432DA]", t1.commands.subList(2, 4).toString());
        // The count runs from the test's start, so this expects exactly two success broadcasts in
        // all.
        assertEquals(1, sent(BroadcastUtil.SendAutoShutdownOrderSuccessBrocast, "deviceMacTag").size() - 1);
    }
}
