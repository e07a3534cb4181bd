package com.dalvonor.healthy.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.dalvonor.healthy.utils.BroadcastUtil;
import com.dalvonor.healthy.utils.MyTextUtils;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A temperature gauge: a 270° scale in the unit chosen in the settings (32-42 ℃ or 90-108 ℉),
 * coloured blue below the low alarm value, green between and red above the high alarm value,
 * with a pointer.
 * <p>
 * rotatePointer moves the pointer to a reading in ℃. While it moves, every new tenth of a degree
 * is sent as the broadcast BroadcastUtil.ChangeTemperatureNumberBroadcast with the String extras
 * "deviceMacTag" (setDeviceMacTag) and "temperature" (℃, one decimal, e.g. "36.5"); the last one
 * is the reading itself. Readings outside the scale move the number but stop the pointer at the
 * end of the scale.
 */
public class DashboardView extends View {

    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;
    private static final long ANIMATION_DURATION = 600;

    private static final int COLOR_LOW = Color.parseColor("#1E90FF");
    private static final int COLOR_NORMAL = Color.parseColor("#2BB673");
    private static final int COLOR_HIGH = Color.parseColor("#E53935");
    private static final int COLOR_TEXT = Color.parseColor("#555555");
    private static final int COLOR_POINTER = Color.parseColor("#333333");

    private String deviceMacTag = "";
    private SharedPreferencesUtils preferencesUtils;

    /** Scale in the display unit. */
    private String unit = "℃";
    private float scaleMin;
    private float scaleMax;
    private float majorStep;
    private int minorPerMajor = 5;
    private float lowWarn;
    private float highWarn;

    /** The value the pointer shows now, in ℃. */
    private float currentCentigrade;
    private String lastSentTemperature;
    private ValueAnimator animator;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final Path pointerPath = new Path();

    public DashboardView(Context context) {
        this(context, null);
    }

