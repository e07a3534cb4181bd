/*
 * Looks up UserAgreementActivity's title bar and web view by id and stores them in its fields;
 * unbind() clears them again and may run only once.
 */
package com.example.newmonitor.model.agreement;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hjq.bar.TitleBar;
import com.dalvonor.healthy.R;

/**
 * Binds UserAgreementActivity's title bar and web view by id (what ButterKnife's processor would
 * generate; the build runs no annotation processor).
 */
public class UserAgreementActivity_ViewBinding implements Unbinder {
  private UserAgreementActivity target;

  @UiThread
  public UserAgreementActivity_ViewBinding(UserAgreementActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserAgreementActivity_ViewBinding(UserAgreementActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the string
    // names the field in that message.
    target.tbarAgreement = Utils.findRequiredViewAsType(source, R.id.tbar_Agreement, "field 'tbarAgreement'", TitleBar.class);
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserAgreementActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tbarAgreement = null;
    target.webview = null;
  }
}
