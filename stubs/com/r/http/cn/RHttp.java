/*
 * Stand-in for the RHttp library (com.r.http.cn): the global configuration and the request
 * builder, written from the callers (the Application classes and the Biz classes of
 * com.example.newmonitor). Requests are form POSTs over OkHttp 3 to baseUrl + apiUrl; the reply
 * body is read as text and handed to the HttpCallback on the main thread; a request is cancelled
 * when the bound LifecycleProvider's bindToLifecycle() ends (for an activity: at onDestroy).
 */
package com.r.http.cn;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.r.http.cn.callback.HttpCallback;
import com.trello.rxlifecycle2.LifecycleProvider;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RHttp {

    private static final String TAG = "RHttp";

    /** A parameter was null or the URL could not be built. */
    public static final int ERROR_REQUEST = 1000;
    /** No reply: connection failed or timed out. */
    public static final int ERROR_NETWORK = 1001;
    /** onConvert threw on the reply body. */
    public static final int ERROR_CONVERT = 1002;
    /** The callback's isBusinessOk() was false. */
    public static final int ERROR_BUSINESS = 1003;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String method;
    private final String apiUrl;
    private final Map<String, Object> parameters;
    private final LifecycleProvider lifecycle;

    private RHttp(Builder builder) {
        method = builder.method;
        apiUrl = builder.apiUrl;
        parameters = builder.parameters;
        lifecycle = builder.lifecycle;
    }

    /**
     * Sends the request; the outcome reaches the callback on the main thread.
     */
    public <T> void request(final HttpCallback<T> callback) {
        final Configure configure = Configure.get();
        final Request request;
        try {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                if (entry.getValue() == null) {
                    throw new IllegalArgumentException("parameter " + entry.getKey() + " is null");
                }
                form.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
            request = new Request.Builder()
                    .url(configure.baseUrl + apiUrl)
                    .method(method, form.build())
                    .build();
        } catch (IllegalArgumentException e) {
            if (configure.showLog) {
                Log.e(TAG, "cannot build request " + apiUrl, e);
            }
            mainHandler.post(() -> callback.onError(ERROR_REQUEST, "请求参数错误"));
            return;
        }
        if (configure.showLog) {
            Log.d(TAG, method + " " + request.url() + " " + parameters);
        }
        new Exchange<>(configure, configure.client().newCall(request), callback).start();
    }

    /**
     * One request in flight: it ends exactly once, by a reply, a failure or the lifecycle.
     * All state is touched on the main thread only.
     */
    private class Exchange<T> {
        private final Configure configure;
        private final Call call;
        private final HttpCallback<T> callback;
        private Disposable binding;
        private boolean finished;

        Exchange(Configure configure, Call call, HttpCallback<T> callback) {
            this.configure = configure;
            this.call = call;
            this.callback = callback;
        }

        @SuppressWarnings("unchecked")
        void start() {
            if (lifecycle != null) {
                // Completes (or fails, when already outside the lifecycle) when the lifecycle ends.
                binding = Observable.never()
                        .compose(lifecycle.bindToLifecycle())
                        .subscribe(o -> { }, e -> cancel(), this::cancel);
            }
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call c, IOException e) {
                    mainHandler.post(() -> failed(e));
                }

                @Override
                public void onResponse(Call c, Response response) {
                    final int code = response.code();
                    final boolean ok = response.isSuccessful();
                    final String body;
                    try {
                        body = response.body().string();
                    } catch (IOException e) {
                        mainHandler.post(() -> failed(e));
                        return;
                    } finally {
                        response.close();
                    }
                    mainHandler.post(() -> replied(code, ok, body));
                }
            });
        }

        private boolean finish() {
            if (finished) {
                return false;
            }
            finished = true;
            if (binding != null) {
                binding.dispose();
            }
            return true;
        }

        private void cancel() {
            if (finish()) {
                call.cancel();
                if (configure.showLog) {
                    Log.d(TAG, "cancelled " + call.request().url());
                }
                callback.onCancel();
            }
        }

        private void failed(IOException e) {
            if (finish()) {
                if (configure.showLog) {
                    Log.e(TAG, "failed " + call.request().url(), e);
                }
                callback.onError(ERROR_NETWORK, "网络错误");
            }
        }

        private void replied(int code, boolean ok, String body) {
            if (!finish()) {
                return;
            }
            if (configure.showLog) {
                Log.d(TAG, code + " " + call.request().url() + " " + body);
            }
            if (!ok) {
                callback.onError(code, "服务器错误(" + code + ")");
                return;
            }
            T value;
            try {
                value = callback.onConvert(body);
            } catch (Exception e) {
                if (configure.showLog) {
                    Log.e(TAG, "cannot convert " + body, e);
                }
                callback.onError(ERROR_CONVERT, "解析错误");
                return;
            }
            if (callback.isBusinessOk()) {
                callback.onSuccess(value);
            } else {
                callback.onError(ERROR_BUSINESS, "业务错误");
            }
        }
    }

    /**
     * Global settings: timeout, base URL (ending in "/"), logging.
     */
    public static class Configure {
        private static final Configure instance = new Configure();

        private long timeout = 60;
        private TimeUnit timeUnit = TimeUnit.SECONDS;
        private String baseUrl;
        private boolean showLog;
        private OkHttpClient client;

        public static Configure get() {
            return instance;
        }

        public Configure timeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public Configure timeUnit(TimeUnit timeUnit) {
            this.timeUnit = timeUnit;
            return this;
        }

        public Configure baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Configure showLog(boolean showLog) {
            this.showLog = showLog;
            return this;
        }

        /**
         * Builds the HTTP client with the settings made so far.
         */
        public void init(Application application) {
            synchronized (this) {
                client = new OkHttpClient.Builder()
                        .connectTimeout(timeout, timeUnit)
                        .readTimeout(timeout, timeUnit)
                        .writeTimeout(timeout, timeUnit)
                        .build();
            }
        }

        synchronized OkHttpClient client() {
            if (client == null) {
                init(null);
            }
            return client;
        }
    }

    /**
     * Collects one request: post(), apiUrl(...), addParameter(...), lifecycle(...), then build().
     */
    public static class Builder {
        private String method;
        private String apiUrl;
        private final Map<String, Object> parameters = new TreeMap<>();
        private LifecycleProvider lifecycle;

        public Builder post() {
            method = "POST";
            return this;
        }

        /** Path relative to the base URL. */
        public Builder apiUrl(String apiUrl) {
            this.apiUrl = apiUrl;
            return this;
        }

        /** Form fields; each value is sent as String.valueOf(value). */
        public Builder addParameter(Map<String, Object> parameters) {
            this.parameters.putAll(parameters);
            return this;
        }

        /** The request is cancelled when this lifecycle's bindToLifecycle() ends; null binds nothing. */
        public Builder lifecycle(LifecycleProvider lifecycle) {
            this.lifecycle = lifecycle;
            return this;
        }

        public RHttp build() {
            return new RHttp(this);
        }
    }
}
