/*
 * Stand-in for model.PointValue of the renamed hellocharts fork com.lwz.chart.hellocharts, which no registry serves:
 * it hands on to the served lecho.lib.hellocharts (com.github.lecho:hellocharts-library 1.5.8), whose point value
 * this is.
 */
package com.lwz.chart.hellocharts.model;

public class PointValue extends lecho.lib.hellocharts.model.PointValue {

    public PointValue(float x, float y) {
        super(x, y);
    }
}