    public DashboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        preferencesUtils = new SharedPreferencesUtils(context);
        arcPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setColor(COLOR_TEXT);
        textPaint.setColor(COLOR_TEXT);
        textPaint.setTextAlign(Paint.Align.CENTER);
        pointerPaint.setColor(COLOR_POINTER);
        pointerPaint.setStyle(Paint.Style.FILL);
        initView();
        currentCentigrade = toCentigrade(scaleMin);
    }

    /**
     * The device whose readings this gauge shows; sent with every number.
     */
    public void setDeviceMacTag(String deviceMacTag) {
        this.deviceMacTag = deviceMacTag;
    }

    /**
     * Reads the unit and the alarm values again and rebuilds the scale. The pointer keeps its
     * temperature.
     */
    public void initView() {
        unit = preferencesUtils.getTemperatureUnit();
        if ("℉".equals(unit)) {
            scaleMin = 90f;
            scaleMax = 108f;
            majorStep = 2f;
        } else {
            scaleMin = 32f;
            scaleMax = 42f;
            majorStep = 1f;
        }
        lowWarn = parseOr(preferencesUtils.getLowWarnTemp(), scaleMin);
        highWarn = parseOr(preferencesUtils.getHeightWarnTemp(), scaleMax);
        invalidate();
    }

    /**
     * Moves the pointer to the reading (℃) and sends the number as it goes; see the class comment.
     */
    public void rotatePointer(float centigrade) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(currentCentigrade, centigrade);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentCentigrade = (float) animation.getAnimatedValue();
                sendTemperature(currentCentigrade);
                invalidate();
            }
        });
        animator.start();
    }

    private void sendTemperature(float centigrade) {
        String temperature = new BigDecimal(Float.toString(centigrade))
                .setScale(1, RoundingMode.HALF_UP).toPlainString();
        if (temperature.equals(lastSentTemperature)) {
            return;
        }
        lastSentTemperature = temperature;
        BroadcastUtil.sendBrocastPutValue(getContext(), BroadcastUtil.ChangeTemperatureNumberBroadcast,
                "deviceMacTag", deviceMacTag, "temperature", temperature);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.end();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) dp(200);
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec),
                resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The arc reaches r below the centre only to r * sin(45°), so the height holds 1.71 r.
        float radius = Math.min(width / 2f, height / (1f + (float) Math.sin(Math.toRadians(45)))) - dp(4);
        if (radius <= 0) {
            return;
        }
        float arcWidth = radius * 0.1f;
        radius -= arcWidth / 2f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + dp(4) + arcWidth / 2f + radius;

        // Coloured scale.
        arcPaint.setStrokeWidth(arcWidth);
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float lowAngle = angleOf(lowWarn);
        float highAngle = angleOf(highWarn);
        arcPaint.setColor(COLOR_LOW);
        canvas.drawArc(arcRect, START_ANGLE, lowAngle - START_ANGLE, false, arcPaint);
        arcPaint.setColor(COLOR_NORMAL);
        canvas.drawArc(arcRect, lowAngle, highAngle - lowAngle, false, arcPaint);
        arcPaint.setColor(COLOR_HIGH);
        canvas.drawArc(arcRect, highAngle, START_ANGLE + SWEEP_ANGLE - highAngle, false, arcPaint);

        // Ticks and labels.
        int majors = Math.round((scaleMax - scaleMin) / majorStep);
        int ticks = majors * minorPerMajor;
        float inner = radius - arcWidth / 2f;
        textPaint.setTextSize(Math.max(dp(9), radius * 0.13f));
        for (int i = 0; i <= ticks; i++) {
            double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * i / ticks);
            boolean major = i % minorPerMajor == 0;
            float length = major ? radius * 0.12f : radius * 0.06f;
            tickPaint.setStrokeWidth(major ? dp(1.5f) : dp(0.8f));
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            canvas.drawLine(cx + cos * inner, cy + sin * inner,
                    cx + cos * (inner - length), cy + sin * (inner - length), tickPaint);
            if (major) {
                float labelRadius = inner - length - textPaint.getTextSize() * 0.9f;
                String label = String.valueOf(Math.round(scaleMin + majorStep * i / minorPerMajor));
                canvas.drawText(label, cx + cos * labelRadius,
                        cy + sin * labelRadius + textPaint.getTextSize() / 3f, textPaint);
            }
        }

        // Unit under the centre.
        textPaint.setTextSize(Math.max(dp(12), radius * 0.2f));
        canvas.drawText(unit, cx, cy + radius * 0.45f, textPaint);

        // Pointer.
        float value = "℉".equals(unit)
                ? Float.parseFloat(MyTextUtils.centigradeToFahrenheit(currentCentigrade))
                : currentCentigrade;
        canvas.save();
        canvas.rotate(angleOf(value), cx, cy);
        float pointerLength = inner - radius * 0.15f;
        float pointerWidth = Math.max(dp(2), radius * 0.05f);
        pointerPath.reset();
        pointerPath.moveTo(cx + pointerLength, cy);
        pointerPath.lineTo(cx, cy - pointerWidth);
        pointerPath.lineTo(cx - pointerWidth * 2, cy);
        pointerPath.lineTo(cx, cy + pointerWidth);
        pointerPath.close();
        canvas.drawPath(pointerPath, pointerPaint);
        canvas.restore();
        canvas.drawCircle(cx, cy, pointerWidth * 1.6f, pointerPaint);
    }

    /** Canvas angle of a value in the display unit, held to the scale. */
    private float angleOf(float value) {
        float fraction = (value - scaleMin) / (scaleMax - scaleMin);
        fraction = Math.max(0f, Math.min(1f, fraction));
        return START_ANGLE + SWEEP_ANGLE * fraction;
    }

    private float toCentigrade(float value) {
        return "℉".equals(unit) ? Float.parseFloat(MyTextUtils.fahrenheitToCentigrade(value)) : value;
    }

    private static float parseOr(String text, float defaultValue) {
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
