/*
 * Stand-in for the RHttp library's (com.r.http.cn) request callback; written from the callers in
 * com.example.newmonitor (core.net.http.RHttpCallback / RHttpCallback2 and the Biz classes).
 */
package com.r.http.cn.callback;

/**
 * Receives the outcome of one RHttp request, always on the main thread. The body text goes to
 * onConvert; if that does not throw and isBusinessOk() is true, the converted value goes to
 * onSuccess, otherwise onError is called. onCancel is called instead when the request's lifecycle
 * ends first.
 */
public abstract class HttpCallback<T> {

    public abstract T onConvert(String data) throws Exception;

    public abstract boolean isBusinessOk();

    public abstract void onSuccess(T value);

    public abstract void onError(int code, String msg);

    public abstract void onCancel();
}
