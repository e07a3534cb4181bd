/*
 * A singleton that catches uncaught exceptions once init has run. init saves the crash directory
 * and installs this handler, remembering the one before it. uncaughtException builds a report of
 * time, thread, device and stack trace, logs it and calls saveReport. It then passes the exception
 * to the earlier handler, or ends the process when there was none.
 */
package com.dalvonor.healthy.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to files/crash/crash_yyyyMMddHHmmss.txt and to the log, then
 * hands it to the handler that was installed before, so the app still stops as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final CrashHandler instance = new CrashHandler();

    /**
     * This is null when no handler existed before init, or before init has run.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * This is set only by init. While it is null, crashes reach only the log.
     */
    private File crashDir;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        crashDir = new File(context.getFilesDir(), "crash");
        // Without the check below, a second init would make this handler its own successor, and
        // each call would recurse forever.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not make this handler its own successor.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter stack = new StringWriter();
        ex.printStackTrace(new PrintWriter(stack));
        // The time here and in the file name come from separate Date calls, so they can differ by
        // a second.
        String report = "time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())
                + "\nthread: " + thread.getName()
                + "\ndevice: " + Build.BRAND + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + "\n" + stack;
        Log.e(TAG, report);
        saveReport(report);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // With no earlier handler to end the app, it stops the process itself.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private void saveReport(String report) {
        // This is the case before init.
        if (crashDir == null) {
            return;
        }
        // The mkdirs result is ignored. If the directory can't be made, the FileOutputStream below
        // throws and the error is only logged.
        crashDir.mkdirs();
        // The name has whole-second precision, and the stream doesn't append, so two crashes in
        // the same second leave only the later report.
        String name = "crash_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".txt";
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(crashDir, name)), StandardCharsets.UTF_8)) {
            writer.write(report);
        } catch (IOException e) {
            Log.e(TAG, "saveReport: " + e.getMessage());
        }
    }
}
