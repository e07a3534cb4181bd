/*
 * Stand-in for XPopup's com.lxj.xpopup.interfaces.OnSelectListener (XPopup is served by no registry): hears the row
 * picked in XPopup.Builder.asCenterList.
 */
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {

    void onSelect(int position, String text);
}
