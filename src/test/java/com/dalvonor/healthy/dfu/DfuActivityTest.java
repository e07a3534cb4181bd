/*
 * Drives the firmware-update screen end to end under Robolectric, against a stub HTTP server that
 * serves the package. The first test goes from the "mine" screen to the update screen, checks the
 * package download and unzip, and picks a thermometer from the scanner dialog built from bonded,
 * saved and advertised devices. It then checks the intent that starts the update service. The
 * second test checks the failure broadcast for a missing package, a storage failure on screen, and
 * a successful retry. The helpers `advertise` and `scannerList` feed fake scan results and read
 * back the dialog rows.
 */
package com.dalvonor.healthy.dfu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.TestSupport;
import com.dalvonor.healthy.db.BluetoothDevicesDao;
import com.dalvonor.healthy.fragment.MineFragment;
import com.dalvonor.healthy.utils.BroadcastUtil;
import com.dalvonor.healthy.utils.DownLoadAndDecZipUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DfuActivityTest {
    /**
     * The update service's intent extras are keyed by this prefix plus the extra's name.
     */
    static final String X = "no.nordicsemi.android.dfu.extra.";
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = TestSupport.server();
    }

    @Before
    public void bluetoothOn() {
        TestSupport.freshDatabase();
        // Enabled before each test because the screen lists bonded devices and scans.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** A thermometer advertising its name: the scanner shadow hands it to the next scan. */
    static void advertise(String mac, String name, int rssi) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        // An advertising record is a length byte, a type byte, then data, and the length counts
        // the type byte: "T1-01" is 5 bytes, giving [6, 0x09, …5 bytes], 7 bytes in all.
        byte[] record = new byte[n.length + 2];
        record[0] = (byte) (n.length + 1);
        record[1] = 0x09; // complete local name
        System.arraycopy(n, 0, record, 2, n.length);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, 0));
    }

    /** The open scanner dialog's list, and the text of each of its rows. */
    static ListView scannerList(FragmentActivity host, List<String> rows) {
        // Lets the dialog finish showing; the scanner is taken to be the host's first fragment.
        TestSupport.idleFor(100);
        DialogFragment scanner = (DialogFragment) host.getSupportFragmentManager().getFragments().get(0);
        ListView list = scanner.getDialog().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Header rows are plain `TextView`s, while device rows hold their label in the `name`
            // view.
            rows.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.name))).getText().toString());
        }
        return list;
    }

    @Test
    public void mineRowDownloadsPackagePicksThermometerAndStartsDfu() throws Exception {
        byte[] zip;
        // Fetches the served bytes directly, so the app's saved copy can be compared byte for
        // byte.
        try (InputStream in = new URL(server.baseUrl() + "firmware/ota.zip").openStream()) {
            zip = in.readAllBytes();
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
        host.findViewById(R.id.relayout_message_center).performClick();
        // This captured intent is what starts `DfuActivity` below, so any extras the row adds
        // reach the screen.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(DfuActivity.class.getName(), next.getComponent().getClassName());

        BluetoothDevice bonded = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
        shadowOf(bonded).setName("T1-旧");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(bonded));
        // One bonded device and one saved device, so the dialog has something in each section.
        BluetoothDevicesDao.insertDevice(RuntimeEnvironment.getApplication(), "9", "卧室体温贴", "AA:BB:CC:DD:EE:01", "s", "n", "w", "1", "");

        DfuActivity dfu = Robolectric.buildActivity(DfuActivity.class, next).setup().get();
        TextView fileState = dfu.findViewById(R.id.tv_file_state);
        TestSupport.waitFor(() -> fileState.getText().toString().equals(dfu.getString(R.string.dfu_download_success)));
        File saved = new File(DownLoadAndDecZipUtil.getSaveZipPath(dfu) + "ota.zip");
        assertArrayEquals(zip, Files.readAllBytes(saved.toPath()));
        try (ZipFile z = new ZipFile(saved)) {
            for (String name : new String[]{"manifest.json", "application.bin", "application.dat"}) {
                // Each entry must also sit unzipped beside the package, with identical bytes.
                assertArrayEquals(z.getInputStream(z.getEntry(name)).readAllBytes(),
                        Files.readAllBytes(new File(saved.getParentFile(), name).toPath()));
            }
        }
        // Upload stays disabled until a device is chosen.
        assertFalse(dfu.findViewById(R.id.btn_upload).isEnabled());

        advertise("AA:BB:CC:DD:EE:02", "T3-02", -80);
        advertise("AA:BB:CC:DD:EE:01", "T1-01", -50);
        dfu.findViewById(R.id.btn_select_device).performClick();
        List<String> rows = new ArrayList<>();
        ListView list = scannerList(dfu, rows);
        // The saved device appears under its stored name, not the advertised "T1-01", and the
        // bonded device under its own name.
        assertEquals(List.of("已配对的设备", "T1-旧", "可用的设备", "卧室体温贴", "T3-02"), rows);
        // Position 3 is the saved thermometer: headers and the bonded device take positions 0 to
        // 2.
        list.performItemClick(null, 3, 3);
        // The label shows the advertised name and the MAC separated by two spaces.
        assertEquals("T1-01  AA:BB:CC:DD:EE:01", ((TextView) dfu.findViewById(R.id.tv_device_name)).getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // the app's own services at start-up
        dfu.findViewById(R.id.btn_upload).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DfuService.class.getName(), service.getComponent().getClassName());
        assertEquals("AA:BB:CC:DD:EE:01", service.getStringExtra(X + "EXTRA_DEVICE_ADDRESS"));
        assertEquals("T1-01", service.getStringExtra(X + "EXTRA_DEVICE_NAME"));
        assertEquals(saved.getPath(), service.getStringExtra(X + "EXTRA_FILE_PATH"));
        // Disabled again once the update has started.
        assertFalse(dfu.findViewById(R.id.btn_upload).isEnabled());
    }

    @Test
    public void missingPackageReportsFailureAndScreenOffersRetry() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<String> got = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                // Records each failure action, so the wait below ends on the first broadcast.
                got.add(i.getAction());
            }
        }, new IntentFilter(BroadcastUtil.DownloadOtaZipFailBrocast));
        File target = new File(DownLoadAndDecZipUtil.getSaveZipPath(app) + "ota.zip");
        new DownLoadAndDecZipUtil(app, server.baseUrl() + "firmware/missing.zip", target.getPath()).execute();
        TestSupport.waitFor(() -> !got.isEmpty());
        // A failed download leaves no partial package behind.
        assertFalse(target.exists());

        // The screen: a package it cannot store (its folder is taken by a file) fails; "download again" then works.
        File folder = new File(DownLoadAndDecZipUtil.getSaveZipPath(app));
        folder.getParentFile().mkdirs();
        // A plain file at the folder's path makes saving the package fail; `File` drops the path's
        // trailing separator.
        assertTrue(folder.createNewFile());
        // Started without an intent, the screen begins downloading on its own.
        DfuActivity dfu = Robolectric.buildActivity(DfuActivity.class).setup().get();
        TextView fileState = dfu.findViewById(R.id.tv_file_state);
        TestSupport.waitFor(() -> fileState.getText().toString().equals(dfu.getString(R.string.dfu_download_failed)));
        assertTrue(dfu.findViewById(R.id.btn_download).isShown());
        // With the blocking file gone, the retry can save the package.
        folder.delete();
        dfu.findViewById(R.id.btn_download).performClick();
        TestSupport.waitFor(() -> fileState.getText().toString().equals(dfu.getString(R.string.dfu_download_success)));
        assertTrue(target.exists());
    }
}
