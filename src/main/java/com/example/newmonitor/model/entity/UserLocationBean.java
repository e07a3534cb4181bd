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

    public void setNorth(String north) {
        this.north = north;
    }

    public String getEast() {
        return east;
    }

    public void setEast(String east) {
        this.east = east;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
