/*
 * Builds a single-series temperature line chart from a list of Temperature readings and scrolls it
 * so the newest readings are in view. initViewAndSet is the entry point. It stores the context,
 * the number format and the preferences helper, then calls initLineChart. initLineChart pads the
 * temperature range, builds the axis labels (initXYvalue), builds the line (setLineData) and then
 * fixes the zoom and visible window (showChartView, then resetViewport). The axis value lists and
 * the chart data are instance fields, so each call to initViewAndSet rebuilds them from the new
 * list.
 */
package com.dalvonor.healthy.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.entity.Temperature;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;
import com.lwz.chart.hellocharts.formatter.SimpleLineChartValueFormatter;
import com.lwz.chart.hellocharts.gesture.ContainerScrollType;
import com.lwz.chart.hellocharts.gesture.ZoomType;
import com.lwz.chart.hellocharts.listener.LineChartOnValueSelectListener;
import com.lwz.chart.hellocharts.model.Axis;
import com.lwz.chart.hellocharts.model.AxisValue;
import com.lwz.chart.hellocharts.model.ChartData;
import com.lwz.chart.hellocharts.model.Line;
import com.lwz.chart.hellocharts.model.LineChartData;
import com.lwz.chart.hellocharts.model.PointValue;
import com.lwz.chart.hellocharts.model.ValueShape;
import com.lwz.chart.hellocharts.model.Viewport;
import com.lwz.chart.hellocharts.view.LineChartView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MyLineChartView extends LineChartView {
    private LineChartView chart;
    private LineChartData data;
    private int numberOfLines = 1;
    private int maxNumberOfLines = 1;
    private int numberOfPoints = 10;
    /**
     * Width of the starting horizontal window in x units. initViewAndSet replaces the default with
     * its canSeePoints argument.
     */
    private int canSeePointNumber = 30;//曲线可见点个数，默认30
    private boolean pointsHaveDifferentColor;
    private boolean hasAxes = true;
    private boolean hasAxesNames = true;
    private boolean hasLines = true;
    private boolean hasPoints = true;
    private ValueShape shape = ValueShape.CIRCLE;
    private boolean isFilled = false;
    private boolean isCubic = true;
    private boolean hasLabels = true;
    private boolean hasLabelForSelected = true;
    private boolean isValueSelectionEnabled = true;
    private boolean hasGradientToTransparent = false;

    private List<AxisValue> mAxisXValues = new ArrayList<>();
    private List<AxisValue> mAxisYValues = new ArrayList<>();

    private Context context;

    DecimalFormat fnum;
    private SharedPreferencesUtils preferencesUtils;

    /**
     * Only this constructor stores the context. For every constructor, context, fnum and
     * preferencesUtils, which setLineData and initXYvalue read, stay unset until initViewAndSet
     * runs.
     */
    public MyLineChartView(Context context) {
        super(context, null);
        this.context = context;
    }

    public MyLineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public MyLineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * The list must be in display order, since list index i becomes x = i + 1. Each Temperature
     * needs a time string of at least 12 characters and a temp string that parses as a float.
     */
    public void initViewAndSet(Context context, String deviceAddress, ArrayList<Temperature> list, int canSeePoints, String minTemp, String maxTemp) {
        this.context = context;
        fnum = new DecimalFormat("#0.0");
        preferencesUtils = new SharedPreferencesUtils(context);

        canSeePointNumber = canSeePoints;//通过参数控制曲线视图上限
        //设置折线图
        initLineChart(context, deviceAddress, list, minTemp, maxTemp);
    }

    /**
     * 设置折线图
     */
    private void initLineChart(Context context, String deviceAddress, ArrayList<Temperature> list, String min, String max) {
        // A null or empty min leaves both bounds at 0, so all Y labels read 0.0. Otherwise the
        // range is padded by 0.5 each way: min "36.2" and max "37.4" give 35.7 and 37.9.
        float minTemp = 0, maxTemp = 0;
        if (min != null && !min.isEmpty()) {
            minTemp = Float.parseFloat(min) - 0.5f;
            maxTemp = Float.parseFloat(max) + 0.5f;
        }

        // 初始化X轴和Y轴
        initXYvalue(context, list, minTemp, maxTemp);
        // 报点以及线的绘制
        setLineData(list);

        // With 50 readings and 30 visible points, the window runs from x = 21 to x = 50, which
        // covers the last 30 points. With 10 readings it runs from 0 to 30 and leaves the right
        // side empty.
        if (list.size() > canSeePointNumber) {
            showChartView(context, list.size() - (canSeePointNumber - 1), list.size(), minTemp, maxTemp);
        } else {
            showChartView(context, 0, canSeePointNumber, minTemp, maxTemp);
        }
    }

    /**
     * X轴Y轴的绘制
     *
     * @param context
     * @param list
     * @param min     y轴最小值
     * @param max     y轴最大值
     */
    public void initXYvalue(Context context, ArrayList<Temperature> list, float min, float max) {
        mAxisXValues.clear();
        for (int i = 0; i < list.size(); ++i) {
            // X positions start at 1, matching the PointValue x values that setLineData assigns,
            // so each label lines up with its point.
            AxisValue axisValue = new AxisValue(i + 1);
            //设置值显示字符串
            String date_full = list.get(i).getTime();
            // Keeps the characters from index 11 to the end as the label. A time string shorter
            // than 11 characters throws StringIndexOutOfBoundsException.
            String date = date_full.substring(11, date_full.length());
            axisValue.setLabel(date);
            mAxisXValues.add(axisValue);
        }

        // The range is split into eighths, but only i = 0..7 is labelled, so the top label stays
        // one step below max. For 35.7 to 37.9 the step is 0.275, giving 35.7, 36.0, … up to 37.6.
        float divisionValue = (max - min) / 8;
        float value;
        mAxisYValues.clear();
        //y轴8个值
        for (int i = 0; i < 8; ++i) {
            AxisValue axisValue = new AxisValue(value = min + divisionValue * i);
            // Labels get one decimal place plus the unit string stored in preferences. The
            // AxisValue keeps the unrounded value.
            axisValue.setLabel(fnum.format(value) + preferencesUtils.getTemperatureUnit());
            mAxisYValues.add(axisValue);
        }
    }

    /**
     * 折线的显示
     *
     * @param list
     */
    private void setLineData(ArrayList<Temperature> list) {
        List<Line> lines = new ArrayList<>();

        // numberOfLines is fixed at 1, so this loop builds exactly one Line from the whole list.
        for (int i = 0; i < numberOfLines; ++i) {

            List<PointValue> values = new ArrayList<>();

            for (int j = 0; j < list.size(); ++j) {
                String fullTime = list.get(j).getTime();
                String time = fullTime.substring(11, fullTime.length());
                // A temp string that is not numeric throws NumberFormatException and aborts the
                // chart build.
                PointValue pointValue = new PointValue(j + 1, Float.parseFloat(list.get(j).getTemp()));
                // The label joins the time, a full-width space, the raw temp text and the unit.
                // Because of setHasLabelsOnlyForSelected it only shows when a point is selected.
                pointValue.setLabel(time + "　" + list.get(j).getTemp() + preferencesUtils.getTemperatureUnit());
                values.add(pointValue);
            }
            Line line = new Line(values);
            line.setColor(ContextCompat.getColor(context, R.color.linechart_color));

            line.setShape(shape);
            line.setCubic(isCubic);
            line.setFilled(isFilled);
            line.setHasLabels(hasLabels);
            line.setHasLabelsOnlyForSelected(hasLabelForSelected);
            line.setHasLines(hasLines);
            line.setHasPoints(hasPoints);
            line.setHasGradientToTransparent(hasGradientToTransparent);
            line.setFormatter(new SimpleLineChartValueFormatter(1));
            line.setPointRadius(0);
            line.setPointColor(ContextCompat.getColor(context, R.color.linechart_point_color));
            lines.add(line);
        }
        data = new LineChartData(lines);
        // hasAxes is always true here. The axes take the value lists built earlier by initXYvalue,
        // so that method must run before this one.
        if (hasAxes) {
            Axis axisX = new Axis();
            Axis axisY = new Axis();
            //X轴设置
            axisX.setTextSize(8);
            axisX.setHasTiltedLabels(false);
            axisX.setTextColor(Color.BLACK);
            axisX.setHasLines(false);
            axisX.setMaxLabelChars(6);
            axisX.setValues(mAxisXValues);

            //Y轴设置
            axisY.setTextSize(8);
            axisY.setHasTiltedLabels(false);
            axisY.setTextColor(Color.BLACK);
            axisY.setHasLines(true);
            axisY.setValues(mAxisYValues);


            //设置点的label数据
            data.setValueLabelBackgroundAuto(false);
            data.setValueLabelBackgroundEnabled(false);
            data.setValueLabelBackgroundColor(Color.WHITE);
            data.setValueLabelsTextColor(ContextCompat.getColor(context, R.color.linechart_point_color));

            //设置X轴在底部
            data.setAxisXBottom(axisX);
            data.setAxisYLeft(axisY);
        } else {
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        setLineChartData(data);
    }

    /**
     * 图表显示
     *
     * @param context
     * @param dateMin 最小可见点x轴
     * @param dateMax 最大可见点x轴
     * @param min     y轴最小值
     * @param max     y轴最大值
     */
    public void showChartView(Context context, float dateMin, float dateMax, float min, float max) {
        // Zoom and scrolling are horizontal only, so the user can pan across time while the padded
        // temperature range stays fixed.
        setInteractive(true);
        setZoomEnabled(true);
        setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);//允许在父容器中横向滚动
        setValueSelectionEnabled(isValueSelectionEnabled);//设置每个点标记数据是否可按
        setZoomType(ZoomType.HORIZONTAL);
        resetViewport(context, dateMin, dateMax, min, max);
    }

    /**
     * 视图的重置方法
     *
     * @param context
     * @param dateMin 显示数据的起始位置
     * @param dateMax 显示数据的结束位置
     * @param min     y轴值最小值
     * @param max     y轴值最大值
     */
    private void resetViewport(Context context, float dateMin, float dateMax, float min, float max) {
        /**contextviewPort的值控制可见视图坐标，maxViewPort控制的最小最大视图值,左是小值，右边是大值，上面是大值，下面是小值 */
        final Viewport contextviewPort = new Viewport(getMaximumViewport());
        // The copy keeps the library's horizontal bounds for the maximum viewport but replaces the
        // vertical bounds with the padded temperature range. The same object is then narrowed
        // horizontally to the requested window and applied as the current viewport.
        contextviewPort.bottom = min;
        contextviewPort.top = max;
        setMaximumViewport(contextviewPort);//调整最大可视区域
        contextviewPort.left = dateMin;//设置数据显示的起始位置
        contextviewPort.right = dateMax;//设置数据显示的结束位置
        setCurrentViewport(contextviewPort);//调整当前的可视区域
    }

    @Override
    public LineChartData getLineChartData() {
        return super.getLineChartData();
    }

    @Override
    public void setLineChartData(LineChartData data) {
        super.setLineChartData(data);
    }

    @Override
    public ChartData getChartData() {
        return super.getChartData();
    }

    @Override
    public void callTouchListener() {
        super.callTouchListener();
    }

    @Override
    public LineChartOnValueSelectListener getOnValueTouchListener() {
        return super.getOnValueTouchListener();
    }

    @Override
    public void setOnValueTouchListener(LineChartOnValueSelectListener touchListener) {
        super.setOnValueTouchListener(touchListener);
    }
}
