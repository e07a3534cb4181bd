/*
 * Profile of one family member as a Serializable bean: owner and member ids, name, sex, birthday,
 * icon, height, weight, blood type, a default-user flag and creation time. Every field except
 * famIsCheck is a String kept exactly as supplied, with no parsing of the date or the
 * measurements.
 */
package com.dalvonor.healthy.entity;

import java.io.Serializable;

public class Family  implements Serializable {

    /**
     * Distinct from famId: the two ids are stored separately and nothing here relates them.
     */
    private String userId;
    private String famId;
    private String famName;
    private String famSex;
    private String famBirthday;
    private String famIcon;
    /**
     * Height and weight are text, so their units and number format depend on whoever fills them.
     */
    private String famHeight;
    private String famWeight;
    private String famBloodType;
    /**
     * An int flag that is 0 after the no-argument constructor; this class does not fix which value
     * marks the default.
     */
    private int famIsCheck;//是否是默认用户
    private String famCreateTime;


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFamId() {
        return famId;
    }

    public void setFamId(String famId) {
        this.famId = famId;
    }

    public String getFamName() {
        return famName;
    }

    public void setFamName(String famName) {
        this.famName = famName;
    }

    public String getFamSex() {
        return famSex;
    }

    public void setFamSex(String famSex) {
        this.famSex = famSex;
    }

    public String getFamBirthday() {
        return famBirthday;
    }

    public void setFamBirthday(String famBirthday) {
        this.famBirthday = famBirthday;
    }

    public String getFamIcon() {
        return famIcon;
    }

    public void setFamIcon(String famIcon) {
        this.famIcon = famIcon;
    }

    public String getFamHeight() {
        return famHeight;
    }

    public void setFamHeight(String famHeight) {
        this.famHeight = famHeight;
    }

    public String getFamWeight() {
        return famWeight;
    }

    public void setFamWeight(String famWeight) {
        this.famWeight = famWeight;
    }

    public String getFamBloodType() {
        return famBloodType;
    }

    public void setFamBloodType(String famBloodType) {
        this.famBloodType = famBloodType;
    }

    public int getFamIsCheck() {
        return famIsCheck;
    }

    public void setFamIsCheck(int famIsCheck) {
        this.famIsCheck = famIsCheck;
    }

    public String getFamCreateTime() {
        return famCreateTime;
    }

    public void setFamCreateTime(String famCreateTime) {
        this.famCreateTime = famCreateTime;
    }

    /**
     * Leaves all Strings null and famIsCheck 0.
     */
    public Family(){
    }

    /**
     * Takes all eleven values in field order and assigns them without checks.
     */
    public Family(String userId, String famId, String famName, String famSex, String famBirthday, String famIcon, String famHeight, String famWeight, String famBloodType, int famIsCheck, String famCreateTime) {
        this.userId = userId;
        this.famId = famId;
        this.famName = famName;
        this.famSex = famSex;
        this.famBirthday = famBirthday;
        this.famIcon = famIcon;
        this.famHeight = famHeight;
        this.famWeight = famWeight;
        this.famBloodType = famBloodType;
        this.famIsCheck = famIsCheck;
        this.famCreateTime = famCreateTime;
    }

    @Override
    public String toString() {
        // famIsCheck is printed inside single quotes like the String fields even though it is an
        // int, for example famIsCheck='1'.
        return "Family{" +
                "userId='" + userId + '\'' +
                ", famId='" + famId + '\'' +
                ", famName='" + famName + '\'' +
                ", famSex='" + famSex + '\'' +
                ", famBirthday='" + famBirthday + '\'' +
                ", famIcon='" + famIcon + '\'' +
                ", famHeight='" + famHeight + '\'' +
                ", famWeight='" + famWeight + '\'' +
                ", famBloodType='" + famBloodType + '\'' +
                ", famIsCheck='" + famIsCheck + '\'' +
                ", famCreateTime='" + famCreateTime + '\'' +
                '}';
    }
}
