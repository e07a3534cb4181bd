/*
 * Stand-in for TitleBar's com.hjq.bar.OnTitleBarListener (TitleBar is served by no registry): hears taps on the
 * bar's three parts.
 */
package com.hjq.bar;

import android.view.View;

public interface OnTitleBarListener {

    void onLeftClick(View v);

    void onTitleClick(View v);

    void onRightClick(View v);
}
