package com.example.newmonitor.model.welcome;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The monitor part's own settings, e.g. "typelogin" ("0" while the monitor is in use, "-1" after
 * logging out).
 */
public class SharePreferencesUtils {

    private static final String FILE_NAME = "newmonitor";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }
}
