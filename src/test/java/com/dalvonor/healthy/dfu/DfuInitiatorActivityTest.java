/*
 * Checks how DfuInitiatorActivity answers the DFU upload action sent by another app. In the first
 * test, the intent carries firmware extras. The activity lists scanned advertising devices under a
 * header row. When one is tapped, it starts DfuService with the caller's extras plus the device's
 * address and name, then finishes. In the second test, a launch without extras finishes at once,
 * with no fragments added and no LE scan started. Each test starts from a fresh database with the
 * shadowed Bluetooth adapter switched on.
 */
package com.dalvonor.healthy.dfu;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;

import com.dalvonor.healthy.TestSupport;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.dalvonor.healthy.dfu.DfuActivityTest.X;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DfuInitiatorActivityTest {
    /**
     * Gets the shared stub server once for the class, before any test runs.
     */
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Before
    public void bluetoothOn() {
        TestSupport.freshDatabase();
        // Bluetooth is on in every test, so the no-file test's lack of scanning cannot come from a
        // disabled adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void otherAppStartsUpdateOnPickedDevice() {
        Intent start = new Intent("no.nordicsemi.android.action.DFU_UPLOAD")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(X + "EXTRA_FILE_PATH", "/sdcard/fw/app.hex")
                .putExtra(X + "EXTRA_INIT_FILE_PATH", "/sdcard/fw/app.dat")
                .putExtra(X + "EXTRA_FILE_TYPE", 4)
                .putExtra(X + "EXTRA_KEEP_BOND", true);
        // The implicit action, limited to the app's own package, must resolve through the manifest
        // to DfuInitiatorActivity and to no other activity.
        assertEquals(DfuInitiatorActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(start, 0).activityInfo.name);
        // The device advertises before the activity is built, so it is already there when the scan
        // list fills.
        DfuActivityTest.advertise("AA:BB:CC:DD:EE:07", "T1-07", -60);
        DfuInitiatorActivity activity = Robolectric.buildActivity(DfuInitiatorActivity.class, start).setup().get();
        List<String> rows = new ArrayList<>();
        // scannerList fills rows with the list's texts in order: row 0 is the header and row 1 is
        // the one advertised device.
        ListView list = DfuActivityTest.scannerList(activity, rows);
        assertEquals(List.of("可用的设备", "T1-07"), rows);
        // Clearing here means the next started service can only be the one the tap starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Position 1 is the device row, since position 0 holds the header.
        list.performItemClick(null, 1, 1);

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DfuService.class.getName(), service.getComponent().getClassName());
        assertEquals("AA:BB:CC:DD:EE:07", service.getStringExtra(X + "EXTRA_DEVICE_ADDRESS"));
        assertEquals("T1-07", service.getStringExtra(X + "EXTRA_DEVICE_NAME"));
        assertEquals("/sdcard/fw/app.hex", service.getStringExtra(X + "EXTRA_FILE_PATH"));
        assertEquals("/sdcard/fw/app.dat", service.getStringExtra(X + "EXTRA_INIT_FILE_PATH"));
        assertEquals(4, service.getIntExtra(X + "EXTRA_FILE_TYPE", 0));
        assertTrue(service.getBooleanExtra(X + "EXTRA_KEEP_BOND", false));
        // The buttonless flag is expected to be true even though the starting intent never set it.
        assertTrue(service.getBooleanExtra(X + "EXTRA_UNSAFE_EXPERIMENTAL_BUTTONLESS_DFU", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutFileItClosesWithoutScanning() {
        // Built with no intent extras at all, so no file path is given.
        DfuInitiatorActivity activity = Robolectric.buildActivity(DfuInitiatorActivity.class).setup().get();
        // Lets any delayed work run, so a scan started late would still show up below.
        TestSupport.idleFor(100);
        assertTrue(activity.isFinishing());
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
    }
}
