/*
 * Stand-in for listener.LineChartOnValueSelectListener of the renamed hellocharts fork com.lwz.chart.hellocharts,
 * which no registry serves: it hands on to the served lecho.lib.hellocharts (com.github.lecho:hellocharts-library
 * 1.5.8), whose listener this is.
 */
package com.lwz.chart.hellocharts.listener;

public interface LineChartOnValueSelectListener extends lecho.lib.hellocharts.listener.LineChartOnValueSelectListener {
}
