/*
 * Stand-in for XPopup (com.lxj.xpopup.XPopup), which no registry serves: the confirm and centred-list popups this
 * app asks for, made as plain android.app.AlertDialogs; the primary colour tints the confirm button.
 */
package com.lxj.xpopup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class XPopup {
    private static int primaryColor = Color.parseColor("#121212");

    private XPopup() {
    }

    public static void setPrimaryColor(int color) {
        primaryColor = color;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** Title, text, "取消" and "确定"; only 确定 calls the listener. Shown by show(). */
        public AlertDialog asConfirm(CharSequence title, CharSequence content, final OnConfirmListener confirmListener) {
            final AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(content)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            if (confirmListener != null) {
                                confirmListener.onConfirm();
                            }
                        }
                    })
                    .create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(primaryColor);
                }
            });
            return dialog;
        }

        /**
         * A titled list with the row at checkedPosition marked (-1: none); picking a row closes the list and calls
         * the listener. The app passes no icons (iconIds null), so rows are text only.
         */
        public AlertDialog asCenterList(CharSequence title, final String[] data, int[] iconIds, int checkedPosition,
                                        final OnSelectListener selectListener) {
            return new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setSingleChoiceItems(data, checkedPosition, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            d.dismiss();
                            if (selectListener != null) {
                                selectListener.onSelect(which, data[which]);
                            }
                        }
                    })
                    .create();
        }
    }
}
