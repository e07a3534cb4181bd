/*
 * Carries one set of app settings (temperature unit, alarm thresholds, prompt tones, vibration
 * prompts and auto shut-off time) as a Serializable bean. Every value, including the alarm
 * temperatures, is a String passed through unchanged, so converting it to a number or a flag is
 * left to the caller.
 */
package com.dalvonor.healthy.entity;

import java.io.Serializable;
import java.util.Arrays;

public class AppSetting implements Serializable {

    /**
     * Identifies this settings row; it is only stored and returned.
     */
    private String setId;
    private String setTempmode;//温度单位
    /**
     * Stored as text; nothing here checks that it lies above setLowTempAlarm or matches the unit
     * in setTempmode.
     */
    private String setHighTempAlarm;//高温报警温度
    private String setLowTempAlarm;//低温报警温度
    private String setAlarmPromptTone;//报警提示音
    private String setAlarmVibrationPrompt;//报警震动提示
    private String setEndPromptTone;//结束测量提示音
    private String setEndVibrationPrompt;//结束震动提示
    /**
     * A String like the rest, so a caller must parse it before using it as a time.
     */
    private String setAutoShutLowest;//最小自动关机时间
    /**
     * Kept by reference by the setter, the getter and the constructor, so outside changes to the
     * array are visible here.
     */
    private int[] uids;

    public String getSetId() {
        return setId;
    }

    public void setSetId(String setId) {
        this.setId = setId;
    }

    public String getSetTempmode() {
        return setTempmode;
    }

    public void setSetTempmode(String setTempmode) {
        this.setTempmode = setTempmode;
    }

    public String getSetHighTempAlarm() {
        return setHighTempAlarm;
    }

    public void setSetHighTempAlarm(String setHighTempAlarm) {
        this.setHighTempAlarm = setHighTempAlarm;
    }

    public String getSetLowTempAlarm() {
        return setLowTempAlarm;
    }

    public void setSetLowTempAlarm(String setLowTempAlarm) {
        this.setLowTempAlarm = setLowTempAlarm;
    }

    public String getSetAlarmPromptTone() {
        return setAlarmPromptTone;
    }

    public void setSetAlarmPromptTone(String setAlarmPromptTone) {
        this.setAlarmPromptTone = setAlarmPromptTone;
    }

    public String getSetAlarmVibrationPrompt() {
        return setAlarmVibrationPrompt;
    }

    public void setSetAlarmVibrationPrompt(String setAlarmVibrationPrompt) {
        this.setAlarmVibrationPrompt = setAlarmVibrationPrompt;
    }

    public String getSetEndPromptTone() {
        return setEndPromptTone;
    }

    public void setSetEndPromptTone(String setEndPromptTone) {
        this.setEndPromptTone = setEndPromptTone;
    }

    public String getSetEndVibrationPrompt() {
        return setEndVibrationPrompt;
    }

    public void setSetEndVibrationPrompt(String setEndVibrationPrompt) {
        this.setEndVibrationPrompt = setEndVibrationPrompt;
    }

    public String getSetAutoShutLowest() {
        return setAutoShutLowest;
    }

    public void setSetAutoShutLowest(String setAutoShutLowest) {
        this.setAutoShutLowest = setAutoShutLowest;
    }

    public int[] getUids() {
        return uids;
    }

    public void setUids(int[] uids) {
        this.uids = uids;
    }

    /**
     * Leaves every field null until the setters are called.
     */
    public AppSetting(){
    }

    /**
     * Copies the ten arguments straight into the fields with no validation; uids is not copied.
     */
    public AppSetting(String setId, String setTempmode, String setHighTempAlarm, String setLowTempAlarm, String setAlarmPromptTone, String setAlarmVibrationPrompt, String setEndPromptTone, String setEndVibrationPrompt, String setAutoShutLowest, int[] uids) {
        this.setId = setId;
        this.setTempmode = setTempmode;
        this.setHighTempAlarm = setHighTempAlarm;
        this.setLowTempAlarm = setLowTempAlarm;
        this.setAlarmPromptTone = setAlarmPromptTone;
        this.setAlarmVibrationPrompt = setAlarmVibrationPrompt;
        this.setEndPromptTone = setEndPromptTone;
        this.setEndVibrationPrompt = setEndVibrationPrompt;
        this.setAutoShutLowest = setAutoShutLowest;
        this.uids = uids;
    }

    @Override
    public String toString() {
        // Quotes each String field and uses Arrays.toString for uids, which prints null when the
        // array is unset.
        return "AppSetting{" +
                "setId='" + setId + '\'' +
                ", setTempmode='" + setTempmode + '\'' +
                ", setHighTempAlarm='" + setHighTempAlarm + '\'' +
                ", setLowTempAlarm='" + setLowTempAlarm + '\'' +
                ", setAlarmPromptTone='" + setAlarmPromptTone + '\'' +
                ", setAlarmVibrationPrompt='" + setAlarmVibrationPrompt + '\'' +
                ", setEndPromptTone='" + setEndPromptTone + '\'' +
                ", setEndVibrationPrompt='" + setEndVibrationPrompt + '\'' +
                ", setAutoShutLowest='" + setAutoShutLowest + '\'' +
                ", uids=" + Arrays.toString(uids) +
                '}';
    }
}
