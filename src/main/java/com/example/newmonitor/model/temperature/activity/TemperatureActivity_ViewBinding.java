/*
 * Binds TemperatureActivity's title bar and record list to their layout views and clears them
 * again on unbind.
 */
package com.example.newmonitor.model.temperature.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hjq.bar.TitleBar;
import com.dalvonor.healthy.R;

public class TemperatureActivity_ViewBinding implements Unbinder {
  private TemperatureActivity target;

  @UiThread
  public TemperatureActivity_ViewBinding(TemperatureActivity target) {
    // With no explicit root, the views are searched in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TemperatureActivity_ViewBinding(TemperatureActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the ID is absent or the view has another type, and names
    // the field in its message.
    target.tbarTemperature = Utils.findRequiredViewAsType(source, R.id.tbar_temperature, "field 'tbarTemperature'", TitleBar.class);
    target.recyTemperature = Utils.findRequiredViewAsType(source, R.id.recy_temperature, "field 'recyTemperature'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TemperatureActivity target = this.target;
    // A second unbind fails loudly, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tbarTemperature = null;
    target.recyTemperature = null;
  }
}
