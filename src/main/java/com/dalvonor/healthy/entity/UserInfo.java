package com.dalvonor.healthy.entity;

import java.io.Serializable;

/**
 * An account as the server sends it (login and userCtrl/getUserByUserId.do). The field names are
 * the JSON keys. userId may come as a number; Gson reads it into the String.
 */
public class UserInfo implements Serializable {

    private String phone;
    private String userEmail;
    private String userPassword;
    private String userId;
    private String userName;
    private String userBirthday;
    private String userIcon;
    private String userPhoneModel;
    private String userCreateTime;
    private String gridPhone;

    public String getPhone() {
        return phone;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserBirthday() {
        return userBirthday;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserPhoneModel() {
        return userPhoneModel;
    }

    public String getUserCreateTime() {
        return userCreateTime;
    }

    public String getGridPhone() {
        return gridPhone;
    }
}
