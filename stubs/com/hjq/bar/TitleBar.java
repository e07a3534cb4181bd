/*
 * Stand-in for TitleBar (com.hjq.bar.TitleBar), which no registry serves: a title bar built in code, with a left
 * button ("返回"), a centred title and a right button, in the style given to initStyle. Inflated from XML it reads
 * only android: attributes: android:title for the title and android:subtitle for the right button's text (no text:
 * no right button). setTitle sets the title from code.
 */
package com.hjq.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hjq.bar.style.TitleBarLightStyle;

public class TitleBar extends FrameLayout implements View.OnClickListener {
    private static TitleBarLightStyle sStyle;

    private final TextView leftView;
    private final TextView titleView;
    private final TextView rightView;
    private OnTitleBarListener listener;

    /** The style every TitleBar made afterwards takes. */
    public static void initStyle(TitleBarLightStyle style) {
        sStyle = style;
    }

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TitleBarLightStyle style = sStyle != null ? sStyle : new TitleBarLightStyle(context);
        // obtainStyledAttributes wants the attribute ids in ascending order: title comes before subtitle.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.title, android.R.attr.subtitle});
        CharSequence title = array.getText(0);
        CharSequence rightTitle = array.getText(1);
        array.recycle();

        setBackgroundColor(style.getBackgroundColor());
        setMinimumHeight(style.getHeight());

        leftView = part(style, "‹ 返回", style.getButtonColor(), style.getButtonSize(), Gravity.START | Gravity.CENTER_VERTICAL);
        titleView = part(style, title, style.getTitleColor(), style.getTitleSize(), Gravity.CENTER);
        rightView = part(style, rightTitle, style.getButtonColor(), style.getButtonSize(), Gravity.END | Gravity.CENTER_VERTICAL);
        rightView.setVisibility(TextUtils.isEmpty(rightTitle) ? GONE : VISIBLE);

        View line = new View(context);
        line.setBackgroundColor(style.getLineColor());
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, style.getLineSize(), Gravity.BOTTOM));
    }

    private TextView part(TitleBarLightStyle style, CharSequence text, int color, float size, int gravity) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setPadding(style.getPadding(), 0, style.getPadding(), 0);
        view.setMinHeight(style.getHeight());
        view.setOnClickListener(this);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return view;
    }

    public void setOnTitleBarListener(OnTitleBarListener listener) {
        this.listener = listener;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == leftView) {
            listener.onLeftClick(v);
        } else if (v == titleView) {
            listener.onTitleClick(v);
        } else if (v == rightView) {
            listener.onRightClick(v);
        }
    }
}
