package com.dalvonor.healthy.utils;

import android.os.Handler;
import android.os.Message;

/**
 * Queues a message on a Handler, so work from other threads reaches the handler's thread.
 */
public class MyHandlerUtils {

    public static void handSendStringMsg(Handler handler, int what, String obj) {
        Message message = handler.obtainMessage(what, obj);
        handler.sendMessage(message);
    }

    public static void handSendObjectMsg(Handler handler, int what, Object obj) {
        Message message = handler.obtainMessage(what, obj);
        handler.sendMessage(message);
    }
}
