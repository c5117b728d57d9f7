package com.lannomex.thermometer.model;

/**
 * One release in the server's version list; description can be set but has no getter here.
 */
public class Sensor {
    private int versionCode;
    private String versionName;
    private String apkUrl;
    private String description;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
