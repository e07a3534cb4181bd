/*
 * Stand-in for gesture.ZoomType of the renamed hellocharts fork com.lwz.chart.hellocharts, which no registry serves:
 * it hands on to the served lecho.lib.hellocharts (com.github.lecho:hellocharts-library 1.5.8), whose constant of
 * the same name LineChartView passes on.
 */
package com.lwz.chart.hellocharts.gesture;

public enum ZoomType {
    HORIZONTAL,
    HORIZONTAL_AND_VERTICAL
}
