/*
 * Stand-in for model.Viewport of the renamed hellocharts fork com.lwz.chart.hellocharts, which no registry serves:
 * it hands on to the served lecho.lib.hellocharts (com.github.lecho:hellocharts-library 1.5.8), whose viewport this
 * is (public left, top, right, bottom).
 */
package com.lwz.chart.hellocharts.model;

public class Viewport extends lecho.lib.hellocharts.model.Viewport {

    /** A copy of the given viewport, e.g. a chart's getMaximumViewport(). */
    public Viewport(lecho.lib.hellocharts.model.Viewport viewport) {
        super(viewport);
    }
}
