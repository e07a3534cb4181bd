package com.dalvonor.healthy.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

/**
 * One line of text that scrolls from right to left when it is wider than the view; shorter text
 * stands still. setData joins the items with spaces. android:textSize and android:textColor
 * are read from the layout (default 14sp, dark grey).
 */
public class MarqueeView extends View {

    /** Scroll speed in dp per frame step. */
    private static final float STEP_DP = 1.5f;
    private static final long FRAME_DELAY = 30;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private float textWidth;
    private float offset;
    private float step;
    private boolean scrolling;

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            scrolling = false;
            offset -= step;
            if (offset < -textWidth) {
                offset = getWidth();
            }
            invalidate();
        }
    };

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics());
        int textColor = Color.parseColor("#333333");
        // Ids in ascending order, as obtainStyledAttributes requires.
        TypedArray array = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.textSize, android.R.attr.textColor});
        textSize = array.getDimension(0, textSize);
        textColor = array.getColor(1, textColor);
        array.recycle();
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        step = STEP_DP * getResources().getDisplayMetrics().density;
    }

    /**
     * Shows the items, starting at the left edge.
     */
    public void setData(List<String> data) {
        StringBuilder builder = new StringBuilder();
        for (String item : data) {
            if (builder.length() > 0) {
                builder.append("    ");
            }
            builder.append(item);
        }
        text = builder.toString();
        textWidth = paint.measureText(text);
        offset = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseline = (getHeight() - metrics.bottom - metrics.top) / 2f;
        float x = getPaddingLeft() + offset;
        canvas.drawText(text, x, baseline, paint);
        // The next step is scheduled only while the view is drawn, so a hidden bar stops
        // scrolling.
        if (textWidth > getWidth() - getPaddingLeft() - getPaddingRight() && !scrolling) {
            scrolling = true;
            postDelayed(scrollRunnable, FRAME_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(scrollRunnable);
        scrolling = false;
    }
}
