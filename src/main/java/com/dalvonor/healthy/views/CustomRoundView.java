/*
 * Clips an ImageView's drawing to a circle: onSizeChanged rebuilds the circular path for each new
 * size, and onDraw draws the image through it.
 */
package com.dalvonor.healthy.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside a circle, for head portraits.
 */
public class CustomRoundView extends ImageView {

    private final Path clipPath = new Path();

    public CustomRoundView(Context context) {
        super(context);
    }

    public CustomRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        // The circle is centred in the view with a radius of half the shorter side, e.g. 200×120
        // px gives centre (100, 60) and radius 60; padding is not taken into account.
        clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
