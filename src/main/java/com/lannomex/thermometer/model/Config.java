/*
 * Loads the app settings from the "Config" SharedPreferences file into a Config, filling in
 * defaults for missing keys, and writes single settings back by key. saveBoolean and saveFloat
 * take the key from the caller, so it must match one of the KEY_ names read in loadConfig for the
 * next load to see the change. The setters change only the in-memory object, never the file.
 */
package com.lannomex.thermometer.model;

import android.content.Context;
import android.content.SharedPreferences;

public class Config {
    private boolean unit;
    private boolean mode;
    private boolean alarmHigh;
    private boolean alarmLow;
    private boolean alarmConnect;
    private boolean closeBluetooth;
    private float limitHigh;
    private float limitLow;

    public boolean isUnit() {
        return unit;
    }

    public void setUnit(boolean unit) {
        this.unit = unit;
    }

    public boolean isMode() {
        return mode;
    }

    public void setMode(boolean mode) {
        this.mode = mode;
    }

    public boolean isAlarmHigh() {
        return alarmHigh;
    }

    public void setAlarmHigh(boolean alarmHigh) {
        this.alarmHigh = alarmHigh;
    }

    public boolean isAlarmLow() {
        return alarmLow;
    }

    public void setAlarmLow(boolean alarmLow) {
        this.alarmLow = alarmLow;
    }

    public boolean isAlarmConnect() {
        return alarmConnect;
    }

    public void setAlarmConnect(boolean alarmConnect) {
        this.alarmConnect = alarmConnect;
    }

    public boolean isCloseBluetooth() {
        return closeBluetooth;
    }

    public void setCloseBluetooth(boolean closeBluetooth) {
        this.closeBluetooth = closeBluetooth;
    }

    public float getLimitHigh() {
        return limitHigh;
    }

    public void setLimitHigh(float limitHigh) {
        this.limitHigh = limitHigh;
    }

    public float getLimitLow() {
        return limitLow;
    }

    public void setLimitLow(float limitLow) {
        this.limitLow = limitLow;
    }

    public static Config loadConfig(Context context) {
        Config config = new Config();

        SharedPreferences pref = context.getSharedPreferences("Config", Context.MODE_PRIVATE);

        // Defaults for keys that were never saved: unit, mode, high alarm, connect alarm and
        // close-bluetooth are true, the low alarm is false, and the limits are 45 high and 30 low.
        config.setUnit(pref.getBoolean("KEY_UNIT", true));
        config.setMode(pref.getBoolean("KEY_MODE", true));
        config.setAlarmHigh(pref.getBoolean("KEY_ALARM_HIGH", true));
        config.setAlarmLow(pref.getBoolean("KEY_ALARM_LOW", false));
        config.setAlarmConnect(pref.getBoolean("KEY_ALARM_CONNECT", true));
        config.setCloseBluetooth(pref.getBoolean("KEY_CLOSE_BLUETOOTH", true));
        config.setLimitHigh(pref.getFloat("KEY_LIMIT_HIGH", 45f));
        config.setLimitLow(pref.getFloat("KEY_LIMIT_LOW", 30f));

        return config;
    }

    /**
     * The stored type must match the getter that reads the key. For example, saveBoolean(context,
     * "KEY_LIMIT_HIGH", true) makes getFloat in loadConfig throw ClassCastException.
     */
    public static boolean saveBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Config", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * Returns the result of commit, so false means the value may not have been stored.
     */
    public static boolean saveFloat(Context context, String key, float value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Config", Context.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    /**
     * After clearing, the next loadConfig returns only the defaults, for example limits of 45 and
     * 30.
     */
    public static boolean clearConfig(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Config", Context.MODE_PRIVATE).edit();
        editor.clear();
        return editor.commit();
    }
}
