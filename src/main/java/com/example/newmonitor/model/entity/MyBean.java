package com.example.newmonitor.model.entity;

/**
 * One chart point: the reading's time ("yyyy-MM-dd HH:mm:ss") and its temperature as text.
 */
public class MyBean {

    private String date;
    private String num;

    public MyBean(String date, String num) {
        this.date = date;
        this.num = num;
    }

    public String getDate() {
        return date;
    }

    public String getNum() {
        return num;
    }
}
