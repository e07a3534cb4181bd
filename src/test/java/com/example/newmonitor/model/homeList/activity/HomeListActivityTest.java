/*
 * Tests HomeListActivity, the table of app users who set the stored phone as their grid phone.
 * Users and sessions are made through MonitorServer's calls. table stores the monitor phone, opens
 * the screen and waits until the row count arrives and the loading dialog has closed. The tests
 * check what the table shows and that its left and right lists scroll together. They also cover
 * the no-data toast and each item of a row's action sheet. sheetItem taps the first row and then a
 * named item. It checks the screen started and the UserId it gets. Each test starts from a fresh
 * database and closes its screens afterwards.
 */
package com.example.newmonitor.model.homeList.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.TestSupport;
import com.dalvonor.healthy.activity.MainActivity;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;
import com.example.newmonitor.MonitorServer;
import com.example.newmonitor.model.temperature.activity.TemperatureActivity;
import com.example.newmonitor.model.temperatureChart.activity.TemperatureChartActivity;
import com.example.newmonitor.model.userLocation.activity.userLocationActivity;
import com.example.newmonitor.model.userTrajectory.activity.userTrajectoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The monitored users table: how it opens, what it shows, and its rows' action sheet. */
@RunWith(RobolectricTestRunner.class)
public class HomeListActivityTest {
    /**
     * Gets the shared stub server once for the class, before any test runs.
     */
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Before
    public void fresh() {
        TestSupport.freshDatabase();
    }

    /**
     * Closes the screens a test opened, so none carries into the next test.
     */
    @After
    public void closeScreens() {
        TestSupport.closeScreens();
    }

