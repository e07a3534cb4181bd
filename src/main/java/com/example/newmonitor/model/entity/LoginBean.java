package com.example.newmonitor.model.entity;

/**
 * The monitor account returned by a successful login.
 */
public class LoginBean {

    private int managerId;
    private String phone;
    private String community;
    private String createTime;
}
