/*
 * Wraps one private SharedPreferences file with typed getters and setters for the signed-in user's
 * profile, the thermometer settings, per-device values and the last known location. Most values
 * are kept as Strings through the getString and putString helpers. The per-device manual-close
 * flag and the receive-after-unit flag are booleans written directly. Setters save with apply, so
 * a getter called right after sees the new value while the disk write finishes in the background.
 * The temperature getters read the unit on each call, because their defaults depend on it, so
 * setTemperatureUnit changes what they return for keys that were never stored.
 */
package com.dalvonor.healthy.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored account, settings and location values. Every String getter returns "" (or the
 * default named at the key) when nothing is stored, never null. Setting null removes the value.
 */
public class SharedPreferencesUtils {

    /**
     * Every instance opens this same file name, and Android returns one shared SharedPreferences
     * object per name within the process, so values set through one instance are visible through
     * all others.
     */
    private static final String FILE_NAME = "dalvonor_healthy";

    /**
     * These strings are the names written to the file; renaming one makes values saved under the
     * old name unreachable.
     */
    private static final String KEY_USER_CODE = "userCode";
    private static final String KEY_USER_PHONE = "userPhone";
    private static final String KEY_USER_EMAIL = "userEmail";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_USER_BIRTHDAY = "userBirthday";
    private static final String KEY_USER_ICON = "userIcon";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_USER_PHONE_MODEL = "userPhoneModel";
    private static final String KEY_USER_CREATE_TIME = "userCreateTime";
    private static final String KEY_LAST_LOGIN_TIME = "lastLoginTime";
    private static final String KEY_LAST_CONNECT_DEVICE_MAC = "lastConnectDeviceMac";
    private static final String KEY_GRID_PHONE = "gridPhone";
    private static final String KEY_TEMP_ID = "tempId";

    private static final String KEY_DEVICE_SETTING_ID = "deviceSettingId";
    /** "℃" (default) or "℉". */
    private static final String KEY_TEMPERATURE_UNIT = "temperatureUnit";
    /** Alarm and shutdown temperatures are stored in the current unit. */
    private static final String KEY_HEIGHT_WARN_TEMP = "heightWarnTemp";
    /**
     * setTemperatureUnit does not rewrite these values, so a number stored before a unit change
     * stays in the unit it was written in.
     */
    private static final String KEY_LOW_WARN_TEMP = "lowWarnTemp";
    private static final String KEY_AUTO_SHUTDOWN_TEMP = "autoShutdownTemp";
    /** Switches: "1" on (default), "0" off. */
    private static final String KEY_ALARM_PROMPT_TONE = "alarmPromptTone";
    private static final String KEY_ALARM_VIBRATION_PROMPT = "alarmVibrationPrompt";
    private static final String KEY_END_PROMPT_TONE = "endPromptTone";
    private static final String KEY_END_VIBRATION_PROMPT = "endVibrationPrompt";
    /**
     * Stored with putBoolean, unlike the "1"/"0" string switches above; reading it through
     * getString would throw ClassCastException, so it must stay a boolean key.
     */
    private static final String KEY_IS_RECEIVE_AFTER_SET_UNIT = "isReceiveAfterSetUnit";

    /** Followed by the device MAC. */
    private static final String KEY_COMPENSATION_TEMPERATURE = "compensationTemperature_";
    /**
     * Prefix for a per-device boolean, like the compensation key: the MAC is appended, so each
     * device has its own entry.
     */
    private static final String KEY_MANUAL_CLOSE = "manualClose_";

    /**
     * Coordinates are kept as text, so callers parse them and must handle "" when nothing has been
     * saved.
     */
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_PROVINCE = "province";
    private static final String KEY_CITY = "city";
    private static final String KEY_ADDRESS = "address";

    /** Defaults in ℃; in ℉ they are converted. */
    private static final double DEFAULT_HEIGHT_WARN_TEMP = 37.3;
    /**
     * 37.3 and 35.0 go through defaultTemperature; the shutdown default is an int so
     * getAutoShutdownTemp can keep it whole.
     */
    private static final double DEFAULT_LOW_WARN_TEMP = 35.0;
    private static final int DEFAULT_AUTO_SHUTDOWN_TEMP = 30;

    /**
     * Set once in the constructor; every accessor reads and writes through it.
     */
    private SharedPreferences preferences;

