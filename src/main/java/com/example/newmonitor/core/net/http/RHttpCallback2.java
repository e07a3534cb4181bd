/*
 * Works like the JsonElement callback, but hands "result" to convert as a String and falls back to
 * the whole raw body when the body can't be read as that wrapper.
 */
package com.example.newmonitor.core.net.http;

import android.util.Log;

import com.google.gson.Gson;
import com.r.http.cn.callback.HttpCallback;

public abstract class RHttpCallback2<T> extends HttpCallback<T> {
    private Response2 response;
    @Override
    public boolean isBusinessOk() {
        return true;
    }

    @Override
    public abstract void onCancel();

    @Override
    public T onConvert(String responseJson) {
        String result=responseJson;
        Log.e("---1->",result);
        // If Gson throws, result still holds the untouched response text, so convert receives the
        // raw body instead of the call failing.
        try {
            response=new Gson().fromJson(result,Response2.class);
            result=response.getResult();
        }catch (Exception e){
            // 无法解析时直接使用原始响应
        }
        return convert(result);
    }

    public abstract T convert(String result);

    @Override
    public abstract void onSuccess(T result);

    @Override
    public abstract void onError(int code, String msg);
}
