/*
 * Carries the fields of one analysis entry, keyed by anId and tied to a record through tempId, as
 * a Serializable bean with getters, setters, a full constructor and a toString. Every time,
 * temperature and duration is kept as a String exactly as supplied, with no parsing or checking,
 * while the two fever flags are ints.
 */
package com.dalvonor.healthy.entity;

import java.io.Serializable;
import java.util.Arrays;

public class Analysis implements Serializable {

    public String getTempId() {
        return tempId;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    /**
     * Shares its name with the tempId in TempRecordHead, but nothing here checks that the two
     * match.
     */
    private String tempId;

    public String getAnId() {
        return anId;
    }

    public void setAnId(String anId) {
        this.anId = anId;
    }

    /**
     * 解析id
     * */
    private String anId;

    /**
     * 解析开始时间
     * */
    private String anStartTime;

    public String getAnStartTime() {
        return anStartTime;
    }

    public void setAnStartTime(String anStartTime) {
        this.anStartTime = anStartTime;
    }

    public String getAnEndTime() {
        return anEndTime;
    }

    public void setAnEndTime(String anEndTime) {
        this.anEndTime = anEndTime;
    }

    /**
     * 解析结束时间
     * */
    private String anEndTime;

    public String getAnLowTemp() {
        return anLowTemp;
    }

    public void setAnLowTemp(String anLowTemp) {
        this.anLowTemp = anLowTemp;
    }

    /**
     * Kept as text, so its unit and number format are whatever the caller supplied; any numeric
     * comparison needs parsing first.
     */
    private String anLowTemp;

    public String getAnLowStartTime() {
        return anLowStartTime;
    }

    public void setAnLowStartTime(String anLowStartTime) {
        this.anLowStartTime = anLowStartTime;
    }

    /**
     * 最低温度出现的时间
     * */
    private String anLowStartTime;

    public String getAnLowEndTime() {
        return anLowEndTime;
    }

    public void setAnLowEndTime(String anLowEndTime) {
        this.anLowEndTime = anLowEndTime;
    }

    /**
     * 最低温度结束的时间
     * */
    private String anLowEndTime;

    public String getAnLowTotleTime() {
        return anLowTotleTime;
    }

    public void setAnLowTotleTime(String anLowTotleTime) {
        this.anLowTotleTime = anLowTotleTime;
    }

    /**
     * 体温低持续时间
     * */
    private String anLowTotleTime;

    public String getAnHighTemp() {
        return anHighTemp;
    }

    public void setAnHighTemp(String anHighTemp) {
        this.anHighTemp = anHighTemp;
    }

    /**
     * 最高体温分析
     * */
    private String anHighTemp;

    public String getAnHighStartTime() {
        return anHighStartTime;
    }

    public void setAnHighStartTime(String anHighStartTime) {
        this.anHighStartTime = anHighStartTime;
    }

    /**
     * 最高体温时间
     * */
    private String anHighStartTime;

    public String getAnHighEndTime() {
        return anHighEndTime;
    }

    public void setAnHighEndTime(String anHighEndTime) {
        this.anHighEndTime = anHighEndTime;
    }

    /**
     * 最高体温结束时间
     * */
    private String anHighEndTime;

    public String getAnHighTotleTime() {
        return anHighTotleTime;
    }

    public void setAnHighTotleTime(String anHighTotleTime) {
        this.anHighTotleTime = anHighTotleTime;
    }

    /**
     * The high-side counterpart of anLowTotleTime, also stored as a String with no link to the
     * start and end times.
     */
    private String anHighTotleTime;

    /**
     * Returns 0 unless set, since int fields default to 0 after the no-argument constructor.
     */
    public int getAnIsHighFever() {
        return anIsHighFever;
    }

    public void setAnIsHighFever(int anIsHighFever) {
        this.anIsHighFever = anIsHighFever;
    }

    /**
     * 是否持续高烧
     * */
    private int anIsHighFever;

    public int getAnIsFever() {
        return anIsFever;
    }

    public void setAnIsFever(int anIsFever) {
        this.anIsFever = anIsFever;
    }

    /**
     * 是否发烧
     * */
    private int anIsFever;

    public String getAnTotleTime() {
        return anTotleTime;
    }

    public void setAnTotleTime(String anTotleTime) {
        this.anTotleTime = anTotleTime;
    }

    /**
     * No value here is computed from anStartTime and anEndTime; it holds whatever the caller
     * passes in.
     */
    private String anTotleTime;

    /**
     * The array reference is stored and returned as is, so changes a caller makes after setUids or
     * getUids show through this object.
     */
    private int[] uids;

    public int[] getUids() {
        return uids;
    }

    public void setUids(int[] uids) {
        this.uids = uids;
    }

    /**
     * Leaves every String and the array null and both flags 0 until the setters fill them.
     */
    public Analysis(){
    }

    /**
     * Assigns all sixteen parameters straight to their fields with no validation; the int[] is
     * kept by reference, not copied.
     */
    public Analysis(String tempId, String anId, String anStartTime, String anEndTime, String anLowTemp, String anLowStartTime, String anLowEndTime, String anLowTotleTime, String anHighTemp, String anHighStartTime, String anHighEndTime, String anHighTotleTime, int anIsHighFever, int anIsFever, String anTotleTime, int[] uids) {
        this.tempId = tempId;
        this.anId = anId;
        this.anStartTime = anStartTime;
        this.anEndTime = anEndTime;
        this.anLowTemp = anLowTemp;
        this.anLowStartTime = anLowStartTime;
        this.anLowEndTime = anLowEndTime;
        this.anLowTotleTime = anLowTotleTime;
        this.anHighTemp = anHighTemp;
        this.anHighStartTime = anHighStartTime;
        this.anHighEndTime = anHighEndTime;
        this.anHighTotleTime = anHighTotleTime;
        this.anIsHighFever = anIsHighFever;
        this.anIsFever = anIsFever;
        this.anTotleTime = anTotleTime;
        this.uids = uids;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and ints are not. Arrays.toString prints uids
        // as, for example, [1, 2], and prints null when the array is unset.
        return "Analysis{" +
                "tempId='" + tempId + '\'' +
                ", anId='" + anId + '\'' +
                ", anStartTime='" + anStartTime + '\'' +
                ", anEndTime='" + anEndTime + '\'' +
                ", anLowTemp='" + anLowTemp + '\'' +
                ", anLowStartTime='" + anLowStartTime + '\'' +
                ", anLowEndTime='" + anLowEndTime + '\'' +
                ", anLowTotleTime='" + anLowTotleTime + '\'' +
                ", anHighTemp='" + anHighTemp + '\'' +
                ", anHighStartTime='" + anHighStartTime + '\'' +
                ", anHighEndTime='" + anHighEndTime + '\'' +
                ", anHighTotleTime='" + anHighTotleTime + '\'' +
                ", anIsHighFever=" + anIsHighFever +
                ", anIsFever=" + anIsFever +
                ", anTotleTime='" + anTotleTime + '\'' +
                ", uids=" + Arrays.toString(uids) +
                '}';
    }
}
