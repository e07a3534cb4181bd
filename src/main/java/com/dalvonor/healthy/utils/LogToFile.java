/*
 * Appends timestamped lines to a file named by day. The five level methods each pass one letter to
 * writeToFile. writeToFile, under the class lock, opens that day's file in append mode, writes one
 * "time L/tag: msg" line and closes it. The file name is computed on each call, so logging moves
 * to a new file when the date changes.
 */
package com.dalvonor.healthy.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log lines to files/log/log_yyyyMMdd.txt in the app's private storage, one file a day.
 * Nothing is written before init(Context).
 */
public class LogToFile {

    private static final String TAG = "LogToFile";
    /**
     * init sets this. writeToFile reads it, and while it is null every line is dropped.
     */
    private static File logDir;

    public static void init(Context context) {
        logDir = new File(context.getFilesDir(), "log");
        // Nothing here handles a failed mkdirs. Writes then fail and are reported to logcat.
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
    }

    public static void v(String tag, String msg) {
        writeToFile('V', tag, msg);
    }

    public static void d(String tag, String msg) {
        writeToFile('D', tag, msg);
    }

    public static void i(String tag, String msg) {
        writeToFile('I', tag, msg);
    }

    public static void w(String tag, String msg) {
        writeToFile('W', tag, msg);
    }

    public static void e(String tag, String msg) {
        writeToFile('E', tag, msg);
    }

    /**
     * Called from BLE, HTTP and main threads, so writes are serialised.
     */
    private static synchronized void writeToFile(char level, String tag, String msg) {
        if (logDir == null) {
            return;
        }
        Date now = new Date();
        // The day and the time come from the same Date, so a line written at midnight lands in the
        // file that matches its timestamp.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(now);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(now);
        File file = new File(logDir, "log_" + day + ".txt");
        // Append mode keeps earlier lines. The file is opened and closed per line, so no stream
        // stays open between calls.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // On failure the line is lost; only the error reaches logcat.
            Log.e(TAG, "writeToFile: " + e.getMessage());
        }
    }
}
