package com.example.customView.recyclrView;

/**
 * One monitored user in the home table: name, phone, address, the latest temperature (e.g.
 * "37.5℃") with its time, and how long the fever has lasted in minutes. userId is text so it
 * travels as a String extra to the detail screens.
 */
public class TempByUserBean {

    private String userName;
    private String userPhone;
    private String address;
    private int highTotalTime;
    private String userId;
    private String temp;
    private String tempTime;

    public TempByUserBean() {
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getHighTotalTime() {
        return highTotalTime;
    }

    public void setHighTotalTime(int highTotalTime) {
        this.highTotalTime = highTotalTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getTempTime() {
        return tempTime;
    }

    public void setTempTime(String tempTime) {
        this.tempTime = tempTime;
    }
}
