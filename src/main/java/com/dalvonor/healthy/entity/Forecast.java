package com.dalvonor.healthy.entity;

import java.io.Serializable;

/**
 * One day of the weather forecast, keys as the weather service sends them. high and low carry a
 * three-character prefix, e.g. "高温 25℃".
 */
public class Forecast implements Serializable {

    private String date;
    private String high;
    private String low;
    private String type;
    private String fengxiang;
    private String fengli;

    public String getDate() {
        return date;
    }

    public String getHigh() {
        return high;
    }

    public String getLow() {
        return low;
    }

    public String getType() {
        return type;
    }

    public String getFengxiang() {
        return fengxiang;
    }

    public String getFengli() {
        return fengli;
    }
}
