/*
 * Sends form or multipart POSTs and plain GETs to the app's server through one shared OkHttp
 * client, always asynchronously. Every request goes through enqueue, which maps OkHttp's outcome
 * onto GeneralHttpCallBack. Transport failures and unreadable bodies go to onError, non-2xx
 * statuses go to onFaile with the code, and a 2xx body goes to onSuccess followed by onComplete.
 * Callbacks run on OkHttp's worker thread, not the UI thread.
 */
package com.dalvonor.healthy.https;

import android.content.Context;
import android.util.Log;

import com.dalvonor.healthy.activity.App;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asynchronous HTTP calls to the app's server. Relative paths are appended to baseURL.
 */
public class GeneralHttpConnector {

    /**
     * Server address ending with "/". Also the prefix of icon paths such as "upload/x.jpg".
     */
    public static String baseURL = App.BASE_API;

    private static final String TAG = "GeneralHttpConnector";

    /**
     * One client is shared by all calls so they reuse its connection pool and threads; connecting
     * may take up to 30 s, and reading or writing up to 60 s.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * POSTs the body (form or multipart) to baseURL + path.
     */
    public static void sendGeneralRequestBody(Context context, String path, RequestBody requestBody, GeneralHttpCallBack callBack) {
        // baseURL already ends with "/", so paths are given without a leading slash, e.g.
        // "logCtrl/addLogApp.do".
        Request request = new Request.Builder()
                .url(baseURL + path)
                .post(requestBody)
                .build();
        enqueue(request, callBack);
    }

    /**
     * GETs an absolute URL.
     */
    public static void getRequestResult(String url, GeneralHttpCallBack callBack) {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        enqueue(request, callBack);
    }

    /**
     * Sends a line of the app's log to the server. The reply is only logged.
     */
    public static void addLogApp(Context context, String account, String message, String time) {
        RequestBody body = new FormBody.Builder()
                .add("account", account)
                .add("message", message)
                .add("time", time)
                .build();
        // The reply is only logged, so the caller learns nothing of the outcome.
        sendGeneralRequestBody(context, "logCtrl/addLogApp.do", body, new GeneralHttpCallBack() {
            @Override
            public void onFaile(int code) {
                Log.e(TAG, "addLogApp: onFaile code==" + code);
            }

            @Override
            public void onSuccess(String message) {
                Log.i(TAG, "addLogApp: " + message);
            }

            @Override
            public void onError(String exectionMess) {
                Log.e(TAG, "addLogApp: onError " + exectionMess);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private static void enqueue(Request request, final GeneralHttpCallBack callBack) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // For a non-2xx status the response is closed before the status is reported;
                // code() is still readable after close.
                if (!response.isSuccessful()) {
                    response.close();
                    callBack.onFaile(response.code());
                    return;
                }
                String body;
                try {
                    // string() reads the whole body into memory; the finally block closes the
                    // response on both the success path and the IOException path.
                    body = response.body().string();
                } catch (IOException e) {
                    callBack.onError(e.getMessage());
                    return;
                } finally {
                    response.close();
                }
                // onSuccess and onComplete run only after the body has been fully read and the
                // response closed.
                callBack.onSuccess(body);
                callBack.onComplete();
            }
        });
    }
}
