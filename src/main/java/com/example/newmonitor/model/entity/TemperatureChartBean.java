package com.example.newmonitor.model.entity;

import java.util.List;

/**
 * The readings of one measuring session: temps.get(i) was taken at times.get(i).
 */
public class TemperatureChartBean {

    private List<String> temps;
    private List<String> times;

    public List<String> getTemps() {
        return temps;
    }

    public List<String> getTimes() {
        return times;
    }
}