    /** Opens the table of the monitor phone (stored as the user's phone), with its rows loaded. */
    private static HomeListActivity table(String monitor, int rows) {
        // The table looks users up by the phone stored as the user's phone.
        new SharedPreferencesUtils(RuntimeEnvironment.getApplication()).setUserPhone(monitor);
        HomeListActivity home = Robolectric.buildActivity(HomeListActivity.class).setup().get();
        RecyclerView content = home.findViewById(R.id.contentRecyclerView);
        // The adapter may still be null before the reply arrives, so both conditions are checked.
        TestSupport.waitFor(() -> content.getAdapter() != null && content.getAdapter().getItemCount() == rows);
        // A short idle lets the loading dialog's dismissal run before it is checked.
        TestSupport.idleFor(100);
        assertFalse("loading dialog closed", ShadowDialog.getLatestDialog().isShowing());
        return home;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int background(View row) {
        // Reads the colour of the row's marker view; the colour drawable holds the fever state.
        return ((ColorDrawable) row.findViewById(R.id.view).getBackground()).getColor();
    }

    /** Drags a finger over the list, 12 moves of step px, and lets any fling end. */
    private static void drag(RecyclerView list, int step) {
        // The finger goes down at (50, 160) and moves 12 times, 16 ms apart, by step px each. With
        // step -20 it ends 240 px higher, at y = -80.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 160, 0));
        for (int i = 1; i <= 12; i++) {
            // Advancing the event time gives the list a real velocity, so the gesture can become a
            // fling.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, 50, 160 + i * step, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, 50, 160 + 12 * step, 0));
        // Three seconds is enough for any fling to come to rest before offsets are read.
        TestSupport.idleFor(3000);
    }

    /** Taps the first row, then the sheet's item; starts the screen it opens, which must get the row's UserId. */
    private static <T extends Activity> T sheetItem(HomeListActivity home, String item, Class<T> screen, String userId) {
        ((RecyclerView) home.findViewById(R.id.contentRecyclerView)).getChildAt(0).performClick();
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_sheet_content);
        // Clicks every sheet entry whose text matches the item.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(item)) {
                items.getChildAt(i).performClick();
            }
        }
        // Items that open a dialog instead of a screen pass null and return nothing.
        if (screen == null) {
            return null;
        }
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(userId, intent.getStringExtra("UserId"));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void doctorTabAndNurseRowOpenTheTable() {
        // Started with no intent, so no grid phone has been received yet.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.relayout_doctor).performClick();
        assertEquals(HomeListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The Mine tab's nurse row refuses while no grid phone is set, and opens once one is.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.relayout_nurse_setting).performClick();
        assertEquals(main.getString(R.string.toast_add_guardian), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // The grid phone arrives by a local broadcast; idling delivers it before the next click.
        main.sendBroadcast(new Intent("SetGridBrocast").putExtra("grid", "13911110000"));
        TestSupport.idleFor(100);
        main.findViewById(R.id.relayout_nurse_setting).performClick();
        assertEquals(HomeListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tableShowsTheUsersOfTheStoredPhone() {
        String monitor = "13911110001";
        // Two users name the monitor phone; the third names another phone and must not be listed,
        // which gives 2 rows.
        String fever = MonitorServer.appUser("13811110001", monitor, "东城区");
        MonitorServer.measure(fever, "2024-01-01 08:00:00", "37.0", "2024-01-01 08:10:00", "38.2", "2024-01-01 10:15:00", "38.6");
        MonitorServer.measure(MonitorServer.appUser("13811110002", monitor, "西城区"), "2024-01-01 09:00:00", "38.0");
        MonitorServer.appUser("13811110003", "13911119999", "别处");
        HomeListActivity home = table(monitor, 2);
        RecyclerView content = home.findViewById(R.id.contentRecyclerView);
        RecyclerView left = home.findViewById(R.id.leftRecyclerView);
        View row = content.getChildAt(0);
        assertEquals("38.6℃", text(row, R.id.t0));
        // 2H5Min matches 08:10 to 10:15, so the span starts at the 38.2 reading, not the 37.0 at
        // 08:00.
        assertEquals("2H5Min", text(row, R.id.t1));
        assertEquals("东城区", text(row, R.id.t2));
        assertEquals("13811110001", text(row, R.id.t3));
        // The fever row is red in both the data list and the left list.
        assertEquals(Color.RED, background(row));
        assertEquals(Color.RED, background(left.getChildAt(0)));
        // 38.0 is not above 38.
        row = content.getChildAt(1);
        assertEquals("38.0℃", text(row, R.id.t0));
        // A single reading gives a span of 0Min.
        assertEquals("0Min", text(row, R.id.t1));
        assertEquals(Color.WHITE, background(row));
        assertEquals(Color.WHITE, background(left.getChildAt(1)));
    }

    @Test
    public void leftAndRightListsScrollTogether() {
        String monitor = "13911110002";
        MonitorServer.measure(MonitorServer.appUser("13811110009", monitor, "地址9"), "2024-01-01 08:00:00", "38.6");
        // Twelve more users with no readings give 13 rows, enough to scroll.
        for (int i = 10; i < 22; i++) {
            MonitorServer.appUser("138111100" + i, monitor, "地址" + i);
        }
        HomeListActivity home = table(monitor, 13);
        RecyclerView left = home.findViewById(R.id.leftRecyclerView);
        RecyclerView content = home.findViewById(R.id.contentRecyclerView);
        // A negative step swipes upward, scrolling the data list down.
        drag(content, -20);
        int offset = content.computeVerticalScrollOffset();
        assertTrue(offset > 0);
        // The left list must match the data list's offset exactly, not just move in the same
        // direction.
        assertEquals(offset, left.computeVerticalScrollOffset());
        // Only the first user has a fever; rows bound to its recycled holder are white again.
        for (int i = 0; i < left.getChildCount(); i++) {
            View row = left.getChildAt(i);
            assertEquals(left.getChildAdapterPosition(row) == 0 ? Color.RED : Color.WHITE, background(row));
        }
        // Swiping the left list down by 60 px scrolls back part of the way, and the data list
        // follows.
        drag(left, 5);
        assertTrue(left.computeVerticalScrollOffset() < offset);
        assertEquals(left.computeVerticalScrollOffset(), content.computeVerticalScrollOffset());
    }

    @Test
    public void emptyTableSaysNoData() {
        // No user names this phone, so the table gets no rows.
        new SharedPreferencesUtils(RuntimeEnvironment.getApplication()).setUserPhone("13911110003");
        Robolectric.buildActivity(HomeListActivity.class).setup();
        TestSupport.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void renameReloadsTheList() {
        String monitor = "13911110004";
        MonitorServer.appUser("13811110004", monitor, "东城区");
        HomeListActivity home = table(monitor, 1);
        // Renaming opens an alert instead of a screen, so no screen class is given.
        sheetItem(home, "修改名称", null, null);
        Dialog alert = ShadowDialog.getLatestDialog();
        ((EditText) alert.findViewById(R.id.et_alert_edit)).setText("张三");
        alert.findViewById(R.id.btn_alert_pos).performClick();
        TestSupport.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView left = home.findViewById(R.id.leftRecyclerView);
        // The left list is reloaded and bound again with the new name.
        TestSupport.waitFor(() -> left.getChildCount() == 1 && "张三".equals(text(left.getChildAt(0), R.id.titleText)));
    }

    @Test
    public void locationAndTrackShowTheUsersPositions() {
        String monitor = "13911110005";
        // Two grid entries are added in this order, giving two positions.
        String userId = MonitorServer.appUser("13811110005", monitor, "东城区", "西城区");
        HomeListActivity home = table(monitor, 1);
        userLocationActivity location = sheetItem(home, "查看位置", userLocationActivity.class, userId);
        // The location screen shows the later address, the second one added.
        TestSupport.waitFor(() -> text(location.getWindow().getDecorView(), R.id.tx_location_address).equals("位置:西城区"));

        // The track lists every position, oldest first.
        RecyclerView list = sheetItem(home, "查看活动轨迹", userTrajectoryActivity.class, userId).findViewById(R.id.recy_trajectory);
        // The track lists both positions.
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        assertTrue(text(list.getChildAt(0), R.id.tx_trajectory_address).startsWith("东城区"));
        assertTrue(text(list.getChildAt(1), R.id.tx_trajectory_address).startsWith("西城区"));
    }

    @Test
    public void sessionsListTheUsersMeasurementsAndOpenTheChart() {
        String monitor = "13911110007";
        String userId = MonitorServer.appUser("13811110007", monitor, "东城区");
        // A session of two readings, half an hour apart.
        String tempId = MonitorServer.measure(userId, "2024-01-01 08:00:00", "37.0", "2024-01-01 08:30:00", "37.4");
        HomeListActivity home = table(monitor, 1);
        TemperatureActivity sessions = sheetItem(home, "查看历史温度", TemperatureActivity.class, userId);
        RecyclerView list = sessions.findViewById(R.id.recy_temperature);
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        assertFalse("loading dialog closed", ShadowDialog.getLatestDialog().isShowing());
        TextView row = list.getChildAt(0).findViewById(R.id.textTemp);
        // The row spans the session's first and last reading times.
        assertEquals("2024-01-01 08:00:00 ~ 2024-01-01 08:30:00", row.getText().toString());
        row.performClick();
        Intent chart = shadowOf(sessions).getNextStartedActivity();
        assertEquals(TemperatureChartActivity.class.getName(), chart.getComponent().getClassName());
        // The chart is opened for the session id that measure returned.
        assertEquals(tempId, chart.getStringExtra("TempId"));
    }
}
