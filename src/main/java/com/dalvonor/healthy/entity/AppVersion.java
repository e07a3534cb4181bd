/*
 * Describes one app release as a Serializable bean: name, numeric version code, descriptions in
 * two languages, release date, download address, client type and whether upgrading is required.
 * Only a full constructor is declared, so unlike the other entities here it has no no-argument
 * constructor, and each instance is built with all ten values.
 */
package com.dalvonor.healthy.entity;

import java.io.Serializable;
import java.util.Arrays;

public class AppVersion  implements  Serializable{

    private String appId;

    private String appName;//名称
    /**
     * The only numeric field, so it can be compared directly with another int version code; every
     * other value is a String.
     */
    private int appCode;//版本号
    private String appDesc;//中文描述
    private String appDescEn;//英文描述
    private String appReleaseDate;//发布日期
    private String appUrl;//下载地址
    private String appType;//客户端
    /**
     * Held as a String rather than a boolean, and this class defines no accepted values for it.
     */
    private String appIsNeed;//是否必须升级

    private int[] uids;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getAppCode() {
        return appCode;

    }

    public void setAppCode(int appCode) {
        this.appCode = appCode;
    }

    public String getAppIsNeed() {
        return appIsNeed;
    }

    public void setAppIsNeed(String appIsNeed) {
        this.appIsNeed = appIsNeed;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }

    public String getAppDescEn() {
        return appDescEn;
    }

    public void setAppDescEn(String appDescEn) {
        this.appDescEn = appDescEn;
    }

    public String getAppReleaseDate() {
        return appReleaseDate;
    }

    public void setAppReleaseDate(String appReleaseDate) {
        this.appReleaseDate = appReleaseDate;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public int[] getUids() {
        return uids;
    }

    public void setUids(int[] uids) {
        this.uids = uids;
    }

    /**
     * The sole constructor. It stores the arguments unchanged and keeps uids by reference.
     */
    public AppVersion(String appId, String appName, int appCode, String appDesc, String appDescEn, String appReleaseDate, String appUrl, String appType, String appIsNeed, int[] uids) {
        this.appId = appId;
        this.appName = appName;
        this.appCode = appCode;
        this.appDesc = appDesc;
        this.appDescEn = appDescEn;
        this.appReleaseDate = appReleaseDate;
        this.appUrl = appUrl;
        this.appType = appType;
        this.appIsNeed = appIsNeed;
        this.uids = uids;
    }

    @Override
    public String toString() {
        // appCode prints without quotes because it is an int, and a null uids prints as null.
        return "AppVersion{" +
                "appId='" + appId + '\'' +
                ", appName='" + appName + '\'' +
                ", appCode=" + appCode +
                ", appDesc='" + appDesc + '\'' +
                ", appDescEn='" + appDescEn + '\'' +
                ", appReleaseDate='" + appReleaseDate + '\'' +
                ", appUrl='" + appUrl + '\'' +
                ", appType='" + appType + '\'' +
                ", appIsNeed='" + appIsNeed + '\'' +
                ", uids=" + Arrays.toString(uids) +
                '}';
    }
}
