/*
 * Stand-in for TitleBar's com.hjq.bar.style.TitleBarLightStyle (TitleBar is served by no registry): the light look
 * of every TitleBar, a white bar with dark text and a thin grey line under it, sized for the given context.
 */
package com.hjq.bar.style;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

public class TitleBarLightStyle {
    private final Context context;

    public TitleBarLightStyle(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public int getBackgroundColor() {
        return Color.WHITE;
    }

    public int getTitleColor() {
        return Color.parseColor("#222222");
    }

    /** Text colour of the left and right buttons. */
    public int getButtonColor() {
        return Color.parseColor("#666666");
    }

    public int getLineColor() {
        return Color.parseColor("#ECECEC");
    }

    /** Title text size in sp; the buttons use getButtonSize. */
    public float getTitleSize() {
        return 18;
    }

    public float getButtonSize() {
        return 15;
    }

    /** Bar height in pixels. */
    public int getHeight() {
        return dp(48);
    }

    /** Horizontal padding of the buttons in pixels. */
    public int getPadding() {
        return dp(12);
    }

    public int getLineSize() {
        return Math.max(1, dp(0.5f));
    }

    private int dp(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
