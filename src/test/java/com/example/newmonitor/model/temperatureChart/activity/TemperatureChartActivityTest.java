/*
 * Robolectric tests for the chart screen of one measuring session. Each test creates a user and a
 * session on the test server, then builds TemperatureChartActivity from an intent carrying the
 * session's display time and id, as TemperatureActivity sends them. The screen fetches the
 * readings in the background, so the tests wait for a visible result before checking labels, the
 * line and its marker.
 */
package com.example.newmonitor.model.temperatureChart.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.TestSupport;
import com.example.newmonitor.MonitorServer;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A measuring session's chart, as TemperatureActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class TemperatureChartActivityTest {
    /**
     * Starts the shared test server once for the class; each test registers its own phone numbers,
     * so the tests stay independent.
     */
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    private static TemperatureChartActivity chart(String tempId) {
        // Temptime is only displayed, after a label; TempId selects which session's readings the
        // screen asks the server for.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemperatureChartActivity.class)
                .putExtra("Temptime", "2024-01-01 08:00:00 ~ 2024-01-01 08:40:00").putExtra("TempId", tempId);
        return Robolectric.buildActivity(TemperatureChartActivity.class, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void chartShowsTimeLowestHighestAndTheLineWithItsMarker() {
        String userId = MonitorServer.appUser("13811120001", "13911120001", "东城区");
        // Time and value pairs give three readings: lowest 37.0, highest 38.6 and last 38.2.
        String tempId = MonitorServer.measure(userId, "2024-01-01 08:00:00", "37.0", "2024-01-01 08:10:00", "38.6",
                "2024-01-01 08:40:00", "38.2");
        TemperatureChartActivity chart = chart(tempId);
        View screen = chart.getWindow().getDecorView();
        // The highest label changes only after the reply has been handled, so it signals that
        // loading is done.
        TestSupport.waitFor(() -> text(screen, R.id.txt_temp_num2).equals("38.6℃"));
        assertFalse("loading dialog closed", ShadowDialog.getLatestDialog().isShowing());
        assertEquals("37.0℃", text(screen, R.id.txt_temp_num1));
        assertEquals("测温时间:2024-01-01 08:00:00 ~ 2024-01-01 08:40:00", text(screen, R.id.txt_temp_time));
        LineChart line = chart.findViewById(R.id.lineChart);
        assertEquals(View.VISIBLE, line.getVisibility());
        // One chart entry for each reading in the session.
        assertEquals(3, line.getData().getDataSets().get(0).getEntries().size());

        // Touching the line's right end shows the marker with that reading's time and temperature.
        LineChartMarkView marker = (LineChartMarkView) line.getMarker();
        long t = SystemClock.uptimeMillis();
        // A press at the right edge selects the nearest entry, the last reading (08:40:00, 38.2),
        // which is not the highest; the marker shows only the time of day.
        line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, line.getWidth() - 1, line.getHeight() / 2f, 0));
        assertEquals("时间:08:40:00", text(marker, R.id.tv_marker_time));
        assertEquals("温度:38.2℃", text(marker, R.id.tv_marker_temp));
    }

    @Test
    public void sessionWithoutReadingsHidesTheChart() {
        String userId = MonitorServer.appUser("13811120002", "13911120002", "东城区");
        // A session created with no readings at all.
        String tempId = MonitorServer.post("tempCtrl/addTempApp.do", "userId", userId, "devId", "1", "famId", "1").getAsString();
        TemperatureChartActivity chart = chart(tempId);
        LineChart line = chart.findViewById(R.id.lineChart);
        // An empty session leaves the chart INVISIBLE rather than GONE.
        TestSupport.waitFor(() -> line.getVisibility() == View.INVISIBLE);
        // A reply that holds no record at all is shown the same way.
        chart.showtempChartResult(new ArrayList<>());
        assertEquals(View.INVISIBLE, line.getVisibility());
    }
}
