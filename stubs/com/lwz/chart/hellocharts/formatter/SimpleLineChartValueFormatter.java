/*
 * Stand-in for formatter.SimpleLineChartValueFormatter of the renamed hellocharts fork com.lwz.chart.hellocharts,
 * which no registry serves: it hands on to the served lecho.lib.hellocharts (com.github.lecho:hellocharts-library
 * 1.5.8), whose formatter it is.
 */
package com.lwz.chart.hellocharts.formatter;

public class SimpleLineChartValueFormatter extends lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter {

    /** Value labels with this many decimal digits. */
    public SimpleLineChartValueFormatter(int decimalDigitsNumber) {
        super(decimalDigitsNumber);
    }
}
