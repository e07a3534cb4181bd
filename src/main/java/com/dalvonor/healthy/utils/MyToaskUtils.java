package com.dalvonor.healthy.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short toasts placed in the middle or at the top of the screen. Call on a thread with a Looper
 * (the main thread).
 */
public class MyToaskUtils {

    public static void showCenterToask(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showTopToask(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
        toast.show();
    }
}
