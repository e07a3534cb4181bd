/*
 * Holds a record header, its id plus creation and update times, each a String stored as given, in
 * a Serializable bean with a no-argument constructor and a three-argument constructor.
 */
package com.dalvonor.healthy.entity;

import java.io.Serializable;

public class TempRecordHead implements Serializable {

    private String tempCreateTime;
    private String tempUpdateTime;
    /**
     * Shares its name with the tempId in Analysis; nothing in this class links the two.
     */
    private String tempId;

    public TempRecordHead() {
    }

    public String getTempCreateTime() {
        return tempCreateTime;
    }

    public void setTempCreateTime(String tempCreateTime) {
        this.tempCreateTime = tempCreateTime;
    }

    public String getTempUpdateTime() {
        return tempUpdateTime;
    }

    public void setTempUpdateTime(String tempUpdateTime) {
        this.tempUpdateTime = tempUpdateTime;
    }

    public String getTempId() {
        return tempId;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    /**
     * The id comes last, after the two times, so callers must pass the arguments in that order.
     */
    public TempRecordHead(String tempCreateTime, String tempUpdateTime, String tempId) {
        this.tempCreateTime = tempCreateTime;
        this.tempUpdateTime = tempUpdateTime;
        this.tempId = tempId;
    }

    @Override
    public String toString() {
        return "TempRecordHead{" +
                "tempCreateTime='" + tempCreateTime + '\'' +
                ", tempUpdateTime='" + tempUpdateTime + '\'' +
                ", tempId='" + tempId + '\'' +
                '}';
    }
}
