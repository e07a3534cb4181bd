/*
 * Connects TemperatureChartActivity's annotated view fields to views in its layout, then clears
 * them later. The one-argument constructor looks views up under the window's decor view. The
 * two-argument one assigns each field through findRequiredViewAsType, which checks the view's
 * type. unbind may succeed once: it drops the target and nulls every field, and a second call
 * throws IllegalStateException.
 */
package com.example.newmonitor.model.temperatureChart.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.hjq.bar.TitleBar;
import com.dalvonor.healthy.R;

public class TemperatureChartActivity_ViewBinding implements Unbinder {
  private TemperatureChartActivity target;

  @UiThread
  public TemperatureChartActivity_ViewBinding(TemperatureChartActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TemperatureChartActivity_ViewBinding(TemperatureChartActivity target, View source) {
    this.target = target;

    target.tbarTemperature = Utils.findRequiredViewAsType(source, R.id.tbar_temperatureChart, "field 'tbarTemperature'", TitleBar.class);
    target.lineChart = Utils.findRequiredViewAsType(source, R.id.lineChart, "field 'lineChart'", LineChart.class);
    target.txtTempTime = Utils.findRequiredViewAsType(source, R.id.txt_temp_time, "field 'txtTempTime'", TextView.class);
    target.txtTempNum1 = Utils.findRequiredViewAsType(source, R.id.txt_temp_num1, "field 'txtTempNum1'", TextView.class);
    target.txtTempNum2 = Utils.findRequiredViewAsType(source, R.id.txt_temp_num2, "field 'txtTempNum2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TemperatureChartActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any repeated unbind fail at the null check above.
    this.target = null;

    target.tbarTemperature = null;
    target.lineChart = null;
    target.txtTempTime = null;
    target.txtTempNum1 = null;
    target.txtTempNum2 = null;
  }
}
