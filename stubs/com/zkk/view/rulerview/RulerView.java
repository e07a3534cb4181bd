/*
 * Stand-in for the ruler picker com.zkk.view.rulerview.RulerView, which no registry serves: a plain drawn ruler, a
 * tick per step and a label every ten, under a fixed centre mark. Dragging slides the ruler; the value under the
 * mark moves in whole steps between min and max and each change goes to the listener. Usable from XML.
 */
package com.zkk.view.rulerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;

public class RulerView extends View {
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Pixels between two ticks. */
    private final float spacing;

    private BigDecimal min = BigDecimal.ZERO;
    private BigDecimal step = BigDecimal.ONE;
    private int count = 100;
    private int index;
    /** How far the ruler is slid, in pixels: index * spacing at rest. */
    private float scroll;
    private float lastX;
    private OnValueChangeListener listener;

    public interface OnValueChangeListener {
        void onValueChange(float value);
    }

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(10);
        tickPaint.setColor(Color.parseColor("#999999"));
        tickPaint.setStrokeWidth(dp(1));
        textPaint.setColor(Color.parseColor("#666666"));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        markPaint.setColor(Color.parseColor("#2E9F5B"));
        markPaint.setStrokeWidth(dp(3));
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /** Shows value (rounded to the nearest step, kept within min and max) on a ruler from min to max. */
    public void setValue(float value, float min, float max, float step) {
        this.min = new BigDecimal(Float.toString(min));
        this.step = new BigDecimal(Float.toString(step));
        count = Math.max(0, Math.round((max - min) / step));
        index = clamp(Math.round((value - min) / step));
        scroll = index * spacing;
        invalidate();
    }

    private float valueAt(int i) {
        return min.add(step.multiply(BigDecimal.valueOf(i))).floatValue();
    }

    private int clamp(int i) {
        return Math.max(0, Math.min(count, i));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                scroll = Math.max(0, Math.min(count * spacing, scroll + lastX - event.getX()));
                lastX = event.getX();
                int i = clamp(Math.round(scroll / spacing));
                if (i != index) {
                    index = i;
                    if (listener != null) {
                        listener.onValueChange(valueAt(index));
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scroll = index * spacing;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.round(dp(64)), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centre = getWidth() / 2f;
        float height = getHeight();
        canvas.drawLine(0, 0, getWidth(), 0, tickPaint);
        int first = clamp((int) Math.floor((scroll - centre) / spacing));
        int last = clamp((int) Math.ceil((scroll + centre) / spacing));
        for (int i = first; i <= last; i++) {
            float x = centre + i * spacing - scroll;
            boolean major = i % 10 == 0;
            canvas.drawLine(x, 0, x, height * (major ? 0.45f : 0.25f), tickPaint);
            if (major) {
                canvas.drawText(label(valueAt(i)), x, height * 0.45f + textPaint.getTextSize() * 1.2f, textPaint);
            }
        }
        canvas.drawLine(centre, 0, centre, height * 0.6f, markPaint);
    }

    private static String label(float value) {
        return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.valueOf(value);
    }

    private float dp(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
