/*
 * Stand-in for model.Line of the renamed hellocharts fork com.lwz.chart.hellocharts, which no registry serves: it
 * hands on to the served lecho.lib.hellocharts (com.github.lecho:hellocharts-library 1.5.8), whose line this is.
 * lecho 1.5.8 has no gradient fill: setHasGradientToTransparent keeps lecho's plain translucent fill (the app passes
 * false).
 */
package com.lwz.chart.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

public class Line extends lecho.lib.hellocharts.model.Line {

    public Line(List<PointValue> values) {
        super(new ArrayList<lecho.lib.hellocharts.model.PointValue>(values));
    }

    public Line setShape(ValueShape shape) {
        super.setShape(lecho.lib.hellocharts.model.ValueShape.valueOf(shape.name()));
        return this;
    }

    public Line setHasGradientToTransparent(boolean hasGradientToTransparent) {
        return this;
    }
}
