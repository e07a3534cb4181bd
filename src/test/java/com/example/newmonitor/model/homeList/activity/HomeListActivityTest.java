package com.example.newmonitor.model.homeList.activity;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The monitored users table: how it opens, what it shows, and its rows' action sheet. */
@RunWith(RobolectricTestRunner.class)
public class HomeListActivityTest {
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Before
    public void fresh() {
        TestSupport.freshDatabase();
    }

    /** Opens the table of the monitor phone (stored as the user's phone), with its rows loaded. */
    private static HomeListActivity table(String monitor, int rows) {
        new SharedPreferencesUtils(RuntimeEnvironment.getApplication()).setUserPhone(monitor);
        HomeListActivity home = Robolectric.buildActivity(HomeListActivity.class).setup().get();
        RecyclerView content = home.findViewById(R.id.contentRecyclerView);
        TestSupport.waitFor(() -> content.getAdapter() != null && content.getAdapter().getItemCount() == rows);
        TestSupport.idleFor(100);
        return home;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the first row and then the sheet's item with that text. */
    private static void sheetItem(HomeListActivity home, String item) {
        ((RecyclerView) home.findViewById(R.id.contentRecyclerView)).getChildAt(0).performClick();
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_sheet_content);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(item)) {
                items.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void doctorTabAndNurseRowOpenTheTable() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.relayout_doctor).performClick();
        assertEquals(HomeListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The Mine tab's nurse row refuses while no grid phone is set, and opens once one is.
        main.findViewById(R.id.relayout_nurse_setting).performClick();
        assertEquals(main.getString(R.string.toast_add_guardian), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.sendBroadcast(new Intent("SetGridBrocast").putExtra("grid", "13911110000"));
        TestSupport.idleFor(100);
        main.findViewById(R.id.relayout_nurse_setting).performClick();
        assertEquals(HomeListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tableShowsTheUsersOfTheStoredPhone() {
        String monitor = "13911110001";
        String fever = MonitorServer.appUser("13811110001", monitor, "东城区");
        MonitorServer.measure(fever, "2024-01-01 08:00:00", "37.0", "2024-01-01 08:10:00", "38.2", "2024-01-01 08:40:00", "38.6");
        MonitorServer.measure(MonitorServer.appUser("13811110002", monitor, "西城区"), "2024-01-01 09:00:00", "36.8");
        MonitorServer.appUser("13811110003", "13911119999", "别处");
        RecyclerView content = table(monitor, 2).findViewById(R.id.contentRecyclerView);
        View row = content.getChildAt(0);
        assertEquals("38.6℃", text(row, R.id.t0));
        assertEquals("30Min", text(row, R.id.t1));
        assertEquals("东城区", text(row, R.id.t2));
        assertEquals("13811110001", text(row, R.id.t3));
        assertEquals(Color.RED, ((ColorDrawable) row.findViewById(R.id.view).getBackground()).getColor());
        row = content.getChildAt(1);
        assertEquals("36.8℃", text(row, R.id.t0));
        assertEquals("0Min", text(row, R.id.t1));
        assertEquals(Color.WHITE, ((ColorDrawable) row.findViewById(R.id.view).getBackground()).getColor());
    }

    @Test
    public void leftAndRightListsScrollTogether() {
        String monitor = "13911110002";
        for (int i = 10; i < 22; i++) {
            MonitorServer.appUser("138111100" + i, monitor, "地址" + i);
        }
        HomeListActivity home = table(monitor, 12);
        RecyclerView left = home.findViewById(R.id.leftRecyclerView);
        RecyclerView content = home.findViewById(R.id.contentRecyclerView);
        long t = SystemClock.uptimeMillis();
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        for (int y = 280; y >= 40; y -= 20) {
            content.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, 50, 40, 0));
        TestSupport.idleFor(3000);
        assertTrue(content.computeVerticalScrollOffset() > 0);
        assertEquals(content.computeVerticalScrollOffset(), left.computeVerticalScrollOffset());
    }

    @Test
    public void emptyTableSaysNoData() {
        new SharedPreferencesUtils(RuntimeEnvironment.getApplication()).setUserPhone("13911110003");
        Robolectric.buildActivity(HomeListActivity.class).setup();
        TestSupport.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void renameReloadsTheList() {
        String monitor = "13911110004";
        MonitorServer.appUser("13811110004", monitor, "东城区");
        HomeListActivity home = table(monitor, 1);
        sheetItem(home, "修改名称");
        Dialog alert = ShadowDialog.getLatestDialog();
        ((EditText) alert.findViewById(R.id.et_alert_edit)).setText("张三");
        alert.findViewById(R.id.btn_alert_pos).performClick();
        TestSupport.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView left = home.findViewById(R.id.leftRecyclerView);
        TestSupport.waitFor(() -> left.getChildCount() == 1 && "张三".equals(text(left.getChildAt(0), R.id.titleText)));
    }

    @Test
    public void locationShowsTheLatestPosition() {
        String monitor = "13911110005";
        String userId = MonitorServer.appUser("13811110005", monitor, "东城区", "西城区");
        HomeListActivity home = table(monitor, 1);
        sheetItem(home, "查看位置");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(userLocationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(userId, intent.getStringExtra("UserId"));
        userLocationActivity location = Robolectric.buildActivity(userLocationActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> text(location.getWindow().getDecorView(), R.id.tx_location_address).equals("位置:西城区"));
    }

    @Test
    public void trackListsEveryPositionOldestFirst() {
        String monitor = "13911110006";
        MonitorServer.appUser("13811110006", monitor, "东城区", "西城区");
        HomeListActivity home = table(monitor, 1);
        sheetItem(home, "查看活动轨迹");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(userTrajectoryActivity.class.getName(), intent.getComponent().getClassName());
        userTrajectoryActivity track = Robolectric.buildActivity(userTrajectoryActivity.class, intent).setup().get();
        RecyclerView list = track.findViewById(R.id.recy_trajectory);
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        assertTrue(text(list.getChildAt(0), R.id.tx_trajectory_address).startsWith("东城区"));
        assertTrue(text(list.getChildAt(1), R.id.tx_trajectory_address).startsWith("西城区"));
    }

    @Test
    public void sessionsListTheUsersMeasurementsAndOpenTheChart() {
        String monitor = "13911110007";
        String userId = MonitorServer.appUser("13811110007", monitor, "东城区");
        String tempId = MonitorServer.measure(userId, "2024-01-01 08:00:00", "37.0", "2024-01-01 08:30:00", "37.4");
        HomeListActivity home = table(monitor, 1);
        sheetItem(home, "查看历史温度");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TemperatureActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(userId, intent.getStringExtra("UserId"));
        TemperatureActivity sessions = Robolectric.buildActivity(TemperatureActivity.class, intent).setup().get();
        RecyclerView list = sessions.findViewById(R.id.recy_temperature);
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        TextView row = list.getChildAt(0).findViewById(R.id.textTemp);
        assertEquals("2024-01-01 08:00:00 ~ 2024-01-01 08:30:00", row.getText().toString());
        row.performClick();
        Intent chart = shadowOf(sessions).getNextStartedActivity();
        assertEquals(TemperatureChartActivity.class.getName(), chart.getComponent().getClassName());
        assertEquals(tempId, chart.getStringExtra("TempId"));
    }
}
