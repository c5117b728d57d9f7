/*
 * Holds one Bluetooth device entry: a name and an address that may be null, as annotated, a
 * connected flag and an rssi value. The no-argument constructor leaves both strings null,
 * connected false and rssi 0. Every field can be changed later through its setter, so an entry can
 * be updated in place.
 */
package com.lannomex.thermometer.model;

import android.support.annotation.Nullable;

public class Device {
    private String name;
    private String address;
    private boolean connected;
    private int rssi;

    public Device() {
    }

    public Device(@Nullable String name, @Nullable String address, boolean connected, int rssi) {
        this.name = name;
        this.address = address;
        this.connected = connected;
        this.rssi = rssi;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
