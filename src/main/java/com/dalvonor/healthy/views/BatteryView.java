/*
 * Draws a battery gauge scaled to the view's size: a rounded outline, a solid cap on the right,
 * and an inner bar whose width is the power percentage. setPower clamps and stores the level, then
 * invalidates, so onDraw repaints from the stored field.
 */
package com.dalvonor.healthy.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal battery: an outline with a cap on the right, filled to the power level. The fill
 * is green, and red at 20% and below.
 */
public class BatteryView extends View {

    private static final int COLOR_OUTLINE = Color.parseColor("#555555");
    private static final int COLOR_FULL = Color.parseColor("#2BB673");
    private static final int COLOR_LOW = Color.parseColor("#E53935");

    /**
     * Starts at 0, so nothing is filled until setPower is called.
     */
    private int power = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The level in percent, 0 to 100 (values outside are clamped).
     */
    public void setPower(int power) {
        this.power = Math.max(0, Math.min(100, power));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // Stroke and cap grow with the view but keep minimums of 2 and 3 px; e.g. 120x60 gives
        // stroke 5, cap 10 and a body right edge of 110.
        float stroke = Math.max(2f, height / 12f);
        float capWidth = Math.max(3f, width / 12f);
        float bodyRight = width - capWidth;
        float half = stroke / 2f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(COLOR_OUTLINE);
        // Inset by half the stroke because a stroke is centred on its path, so the outline is not
        // clipped at the view's edges.
        rect.set(half, half, bodyRight - half, height - half);
        canvas.drawRoundRect(rect, stroke, stroke, paint);

        paint.setStyle(Paint.Style.FILL);
        // Still in the outline colour, now filled; it spans the middle 40% of the height.
        rect.set(bodyRight, height * 0.3f, width, height * 0.7f);
        canvas.drawRect(rect, paint);

        float gap = stroke * 1.5f;
        float innerWidth = bodyRight - 2 * gap;
        // With 120x60 and power 50: gap 7.5, inner width 95, bar from 7.5 to 55. The width check
        // skips drawing when the view is too narrow.
        if (power > 0 && innerWidth > 0) {
            paint.setColor(power <= 20 ? COLOR_LOW : COLOR_FULL);
            rect.set(gap, gap, gap + innerWidth * power / 100f, height - gap);
            canvas.drawRect(rect, paint);
        }
    }
}
