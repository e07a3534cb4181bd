/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), written from its callers
 * (TemperatureChartActivity, LineChartMarkView); the chart renderer is not rebuilt: the line is
 * drawn plainly.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.DecimalFormat;
import java.util.List;

/**
 * A line chart drawn plainly: the plot with optional grid background and border, y labels and grid
 * lines from the left (and right) axis, x labels at every granularity step, each data set as a
 * line (straight or smoothed) with its points, values and optional fill, the legend and the
 * description. Touching the plot highlights the nearest point and draws the marker there. There
 * is no zooming or panning.
 */
public class LineChart extends Chart {

    private static final int Y_LABEL_COUNT = 5;

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private LineData data;
    private boolean drawBorders;
    /**
     * Starts true in this stub; MPAndroidChart's line chart starts with the grid background off,
     * so a caller that never calls setDrawGridBackground gets the grey plot here but not there.
     */
    private boolean drawGridBackground = true;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat valueFormat = new DecimalFormat("0.0");
    private final float density;

    // The plot area and value ranges of the last layout, used for drawing and touch.
    private final RectF plot = new RectF();
    private float xMin, xMax, yMin, yMax;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void setDrawBorders(boolean drawBorders) {
        this.drawBorders = drawBorders;
    }

    /** Shades the plot area light grey. */
    public void setDrawGridBackground(boolean drawGridBackground) {
        this.drawGridBackground = drawGridBackground;
    }

    /** Kept for callers; this plain chart always shows the whole range and does not zoom. */
    public void setScaleEnabled(boolean scaleEnabled) {
    }

    private float dp(float v) {
        return v * density;
    }

    private boolean hasEntries() {
        if (data == null) {
            return false;
        }
        for (LineDataSet set : data.getDataSets()) {
            if (!set.getEntries().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    // Works out the value ranges and the plot rectangle for the current size.
    private void computeLayout() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        float dataYMin = Float.MAX_VALUE;
        float dataYMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                dataYMin = Math.min(dataYMin, e.getY());
                dataYMax = Math.max(dataYMax, e.getY());
            }
        }
        if (xMax <= xMin) {
            xMin -= 0.5f;
            xMax += 0.5f;
        }
        // Only the left axis's custom limits are read, and they are used for both axes; otherwise
        // the range runs exactly from the lowest to the highest value. MPAndroidChart keeps a
        // range for each axis and by default adds ten percent space above and below the data.
        yMin = axisLeft.isAxisMinCustom() ? axisLeft.getAxisMinimum() : dataYMin;
        yMax = axisLeft.isAxisMaxCustom() ? axisLeft.getAxisMaximum() : dataYMax;
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }

