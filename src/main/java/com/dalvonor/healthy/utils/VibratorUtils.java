package com.dalvonor.healthy.utils;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Vibrates the phone (needs the VIBRATE permission).
 */
public class VibratorUtils {

    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * pattern alternates off and on times in ms, starting with a pause. With repeat the pattern
     * runs again from the start until cancelled.
     */
    public static void vibrateArraySetting(Context context, long[] pattern, boolean repeat) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        int repeatIndex = repeat ? 0 : -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, repeatIndex));
        } else {
            vibrator.vibrate(pattern, repeatIndex);
        }
    }
}
