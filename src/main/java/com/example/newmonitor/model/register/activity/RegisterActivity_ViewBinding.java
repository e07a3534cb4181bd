/*
 * Wires RegisterActivity's annotated fields to views found by id, and clears them again on unbind.
 * The one-argument constructor searches the window's decor view, while the two-argument one
 * searches any given root. Each lookup fails if a view is missing or has the wrong type, and names
 * the field in the message.
 */
package com.example.newmonitor.model.register.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hjq.bar.TitleBar;
import com.dalvonor.healthy.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    target.tbarRegister = Utils.findRequiredViewAsType(source, R.id.tbar_register, "field 'tbarRegister'", TitleBar.class);
    target.etRegisterPhone = Utils.findRequiredViewAsType(source, R.id.et_register_phone, "field 'etRegisterPhone'", EditText.class);
    target.etRegisterPassword = Utils.findRequiredViewAsType(source, R.id.et_register_password, "field 'etRegisterPassword'", EditText.class);
    target.etRegisterPassword2 = Utils.findRequiredViewAsType(source, R.id.et_register_password2, "field 'etRegisterPassword2'", EditText.class);
    target.etRegisterCommunity = Utils.findRequiredViewAsType(source, R.id.et_register_Community, "field 'etRegisterCommunity'", EditText.class);
    target.btn_register_ok = Utils.findRequiredViewAsType(source, R.id.btn_register_ok, "field 'btn_register_ok'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that this binding no longer holds the activity.
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.tbarRegister = null;
    target.etRegisterPhone = null;
    target.etRegisterPassword = null;
    target.etRegisterPassword2 = null;
    target.etRegisterCommunity = null;
    target.btn_register_ok = null;
  }
}
