/*
 * Stand-in for model.ValueShape of the renamed hellocharts fork com.lwz.chart.hellocharts, which no registry serves:
 * it hands on to the served lecho.lib.hellocharts (com.github.lecho:hellocharts-library 1.5.8), whose constant of
 * the same name Line passes on.
 */
package com.lwz.chart.hellocharts.model;

public enum ValueShape {
    CIRCLE
}
