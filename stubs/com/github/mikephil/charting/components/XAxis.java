/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), written from its callers
 * (TemperatureChartActivity, LineChartMarkView); the chart renderer is not rebuilt: the line is
 * drawn plainly.
 */
package com.github.mikephil.charting.components;

/**
 * The horizontal axis; its labels go above or below the plot.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
