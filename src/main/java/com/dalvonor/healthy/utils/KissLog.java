/*
 * Gates all logging behind one static switch; each level method writes to the Android log under
 * one fixed tag, with the caller's tag joined to the message by '--->', and passes the same text
 * to LogToFile.
 */
package com.dalvonor.healthy.utils;

import android.util.Log;

/**
 * Keep It Super Simple Logging
 *
 */
public class KissLog {
    private static final String LOG_TAG = "DalvoNor";
    /**
     * Static and shared by every caller, so enableLog(false) silences both the Android log and the
     * file copy everywhere.
     */
    private static boolean mIsEnable = true;

    /**
     * KissLog可以控制Log，在true时是开，false时为关闭
     *
     * @param enable Boolean类型，true时为开，false时为关。
     */
    public static void enableLog(boolean enable){
        mIsEnable = enable;
    }

    public static void i(String tag, String msg) {
        if (mIsEnable){
            Log.i(LOG_TAG, tag + "--->" + msg);
            LogToFile.i(LOG_TAG, tag + "--->" + msg);
        }
    }

    public static void e(String tag, String msg) {
        if (mIsEnable){
            Log.e(LOG_TAG, tag + "--->" + msg);
            LogToFile.e(LOG_TAG, tag + "--->" + msg);
        }
    }

    public static void v(String tag, String msg) {
        if (mIsEnable){
            Log.v(LOG_TAG, tag + "--->" + msg);
            LogToFile.v(LOG_TAG, tag + "--->" + msg);
        }
    }

    public static void d(String tag, String msg) {
        if (mIsEnable){
            Log.d(LOG_TAG, tag + "--->" + msg);
            LogToFile.d(LOG_TAG, tag + "--->" + msg);
        }
    }

    public static void w(String tag, String msg) {
        if (mIsEnable){
            Log.w(LOG_TAG, tag + "--->" + msg);
            LogToFile.w(LOG_TAG, tag + "--->" + msg);
        }
    }

    public static void printHex(String tag, byte[] arrBuf, int start, int len){
        if (mIsEnable){
            StringBuffer sbd = new StringBuffer();
            int num = 0;
            // A start past the array end falls back to 0; the loop treats len as an end index,
            // running from start up to len exclusive.
            if(start > arrBuf.length) start = 0;
            for(int idx=start; idx<len; ++idx){
                ++num;
                // Each byte is masked to 0 to 255 and printed as two uppercase hex digits after a
                // space, with a line break after every sixteenth; bytes 0x0A and 0xFF give " 0A
                // FF".
                String hex = Integer.toHexString(arrBuf[idx] & 0xFF);
                if(hex.length()==1)
                    hex = '0'+hex;
                sbd.append(" "+hex.toUpperCase());
                if(num%16==0) sbd.append("\n");
            }
            // The dump goes out at error level through KissLog.e, so it also reaches the file.
            KissLog.e(tag, sbd.toString());
        }
    }
}
