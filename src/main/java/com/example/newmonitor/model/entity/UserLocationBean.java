package com.example.newmonitor.model.entity;

/**
 * A position a user reported: latitude (north), longitude (east), the address text and when.
 */
public class UserLocationBean {

    private String north;
    private String east;
    private String address;
    private String time;

    public String getNorth() {
        return north;
    }

    public String getEast() {
        return east;
    }

    public String getAddress() {
        return address;
    }

    public String getTime() {
        return time;
    }
}
