/*
 * Plain data holder for one temperature record: device, family, user and record IDs, the device
 * address, a reading, and creation and update times kept as strings. It has getters and setters
 * only, with no validation or conversion.
 */
package com.example.newmonitor.model.entity;

import java.util.List;

public class TemperatureBean {

    /**
     * The int IDs read 0 when never set, which can't be told apart from a real ID of 0.
     */
    private int devId;
    private int famId;
    private String devAdress;
    /**
     * The reading is held as text; nothing here parses it into a number.
     */
    private String tempTimeTodegree;
    private String tempUpdateTime;
    private int tempId;
    private String tempCreateTime;
    private int userId;
    /**
     * A wildcard list, so its element type is unknown here and readers must cast each element they
     * take out.
     */
    private List<?> uids;

    public int getDevId() {
        return devId;
    }

    public void setDevId(int devId) {
        this.devId = devId;
    }

    public int getFamId() {
        return famId;
    }

    public void setFamId(int famId) {
        this.famId = famId;
    }

    public String getDevAdress() {
        return devAdress;
    }

    public void setDevAdress(String devAdress) {
        this.devAdress = devAdress;
    }

    public String getTempTimeTodegree() {
        return tempTimeTodegree;
    }

    public void setTempTimeTodegree(String tempTimeTodegree) {
        this.tempTimeTodegree = tempTimeTodegree;
    }

    public String getTempUpdateTime() {
        return tempUpdateTime;
    }

    public void setTempUpdateTime(String tempUpdateTime) {
        this.tempUpdateTime = tempUpdateTime;
    }

    public int getTempId() {
        return tempId;
    }

    public void setTempId(int tempId) {
        this.tempId = tempId;
    }

    public String getTempCreateTime() {
        return tempCreateTime;
    }

    public void setTempCreateTime(String tempCreateTime) {
        this.tempCreateTime = tempCreateTime;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public List<?> getUids() {
        return uids;
    }

    public void setUids(List<?> uids) {
        this.uids = uids;
    }
}
