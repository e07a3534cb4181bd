package com.dalvonor.healthy.entity;

import java.io.Serializable;

/**
 * One reading: time "yyyy-MM-dd HH:mm:ss" and the temperature as text. The field names are the
 * JSON keys of tempCtrl/selTimeToTempByTempId.do.
 */
public class Temperature implements Serializable {

    private String time;
    private String temp;

    public Temperature(String time, String temp) {
        this.time = time;
        this.temp = temp;
    }

    public String getTime() {
        return time;
    }

    public String getTemp() {
        return temp;
    }
}