    public SharedPreferencesUtils(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private String getString(String key, String defaultValue) {
        // defaultValue is returned only when the key is absent; a key holding another type, such
        // as the boolean ones, makes getString throw ClassCastException.
        return preferences.getString(key, defaultValue);
    }

    private void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk asynchronously without
        // reporting failures; each setter opens its own edit, so each is a separate write.
        preferences.edit().putString(key, value).apply();
    }

    public String getUserCode() {
        return getString(KEY_USER_CODE, "");
    }

    public void setUserCode(String userCode) {
        putString(KEY_USER_CODE, userCode);
    }

    public String getUserPhone() {
        return getString(KEY_USER_PHONE, "");
    }

    public void setUserPhone(String userPhone) {
        putString(KEY_USER_PHONE, userPhone);
    }

    public String getUserEmail() {
        return getString(KEY_USER_EMAIL, "");
    }

    public void setUserEmail(String userEmail) {
        putString(KEY_USER_EMAIL, userEmail);
    }

    public String getUserId() {
        return getString(KEY_USER_ID, "");
    }

    public void setUserId(String userId) {
        putString(KEY_USER_ID, userId);
    }

    public String getUserName() {
        return getString(KEY_USER_NAME, "");
    }

    public void setUserName(String userName) {
        putString(KEY_USER_NAME, userName);
    }

    public String getUserBirthday() {
        return getString(KEY_USER_BIRTHDAY, "");
    }

    public void setUserBirthday(String userBirthday) {
        putString(KEY_USER_BIRTHDAY, userBirthday);
    }

    public String getUserIcon() {
        return getString(KEY_USER_ICON, "");
    }

    public void setUserIcon(String userIcon) {
        putString(KEY_USER_ICON, userIcon);
    }

    public String getPassword() {
        return getString(KEY_PASSWORD, "");
    }

    public void setPassword(String password) {
        putString(KEY_PASSWORD, password);
    }

    public void setUserPhoneModel(String userPhoneModel) {
        putString(KEY_USER_PHONE_MODEL, userPhoneModel);
    }

    public String getUserCreateTime() {
        return getString(KEY_USER_CREATE_TIME, "");
    }

    public void setUserCreateTime(String userCreateTime) {
        putString(KEY_USER_CREATE_TIME, userCreateTime);
    }

    public void setLastLoginTime(String lastLoginTime) {
        putString(KEY_LAST_LOGIN_TIME, lastLoginTime);
    }

    public void setLastConnectDeviceMac(String mac) {
        putString(KEY_LAST_CONNECT_DEVICE_MAC, mac);
    }

    public String getGridPhone() {
        return getString(KEY_GRID_PHONE, "");
    }

    public void setGridPhone(String gridPhone) {
        putString(KEY_GRID_PHONE, gridPhone);
    }

    public void setTempId(String tempId) {
        putString(KEY_TEMP_ID, tempId);
    }

    public String getDeviceSettingId() {
        return getString(KEY_DEVICE_SETTING_ID, "");
    }

    public String getTemperatureUnit() {
        // Only the exact text "℉" switches the temperature defaults to Fahrenheit; any other
        // stored unit, including "", is treated as Celsius by defaultTemperature and
        // getAutoShutdownTemp.
        return getString(KEY_TEMPERATURE_UNIT, "℃");
    }

    public void setTemperatureUnit(String unit) {
        putString(KEY_TEMPERATURE_UNIT, unit);
    }

    public String getHeightWarnTemp() {
        // The default is computed on each call, so with nothing stored this returns "37.3" in ℃
        // and the converted text in ℉.
        return getString(KEY_HEIGHT_WARN_TEMP, defaultTemperature(DEFAULT_HEIGHT_WARN_TEMP));
    }

    public void setHeightWarnTemp(String temp) {
        putString(KEY_HEIGHT_WARN_TEMP, temp);
    }

    public String getLowWarnTemp() {
        // String.valueOf(35.0) gives "35.0", so the Celsius default keeps its decimal part.
        return getString(KEY_LOW_WARN_TEMP, defaultTemperature(DEFAULT_LOW_WARN_TEMP));
    }

    public void setLowWarnTemp(String temp) {
        putString(KEY_LOW_WARN_TEMP, temp);
    }