        float legendSpace = 0;
        if (legend.isEnabled() && !legend.isDrawInsideEnabled()) {
            legendSpace = legendHeight() + dp(4);
        }
        float top = dp(8);
        float bottom = getHeight() - dp(8);
        if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
            top += legendSpace;
        } else {
            bottom -= legendSpace;
        }
        float xLabelSpace = xAxis.isEnabled() ? dp(xAxis.getTextSize()) + dp(6) : 0;
        if (xAxis.getPosition() == XAxis.XAxisPosition.TOP) {
            top += xLabelSpace;
        } else {
            bottom -= xLabelSpace;
        }
        float left = axisLeft.isEnabled() ? dp(44) : dp(12);
        float right = getWidth() - (axisRight.isEnabled() ? dp(44) : dp(16));
        plot.set(left, top, right, bottom);
    }

    private float legendHeight() {
        float row = 0;
        for (LineDataSet set : data.getDataSets()) {
            row = Math.max(row, Math.max(dp(set.getFormSize()), dp(legend.getTextSize())));
        }
        if (legend.getOrientation() == Legend.LegendOrientation.VERTICAL) {
            return row * data.getDataSets().size();
        }
        return row;
    }

    private float xPx(float x) {
        return plot.left + (x - xMin) / (xMax - xMin) * plot.width();
    }

    private float yPx(float y) {
        return plot.bottom - (y - yMin) / (yMax - yMin) * plot.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasEntries()) {
            textPaint.setColor(Color.GRAY);
            textPaint.setTextSize(dp(14));
            textPaint.setTextAlign(Paint.Align.CENTER);
            // This stub always draws this fixed text; MPAndroidChart draws the text set through
            // setNoDataText, which has a default of its own.
            canvas.drawText("暂无数据", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        computeLayout();
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setPathEffect(null);
            paint.setColor(0xFFF0F0F0);
            canvas.drawRect(plot, paint);
        }
        drawYAxes(canvas);
        drawXAxis(canvas);
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(null);
            paint.setStrokeWidth(dp(1));
            paint.setColor(Color.DKGRAY);
            canvas.drawRect(plot, paint);
        }
        for (LineDataSet set : data.getDataSets()) {
            drawDataSet(canvas, set);
        }
        drawLegend(canvas);
        drawDescription(canvas);
        if (marker != null && highlight != null) {
            marker.draw(canvas, xPx(highlight.getX()), yPx(highlight.getY()));
        }
    }

    private void gridPaint(float[] dash) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(0.7f));
        paint.setColor(Color.LTGRAY);
        paint.setPathEffect(dash == null ? null
                : new DashPathEffect(new float[]{dp(dash[0]), dp(dash[1])}, dp(dash[2])));
    }

    private void drawYAxes(Canvas canvas) {
        float step = (yMax - yMin) / Y_LABEL_COUNT;
        for (int i = 0; i <= Y_LABEL_COUNT; i++) {
            float value = yMin + i * step;
            float y = yPx(value);
            if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()
                    || axisRight.isEnabled() && axisRight.isDrawGridLinesEnabled()) {
                gridPaint(axisLeft.isDrawGridLinesEnabled() ? axisLeft.getGridDash() : axisRight.getGridDash());
                canvas.drawLine(plot.left, y, plot.right, y, paint);
            }
            if (axisLeft.isEnabled()) {
                textPaint.setColor(Color.DKGRAY);
                textPaint.setTextSize(dp(axisLeft.getTextSize()));
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(axisLeft.getValueFormatter().getFormattedValue(value, axisLeft),
                        plot.left - dp(4), y + dp(axisLeft.getTextSize()) / 3, textPaint);
            }
            if (axisRight.isEnabled()) {
                textPaint.setColor(Color.DKGRAY);
                textPaint.setTextSize(dp(axisRight.getTextSize()));
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(axisRight.getValueFormatter().getFormattedValue(value, axisRight),
                        plot.right + dp(4), y + dp(axisRight.getTextSize()) / 3, textPaint);
            }
        }
    }

    private void drawXAxis(Canvas canvas) {
        IAxisValueFormatter formatter = xAxis.getValueFormatter();
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(dp(xAxis.getTextSize()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Widen the step until the labels no longer overlap.
        float granularity = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : 1f;
        float widest = 0;
        for (float x = (float) Math.ceil(xMin / granularity) * granularity; x <= xMax; x += granularity) {
            widest = Math.max(widest, textPaint.measureText(formatter.getFormattedValue(x, xAxis)));
        }
        float step = granularity;
        while ((step / (xMax - xMin)) * plot.width() < widest + dp(6) && step < xMax - xMin) {
            step += granularity;
        }
        float labelY = xAxis.getPosition() == XAxis.XAxisPosition.TOP
                ? plot.top - dp(4) : plot.bottom + dp(xAxis.getTextSize()) + dp(2);
        for (float x = (float) Math.ceil(xMin / granularity) * granularity; x <= xMax; x += step) {
            float px = xPx(x);
            if (xAxis.isDrawGridLinesEnabled()) {
                gridPaint(xAxis.getGridDash());
                canvas.drawLine(px, plot.top, px, plot.bottom, paint);
            }
            if (xAxis.isEnabled()) {
                // Kept inside the view, so the first and last labels are not cut off.
                String label = formatter.getFormattedValue(x, xAxis);
                float half = textPaint.measureText(label) / 2;
                // This stub always keeps labels inside the view; MPAndroidChart only keeps the
                // first and last labels inside when setAvoidFirstLastClipping(true) was called.
                canvas.drawText(label, Math.max(half, Math.min(px, getWidth() - half)), labelY, textPaint);
            }
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty()) {
            return;
        }
        Path line = new Path();
        float prevX = xPx(entries.get(0).getX());
        float prevY = yPx(entries.get(0).getY());
        line.moveTo(prevX, prevY);
        for (int i = 1; i < entries.size(); i++) {
            float x = xPx(entries.get(i).getX());
            float y = yPx(entries.get(i).getY());
            if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                float midX = (prevX + x) / 2;
                line.cubicTo(midX, prevY, midX, y, x, y);
            } else {
                line.lineTo(x, y);
            }
            prevX = x;
            prevY = y;
        }
        paint.setPathEffect(null);
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(prevX, plot.bottom);
            fill.lineTo(xPx(entries.get(0).getX()), plot.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            // This stub fills with the line's own colour at a fixed alpha of 0x40; MPAndroidChart
            // takes the fill colour and alpha from the data set's setFillColor and setFillAlpha.
            paint.setColor((set.getColor() & 0x00FFFFFF) | 0x40000000);
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is always 2 dp in this stub; MPAndroidChart takes the width from the data
        // set's setLineWidth.
        paint.setStrokeWidth(dp(2));
        paint.setColor(set.getColor());
        canvas.drawPath(line, paint);

        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(dp(set.getValueTextSize()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (Entry e : entries) {
            float x = xPx(e.getX());
            float y = yPx(e.getY());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, dp(3), paint);
            if (set.isDrawCircleHoleEnabled()) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, dp(1.5f), paint);
            }
            canvas.drawText(valueFormat.format(e.getY()), x, y - dp(5), textPaint);
        }
    }

    private void drawLegend(Canvas canvas) {
        if (!legend.isEnabled()) {
            return;
        }
        float textSize = dp(legend.getTextSize());
        float rowHeight = legendHeight() / (legend.getOrientation() == Legend.LegendOrientation.VERTICAL
                ? data.getDataSets().size() : 1);
        float top = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP
                ? dp(4) : getHeight() - dp(4) - legendHeight();
        float width = 0;
        for (LineDataSet set : data.getDataSets()) {
            width += dp(set.getFormSize()) + dp(4) + textPaint.measureText(String.valueOf(set.getLabel())) + dp(10);
        }
        float x = legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT
                ? plot.left : getWidth() - dp(8) - width;
        float startX = x;
        float y = top;
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        for (LineDataSet set : data.getDataSets()) {
            float form = dp(set.getFormSize());
            float cy = y + rowHeight / 2;
            paint.setPathEffect(null);
            paint.setColor(set.getColor());
            switch (legend.getForm()) {
                case CIRCLE:
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(x + form / 2, cy, form / 2, paint);
                    break;
                case LINE:
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(dp(set.getFormLineWidth()));
                    canvas.drawLine(x, cy, x + form, cy, paint);
                    break;
                default:
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(x, cy - form / 2, x + form, cy + form / 2, paint);
                    break;
            }
            String label = String.valueOf(set.getLabel());
            canvas.drawText(label, x + form + dp(4), cy + textSize / 3, textPaint);
            if (legend.getOrientation() == Legend.LegendOrientation.VERTICAL) {
                x = startX;
                y += rowHeight;
            } else {
                x += form + dp(4) + textPaint.measureText(label) + dp(10);
            }
        }
    }

    private void drawDescription(Canvas canvas) {
        if (description == null || !description.isEnabled() || description.getText() == null) {
            return;
        }
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(dp(description.getTextSize()));
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description.getText(), plot.right, plot.bottom - dp(4), textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasEntries()) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            computeLayout();
            highlightNearest(event.getX());
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || super.onTouchEvent(event);
    }

    // Highlights the entry whose x is closest to the touched pixel column.
    private void highlightNearest(float touchX) {
        Entry nearest = null;
        float best = Float.MAX_VALUE;
        List<LineDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            for (Entry e : sets.get(s).getEntries()) {
                float distance = Math.abs(xPx(e.getX()) - touchX);
                if (distance < best) {
                    best = distance;
                    nearest = e;
                }
            }
        }
        highlight = new Highlight(nearest.getX(), nearest.getY());
        if (marker != null) {
            marker.refreshContent(nearest, highlight);
        }
        invalidate();
    }
}
