/*
 * Stand-in for model.AxisValue of the renamed hellocharts fork com.lwz.chart.hellocharts, which no registry serves:
 * it hands on to the served lecho.lib.hellocharts (com.github.lecho:hellocharts-library 1.5.8), whose axis value
 * this is.
 */
package com.lwz.chart.hellocharts.model;

public class AxisValue extends lecho.lib.hellocharts.model.AxisValue {

    public AxisValue(float value) {
        super(value);
    }

    @Override
    public AxisValue setLabel(String label) {
        super.setLabel(label);
        return this;
    }
}
