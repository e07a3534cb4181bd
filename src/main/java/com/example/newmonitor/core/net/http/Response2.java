package com.example.newmonitor.core.net.http;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A reply whose "result" is a plain word such as "RegisterSuccess". Kept as a String on purpose:
 * when "result" is an object, Gson fails to read it here and RHttpCallback2 passes the whole body
 * on instead.
 */
public class Response2 implements Serializable {
    @SerializedName("result")
    private String result;

    public String getResult() {
        return result;
    }
}
