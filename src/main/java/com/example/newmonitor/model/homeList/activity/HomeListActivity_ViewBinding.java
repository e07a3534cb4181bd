/*
 * Connects HomeListActivity's title bar and three RecyclerView fields to the views with matching
 * ids under a root view, and clears those fields on unbind. findRequiredViewAsType fails with an
 * exception when a view is missing or has the wrong type, so the layout must contain all four ids.
 */
package com.example.newmonitor.model.homeList.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hjq.bar.TitleBar;
import com.dalvonor.healthy.R;

public class HomeListActivity_ViewBinding implements Unbinder {
  private HomeListActivity target;

  @UiThread
  public HomeListActivity_ViewBinding(HomeListActivity target) {
    // Without an explicit root, views are looked up under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeListActivity_ViewBinding(HomeListActivity target, View source) {
    this.target = target;

    target.tbarHome = Utils.findRequiredViewAsType(source, R.id.tbar_home, "field 'tbarHome'", TitleBar.class);
    target.leftRecyclerView = Utils.findRequiredViewAsType(source, R.id.leftRecyclerView, "field 'leftRecyclerView'", RecyclerView.class);
    target.topRecyclerView = Utils.findRequiredViewAsType(source, R.id.topRecyclerView, "field 'topRecyclerView'", RecyclerView.class);
    target.contentRecyclerView = Utils.findRequiredViewAsType(source, R.id.contentRecyclerView, "field 'contentRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeListActivity target = this.target;
    // Unbinding works once; the target is cleared first, so a second call throws instead of
    // nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tbarHome = null;
    target.leftRecyclerView = null;
    target.topRecyclerView = null;
    target.contentRecyclerView = null;
  }
}
