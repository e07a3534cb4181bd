package com.dalvonor.healthy.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalvonor.healthy.R;

/**
 * The temperature alarm and auto-shutdown dialogs. Each method only builds the dialog; the caller
 * shows it when needed.
 */
public class MyDialogUtils {

    /**
     * High temperature alarm for the device named in title. Its button closes it and sends what 0
     * to soundHandler, which stops the alarm sound. Back does not close it.
     */
    public static Dialog showWarnHeightTempDialog(Context context, String title, Handler soundHandler) {
        return createWarnDialog(context, title, context.getString(R.string.warn_high_temp_message),
                ContextCompat.getColor(context, R.color.red), soundHandler);
    }

    /**
     * Low temperature alarm; as showWarnHeightTempDialog.
     */
    public static Dialog showWarnLowTempDialog(Context context, String title, Handler soundHandler) {
        return createWarnDialog(context, title, context.getString(R.string.warn_low_temp_message),
                ContextCompat.getColor(context, R.color.sky_blue), soundHandler);
    }

    /**
     * Tells that the thermometer is about to switch itself off.
     */
    public static Dialog showRemindShutdownDialog(Context context) {
        final Dialog dialog = createDialog(context);
        TextView tv_warn_title = (TextView) dialog.findViewById(R.id.tv_warn_title);
        TextView tv_warn_message = (TextView) dialog.findViewById(R.id.tv_warn_message);
        TextView tv_warn_close = (TextView) dialog.findViewById(R.id.tv_warn_close);
        tv_warn_title.setText(R.string.remind_shutdown_title);
        tv_warn_message.setText(R.string.remind_shutdown_message);
        tv_warn_close.setText(R.string.remind_shutdown_ok);
        tv_warn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private static Dialog createWarnDialog(Context context, String title, String message, int titleColor,
                                           final Handler soundHandler) {
        final Dialog dialog = createDialog(context);
        TextView tv_warn_title = (TextView) dialog.findViewById(R.id.tv_warn_title);
        TextView tv_warn_message = (TextView) dialog.findViewById(R.id.tv_warn_message);
        TextView tv_warn_close = (TextView) dialog.findViewById(R.id.tv_warn_close);
        tv_warn_title.setText(title);
        tv_warn_title.setTextColor(titleColor);
        tv_warn_message.setText(message);
        tv_warn_close.setText(R.string.warn_close);
        tv_warn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                soundHandler.sendEmptyMessage(0);
            }
        });
        // Only the button closes it, so closing always stops the sound.
        dialog.setCancelable(false);
        return dialog;
    }

    private static Dialog createDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_warn_dialog);
        return dialog;
    }
}
