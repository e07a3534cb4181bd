/*
 * Gson wrapper for a response whose payload sits under "result". The payload is kept as an untyped
 * JsonElement, so each caller decides how to read it.
 */
package com.example.newmonitor.core.net.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Response implements Serializable {
    @SerializedName("result")
    private JsonElement result;

    public JsonElement getResult() {
        return result;
    }

    public void setResult(JsonElement result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // Re-serialises the payload, e.g. a payload of 5 prints {"result":5}.
        return "{" +
                "\"result\":" + new Gson().toJson(result) +
                '}';
    }
}
