/*
 * Stand-in for model.LineChartData of the renamed hellocharts fork com.lwz.chart.hellocharts, which no registry
 * serves: it hands on to the served lecho.lib.hellocharts (com.github.lecho:hellocharts-library 1.5.8), whose line
 * chart data this is.
 */
package com.lwz.chart.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

public class LineChartData extends lecho.lib.hellocharts.model.LineChartData implements ChartData {

    public LineChartData(List<Line> lines) {
        super(new ArrayList<lecho.lib.hellocharts.model.Line>(lines));
    }

    /** A copy of lecho data, so that LineChartView holds only this type. */
    public LineChartData(lecho.lib.hellocharts.model.LineChartData data) {
        super(data);
    }
}
