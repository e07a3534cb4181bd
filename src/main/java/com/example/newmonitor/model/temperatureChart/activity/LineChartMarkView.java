/*
 * Marker drawn over a touched point of the session chart. refreshContent fills the time from the
 * chart's x-axis formatter and the temperature from the entry's y value, then lets MarkerView lay
 * out the new text. getOffset positions the marker so its bottom centre sits on the point.
 */
package com.example.newmonitor.model.temperatureChart.activity;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.dalvonor.healthy.R;

/**
 * The marker over a touched chart point: the reading's time (the x axis label) and temperature.
 */
public class LineChartMarkView extends MarkerView {

    private final TextView tvTime;
    private final TextView tvTemp;
    private final IAxisValueFormatter xAxisValueFormatter;

    public LineChartMarkView(Context context, IAxisValueFormatter xAxisValueFormatter) {
        super(context, R.layout.layout_chart_marker);
        this.xAxisValueFormatter = xAxisValueFormatter;
        tvTime = findViewById(R.id.tv_marker_time);
        tvTemp = findViewById(R.id.tv_marker_temp);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The formatter receives a null axis, so the one passed in must not rely on its axis
        // argument.
        tvTime.setText("时间:" + xAxisValueFormatter.getFormattedValue(e.getX(), null));
        // e.getY() is a float, so 36.5 shows as "温度:36.5℃".
        tvTemp.setText("温度:" + e.getY() + "℃");
        // Called after both texts are set, so the marker is measured and laid out with the new
        // content.
        super.refreshContent(e, highlight);
    }

    /**
     * Centred above the point.
     */
    @Override
    public MPPointF getOffset() {
        // With a width of 200 and a height of 80, the offset is (-100, -80): the marker is shifted
        // left by half its width and up by its full height.
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
