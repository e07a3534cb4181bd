/*
 * Shows one temperature record as a line chart with its lowest and highest readings. initView
 * reads the record id and measuring time from the launching Intent, asks TemperatureChartPresenter
 * for the chart data and shows a loading dialog. showtempChartResult later dismisses the dialog
 * and, from the first returned bean, pairs times with readings, plots one entry per reading and
 * labels the X axis with the time part of each date. initLine styles the single data set, and
 * setMarkerView attaches a marker that reuses the X axis formatter, so it must run after that
 * formatter is set.
 */
package com.example.newmonitor.model.temperatureChart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.customView.dialog.RLoadingDialog;
import com.example.newmonitor.base.BaseActivity;
import com.example.newmonitor.model.entity.MyBean;
import com.example.newmonitor.model.entity.TemperatureChartBean;
import com.example.newmonitor.model.temperatureChart.contract.TemperatureChartContract;
import com.example.newmonitor.model.temperatureChart.presenter.TemperatureChartPresenter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.dalvonor.healthy.R;
import com.r.mvp.cn.root.IMvpPresenter;
import com.trello.rxlifecycle2.LifecycleProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TemperatureChartActivity extends BaseActivity implements TemperatureChartContract.ItempChartView {
    @BindView(R.id.tbar_temperatureChart)
    TitleBar tbarTemperature;
    @BindView(R.id.lineChart)
    LineChart lineChart;

    @BindView(R.id.txt_temp_time)
    TextView txtTempTime;
    @BindView(R.id.txt_temp_num1)
    TextView txtTempNum1;
    @BindView(R.id.txt_temp_num2)
    TextView txtTempNum2;

    XAxis xAxis;                //X轴
    YAxis leftYAxis;            //左侧Y轴
    YAxis rightYaxis;            //右侧Y轴
    List<MyBean> list;
    String tempTime;
    /**
     * The only presenter handed to the base class through getPresenterArray; initView also calls
     * it directly to start the request.
     */
    private TemperatureChartPresenter mPhonePst = new TemperatureChartPresenter();


    @Override
    protected IMvpPresenter[] getPresenterArray() {
        return new IMvpPresenter[]{mPhonePst};
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_temperature_chart;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        // Kept in a field because the heading text is only written later, when showtempChartResult
        // runs.
        tempTime=intent.getStringExtra("Temptime");
        // The dialog must exist before the request starts, because showtempChartResult dismisses
        // it first thing.
        mLoadingDialog = new RLoadingDialog(this, true);
        mPhonePst.tempChart(intent.getStringExtra("TempId"));
        mLoadingDialog.show();


    }

    @Override
    protected void initListener() {
        tbarTemperature.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                // The left title-bar button closes the screen.
                getActivity().finish();
            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onRightClick(View v) {

            }
        });
    }

    @Override
    protected void initBundleData() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @BindView fields from the inflated layout; those fields stay null until this
        // binding has run.
        ButterKnife.bind(this);
    }

    @Override
    public LifecycleProvider getRxLifecycle() {
        // The activity itself is returned as the lifecycle provider that the presenter's request
        // receives.
        return this;
    }

    @Override
    public void showtempChartResult(List<TemperatureChartBean> beans) {
        // Dismissed before the null check, so a null result still removes the dialog.
        mLoadingDialog.dismiss();
        if (beans == null) {
            return;
        }
        txtTempTime.setText("测温时间:"+tempTime);
        // Only the first bean is used. With no record or no readings the chart is hidden instead of
        // drawn.
        if (beans.size() > 0 && beans.get(0).getTemps().size() > 0) {
            // Lowest and highest come from Collections.min and max over getTemps, using the
            // natural ordering of its element type.
            txtTempNum1.setText(Collections.min(beans.get(0).getTemps()) + "℃");
            txtTempNum2.setText(Collections.max(beans.get(0).getTemps()) + "℃");
            //定义X、Y和右侧Y轴
            lineChart.setDrawBorders(false);  //是否在折线图上添加边框

            lineChart.setDrawGridBackground(false); //是否显示表格颜色
            lineChart.setScaleEnabled(true);// 是否可以缩放
            xAxis = lineChart.getXAxis();//X轴
            leftYAxis = lineChart.getAxisLeft();  //左侧Y轴
            rightYaxis = lineChart.getAxisRight(); //获取右侧Y轴
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setGranularity(1f);//X轴最小间隔
            leftYAxis.setAxisMinimum(0f);//左侧Y轴最小值
            rightYaxis.setAxisMinimum(0f);//右侧Y轴最小值

            //X轴不显示表格线
            xAxis.setDrawGridLines(false);
            //右侧Y轴不显示表格线
            rightYaxis.setDrawGridLines(false);
            //左侧Y轴显示表格线
            leftYAxis.setDrawGridLines(true);
            // The left axis is pinned to 0 through 50 degrees, and the formatter below labels its
            // values.
            leftYAxis.setAxisMinValue(0f);
            leftYAxis.setAxisMaxValue(50f);
            leftYAxis.enableGridDashedLine(10f, 10f, 0f);//设置表格虚线
            leftYAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // The cast drops the fraction, so an axis value of 37.5 is labelled 37℃.
                    int v = (int) value;
                    return v + "℃";
                }
            });


            //是否显示右侧Y轴
            rightYaxis.setEnabled(false);

            //图例设置
            Legend legend = lineChart.getLegend(); //代表曲线名称
            legend.setForm(Legend.LegendForm.CIRCLE);//圆形图例
            legend.setTextSize(15f);//字体大小
            //显示位置
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            legend.setDrawInside(false);
            //时间与温度配对
            list = new ArrayList<MyBean>();
            // Each time is paired with the reading at the same index, and the number of times
            // decides how many pairs are made.
            for (int k = 0; k < beans.get(0).getTimes().size(); k++) {
                list.add(new MyBean(beans.get(0).getTimes().get(k), beans.get(0).getTemps().get(k)));

            }
            //float类型集合
            List<Float> floatlist = new ArrayList<Float>();
            //将String类型的集合转float
            for (int i = 0; i < list.size(); i++)
                floatlist.add(Float.parseFloat(list.get(i).getNum()));
            List<Entry> entryList = new ArrayList<>();//坐标点

            Float lowest = floatlist.get(0);

            Float highest = floatlist.get(0);
            // A single pass tracks the extremes and builds the plotted points.
            for (int i = 0; i < floatlist.size(); i++) {

                if (lowest > floatlist.get(i))
                    lowest = floatlist.get(i);
                if (highest < floatlist.get(i))
                    highest = floatlist.get(i);
                // x is the reading's index, so the third reading becomes Entry(2, value), which
                // the index formatter maps back to xVals.get(2).
                Entry entry = new Entry(i, floatlist.get(i));
                entryList.add(entry);

            }

            List<String> xVals = new ArrayList<>();
            //  X轴标签
            for (MyBean data : list
            ) {
                String date = data.getDate();
                // Splits the date on a space, so a value with a day part and "08:30" separated by
                // one space gives "08:30" in array[1]; a value without a space adds no label.
                String[] array = date.split(" ");
                //  取时间部分作为标签，每个点一个
                if (array.length > 1) {
                    xVals.add(array[1]);
                }
            }
            // Must be set before setMarkerView, which reads this formatter back from xAxis.
            xAxis.setValueFormatter(new IndexAxisValueFormatter(xVals));
            Description description = new Description(); //拿到描述对象
            description.setText("需要展示的内容");
            // Disabled, so the placeholder text is never drawn on the chart.
            description.setEnabled(false);
            lineChart.setDescription(description);

            //y轴数据设置
            LineDataSet dataSet = new LineDataSet(entryList, "温度");
            // colorAccent colours both the line and its point circles.
            LineData lineData = initLine(dataSet, getResources().getColor(R.color.colorAccent));
            lineChart.setData(lineData);
            // Runs last because it needs the axis formatter set above, and it redraws the chart
            // with the new data.
            setMarkerView();

        } else {
            // INVISIBLE hides the chart but keeps its space in the layout, and the min and max
            // texts are left unchanged.
            lineChart.setVisibility(View.INVISIBLE);
        }

    }

    /*
          填充数据
    */
    private LineData initLine(LineDataSet dataSet, int color) {
        // Styles dataSet in place and wraps it as the only set of a new LineData.
        dataSet.setColor(color);//折线颜色
        dataSet.setCircleColor(color);//折线交点圆圈颜色
        dataSet.setDrawCircleHole(true);//绘制圆圈内孔
        dataSet.setValueTextSize(10f);//数值字体大小
        dataSet.setDrawFilled(true);
        dataSet.setFormLineWidth(1f);//图例线宽
        dataSet.setFormSize(15.f);//图例大小
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);//圆滑曲线
        LineData mLineData = new LineData();
        mLineData.addDataSet(dataSet);
        return mLineData;

    }

    /**
     * 为LineChart设置markview
     */
    public void setMarkerView() {
        // The marker gets the same formatter as the X axis so it can show the matching time label.
        // xAxis is assigned only in showtempChartResult, so this must not run earlier.
        LineChartMarkView mv = new LineChartMarkView(this, xAxis.getValueFormatter());
        mv.setChartView(lineChart); // For bounds control
        lineChart.setMarker(mv); // Set the marker to the chart
        lineChart.invalidate();
    }
}
