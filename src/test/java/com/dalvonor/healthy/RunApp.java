/*
 * Drives the app through three helpers. click performs a view's click and idles; follow reads the
 * activity that click started; show builds that activity with Robolectric, idles, and saves a
 * numbered screenshot. The order of the run matters: Bluetooth is switched on and the thermometer
 * advertised before the device screens open, and the connection is accepted only after
 * BluetoothMonitorService has been run.
 */
package com.dalvonor.healthy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.dalvonor.healthy.Service.BluetoothMonitorService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README "Run"): runs the app in Robolectric from its manifest (App, then the launcher) against the stub
 * server, with a thermometer played by the Bluetooth shadows; walks through the screens a first-time user sees, finds
 * and connects the thermometer, measures the readings given as -Dreadings (℃, comma-separated) and keeps a PNG of
 * each screen under target/screens/. Not a test of its own: surefire runs it only when named (-Dtest=RunApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
public class RunApp {
    /**
     * The output folder, which -Dscreens can override.
     */
    private static final File SCREENS = new File(System.getProperty("screens", "target/screens"));
    /**
     * Counts the screenshots; each shot takes the next number as its file prefix.
     */
    private int shown;

    @BeforeClass
    public static void server() {
        System.out.println("stub server: " + TestSupport.server().baseUrl());
    }

    @Test
    public void run() throws Exception {
        // Limited to the app's own package, so resolveActivity returns this app's launcher screen.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        Activity guide = show(Class.forName(launcher.activityInfo.name), main);
        Activity index = follow(guide, R.id.tv_start_now);
        Activity home = follow(index, R.id.tv_go_directly);
        click(home, R.id.relayout_mine);
        shot(home, "MineFragment");
        click(home, R.id.relayout_temperature);
        Thermometer.bluetoothOn();
        // Advertised before the search screen opens, since only scans that start after this find
        // it.
        Thermometer thermometer = new Thermometer("AA:BB:CC:00:00:01", "T1-A").advertise(-50);
        Activity devices = follow(home, R.id.iv_add_bluetooth);
        Activity search = follow(devices, R.id.tv_add_bluetooth);
        shadowOf((ListView) search.findViewById(R.id.listview_search_bluetooth)).performItemClick(0);
        // The item click started BluetoothMonitorService; running it makes the connection attempt
        // that accept waits for, so the two calls must stay in this order.
        Thermometer.runStartedServices(BluetoothMonitorService.class);
        thermometer.accept();
        shot(search, "SearchBluetoothActivity-connected");
        search.finish();
        devices.finish();
        // Gives the closing screens a second on the looper before the next click on home.
        TestSupport.idleFor(1000);
        click(home, R.id.btn_start_work);
        // These defaults apply unless -Dreadings is given; each reading gets a second on the
        // looper.
        for (String reading : System.getProperty("readings", "36.5,36.8,37.2,37.9").split(",")) {
            thermometer.reading(Double.parseDouble(reading.trim()));
            TestSupport.idleFor(1000);
        }
        // Raw 0x1E is 30, which the app shows as 30 × 3.3 = 99 %.
        thermometer.battery(0x1E);
        TestSupport.idleFor(1000);
        shot(home, "MainActivity-measuring");
        // Ends the started service's timers along with the run.
        Thermometer.stopServices();
    }

    /** Clicks a view of the screen, then shows the screen that click started. */
    private Activity follow(Activity from, int viewId) throws Exception {
        click(from, viewId);
        Intent next = shadowOf(from).getNextStartedActivity();
        return show(Class.forName(next.getComponent().getClassName()), next);
    }

    @SuppressWarnings("unchecked")
    private Activity show(Class<?> cls, Intent intent) throws Exception {
        // visible() attaches the window, so the decor view has a size to draw.
        Activity a = Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup().visible().get();
        TestSupport.idleFor(1000);
        shot(a, cls.getSimpleName());
        return a;
    }

    private static void click(Activity a, int viewId) {
        View v = a.getWindow().getDecorView().findViewById(viewId);
        v.performClick();
        TestSupport.idleFor(500);
    }

    private void shot(Activity a, String name) throws Exception {
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        SCREENS.mkdirs();
        // E.g. the launcher screen is saved as 01-<its class>.png, and the last shot,
        // MainActivity-measuring, as 08.
        File f = new File(SCREENS, String.format("%02d-%s.png", ++shown, name));
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("screen: " + f);
    }
}
