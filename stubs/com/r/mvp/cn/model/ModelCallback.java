/*
 * Stand-in for the RxMvp library's (com.r.mvp.cn) model callbacks; written from the callers in
 * com.example.newmonitor.
 */
package com.r.mvp.cn.model;

/**
 * Callbacks a model reports through.
 */
public interface ModelCallback {

    /**
     * The outcome of one HTTP request: exactly one of the three is called.
     */
    interface Http<T> {
        void onSuccess(T result);

        void onError(int code, String msg);

        void onCancel();
    }
}
