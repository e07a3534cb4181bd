/*
 * Stand-in for model.ChartData of the renamed hellocharts fork com.lwz.chart.hellocharts, which no registry serves:
 * it hands on to the served lecho.lib.hellocharts (com.github.lecho:hellocharts-library 1.5.8), whose chart data
 * interface this is.
 */
package com.lwz.chart.hellocharts.model;

public interface ChartData extends lecho.lib.hellocharts.model.ChartData {
}
