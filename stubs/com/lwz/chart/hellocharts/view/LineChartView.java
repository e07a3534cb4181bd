/*
 * Stand-in for view.LineChartView of the renamed hellocharts fork com.lwz.chart.hellocharts, which no registry
 * serves: it hands on to the served lecho.lib.hellocharts (com.github.lecho:hellocharts-library 1.5.8), whose view
 * draws and handles touch; the fork's enums, data and listener are passed on as lecho's.
 */
package com.lwz.chart.hellocharts.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lwz.chart.hellocharts.gesture.ContainerScrollType;
import com.lwz.chart.hellocharts.gesture.ZoomType;
import com.lwz.chart.hellocharts.listener.LineChartOnValueSelectListener;
import com.lwz.chart.hellocharts.model.ChartData;
import com.lwz.chart.hellocharts.model.LineChartData;

public class LineChartView extends lecho.lib.hellocharts.view.LineChartView {

    public LineChartView(Context context) {
        super(context);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setContainerScrollEnabled(boolean isContainerScrollEnabled, ContainerScrollType containerScrollType) {
        super.setContainerScrollEnabled(isContainerScrollEnabled,
                lecho.lib.hellocharts.gesture.ContainerScrollType.valueOf(containerScrollType.name()));
    }

    public void setZoomType(ZoomType zoomType) {
        super.setZoomType(lecho.lib.hellocharts.gesture.ZoomType.valueOf(zoomType.name()));
    }

    public void setLineChartData(LineChartData data) {
        setLineChartData((lecho.lib.hellocharts.model.LineChartData) data);
    }

    /** lecho sets its own sample data (and data for null); each is copied into the fork's type. */
    @Override
    public void setLineChartData(lecho.lib.hellocharts.model.LineChartData data) {
        if (data == null) {
            data = lecho.lib.hellocharts.model.LineChartData.generateDummyData();
        }
        super.setLineChartData(data instanceof LineChartData ? data : new LineChartData(data));
    }

    @Override
    public LineChartData getLineChartData() {
        return (LineChartData) super.getLineChartData();
    }

    @Override
    public ChartData getChartData() {
        return getLineChartData();
    }

    public void setOnValueTouchListener(LineChartOnValueSelectListener touchListener) {
        super.setOnValueTouchListener(touchListener);
    }

    /** The listener set through the fork's setOnValueTouchListener, or null. */
    @Override
    public LineChartOnValueSelectListener getOnValueTouchListener() {
        return onValueTouchListener instanceof LineChartOnValueSelectListener
                ? (LineChartOnValueSelectListener) onValueTouchListener : null;
    }
}
