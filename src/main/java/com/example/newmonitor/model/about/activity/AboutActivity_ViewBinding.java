/*
 * ButterKnife binder that fills AboutActivity's five view fields from a root view and clears them
 * on unbind. Each lookup throws an exception naming the field if the view is missing or has the
 * wrong type.
 */
package com.example.newmonitor.model.about.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hjq.bar.TitleBar;
import com.dalvonor.healthy.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target) {
    // The single-argument form uses the window's decor view as the root, so the lookups cover the
    // whole content layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    this.target = target;

    target.tbarAbout = Utils.findRequiredViewAsType(source, R.id.tbar_about, "field 'tbarAbout'", TitleBar.class);
    target.txAboutUserAgreement = Utils.findRequiredViewAsType(source, R.id.tx_about_UserAgreement, "field 'txAboutUserAgreement'", TextView.class);
    target.txAboutPrivacyProtocol = Utils.findRequiredViewAsType(source, R.id.tx_about_PrivacyProtocol, "field 'txAboutPrivacyProtocol'", TextView.class);
    target.txAboutVersionNum = Utils.findRequiredViewAsType(source, R.id.tx_about_version_num, "field 'txAboutVersionNum'", TextView.class);
    target.btnOutlogin = Utils.findRequiredViewAsType(source, R.id.btn_outlogin, "field 'btnOutlogin'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutActivity target = this.target;
    // A second unbind throws because target is nulled on the first call. Nulling it here and
    // clearing the fields means the binder no longer holds the activity or its views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tbarAbout = null;
    target.txAboutUserAgreement = null;
    target.txAboutPrivacyProtocol = null;
    target.txAboutVersionNum = null;
    target.btnOutlogin = null;
  }
}