    /**
     * A whole number of degrees in the current unit.
     */
    public String getAutoShutdownTemp() {
        // "30" for Celsius.
        String defaultValue = String.valueOf(DEFAULT_AUTO_SHUTDOWN_TEMP);
        if ("℉".equals(getTemperatureUnit())) {
            // Float.parseFloat throws NumberFormatException if the converter's text is not a plain
            // number; Math.round on a float yields an int, so this default has no decimal part,
            // unlike the warning defaults.
            defaultValue = String.valueOf(Math.round(Float.parseFloat(MyTextUtils.centigradeToFahrenheit(DEFAULT_AUTO_SHUTDOWN_TEMP))));
        }
        // A stored value is returned unchanged, whatever the current unit.
        return getString(KEY_AUTO_SHUTDOWN_TEMP, defaultValue);
    }

    public void setAutoShutdownTemp(String temp) {
        putString(KEY_AUTO_SHUTDOWN_TEMP, temp);
    }

    /**
     * Shared by the two warning getters. In Celsius String.valueOf gives the double's text, e.g.
     * 37.3 becomes "37.3"; in Fahrenheit the text comes from MyTextUtils as it is.
     */
    private String defaultTemperature(double centigrade) {
        if ("℉".equals(getTemperatureUnit())) {
            return MyTextUtils.centigradeToFahrenheit(centigrade);
        }
        return String.valueOf(centigrade);
    }

    public String getAlarmPromptTone() {
        // The default "1" means a switch that was never set counts as on; the same holds for the
        // three switches below.
        return getString(KEY_ALARM_PROMPT_TONE, "1");
    }

    public void setAlarmPromptTone(String value) {
        putString(KEY_ALARM_PROMPT_TONE, value);
    }

    public String getAlarmVibrationPrompt() {
        return getString(KEY_ALARM_VIBRATION_PROMPT, "1");
    }

    public void setAlarmVibrationPrompt(String value) {
        putString(KEY_ALARM_VIBRATION_PROMPT, value);
    }

    public String getEndPromptTone() {
        return getString(KEY_END_PROMPT_TONE, "1");
    }

    public void setEndPromptTone(String value) {
        putString(KEY_END_PROMPT_TONE, value);
    }

    public String getEndVibrationPrompt() {
        return getString(KEY_END_VIBRATION_PROMPT, "1");
    }

    public void setEndVibrationPrompt(String value) {
        putString(KEY_END_VIBRATION_PROMPT, value);
    }

    public void setIsReceiveAfterSetUnit(boolean isReceive) {
        preferences.edit().putBoolean(KEY_IS_RECEIVE_AFTER_SET_UNIT, isReceive).apply();
    }

    /**
     * The offset added to this device's readings, e.g. "0.5"; "" when none is set.
     */
    public String getCompensationTemperature(String mac) {
        // The key is the prefix plus mac, e.g. mac "AA:BB" reads "compensationTemperature_AA:BB";
        // a null mac is concatenated as "null", giving "compensationTemperature_null".
        return getString(KEY_COMPENSATION_TEMPERATURE + mac, "");
    }

    public void setCompensationTemperature(String mac, String value) {
        putString(KEY_COMPENSATION_TEMPERATURE + mac, value);
    }

    /**
     * True when the user disconnected this device on purpose.
     */
    public boolean isManualClose(String mac) {
        // Devices never flagged read false.
        return preferences.getBoolean(KEY_MANUAL_CLOSE + mac, false);
    }

    public void setManualClose(String mac, boolean isManualClose) {
        // The flag persists per MAC until set again; no method in this class removes it.
        preferences.edit().putBoolean(KEY_MANUAL_CLOSE + mac, isManualClose).apply();
    }

    public String getLongitude() {
        return getString(KEY_LONGITUDE, "");
    }

    public void saveLongitude(String longitude) {
        putString(KEY_LONGITUDE, longitude);
    }

    public String getLatitude() {
        return getString(KEY_LATITUDE, "");
    }

    public void saveLatitude(String latitude) {
        putString(KEY_LATITUDE, latitude);
    }

    public void saveProvince(String province) {
        putString(KEY_PROVINCE, province);
    }

    public String getCity() {
        return getString(KEY_CITY, "");
    }

    public void savetCity(String city) {
        putString(KEY_CITY, city);
    }

    public void savetAddress(String address) {
        putString(KEY_ADDRESS, address);
    }
}
