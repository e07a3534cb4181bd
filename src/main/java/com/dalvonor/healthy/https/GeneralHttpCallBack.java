package com.dalvonor.healthy.https;

/**
 * Result of a GeneralHttpConnector request. The methods are called on OkHttp's worker thread, so
 * implementations post to a Handler before touching views.
 */
public interface GeneralHttpCallBack {

    /**
     * The server answered with a status code outside 200-299.
     */
    void onFaile(int code);

    /**
     * The server answered 2xx; message is the response body text.
     */
    void onSuccess(String message);

    /**
     * The request could not be sent or the response could not be read.
     */
    void onError(String exectionMess);

    /**
     * Called after onSuccess.
     */
    void onComplete();
}
