/*
 * Base callback that reads each response body's "result" field through Gson and passes it to the
 * subclass's convert to build the typed value. Because isBusinessOk always returns true, no status
 * check comes before conversion.
 */
package com.example.newmonitor.core.net.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.r.http.cn.callback.HttpCallback;

public abstract class RHttpCallback<T> extends HttpCallback<T> {
    private Response response;

    @Override
    public boolean isBusinessOk() {
        return true;
    }

    @Override
    public abstract void onCancel();

    @Override
    public T onConvert(String responseJson) {
        response = new Gson().fromJson(responseJson, Response.class);
        return convert(response.getResult());
    }

    public abstract T convert(JsonElement result);

    @Override
    public abstract void onSuccess(T result);

    @Override
    public abstract void onError(int code, String msg);
}
