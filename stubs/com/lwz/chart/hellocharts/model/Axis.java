/*
 * Stand-in for model.Axis of the renamed hellocharts fork com.lwz.chart.hellocharts, which no registry serves: it
 * hands on to the served lecho.lib.hellocharts (com.github.lecho:hellocharts-library 1.5.8), whose axis this is.
 */
package com.lwz.chart.hellocharts.model;

import java.util.List;

public class Axis extends lecho.lib.hellocharts.model.Axis {

    /**
     * Takes the fork's AxisValues. The raw List is what lets this override lecho's setValues(List of lecho
     * AxisValue); each fork AxisValue is a lecho one.
     */
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Axis setValues(List values) {
        super.setValues(values);
        return this;
    }
}
