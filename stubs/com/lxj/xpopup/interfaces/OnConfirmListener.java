/*
 * Stand-in for XPopup's com.lxj.xpopup.interfaces.OnConfirmListener (XPopup is served by no registry): hears the
 * confirm button of XPopup.Builder.asConfirm.
 */
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {

    void onConfirm();
}
