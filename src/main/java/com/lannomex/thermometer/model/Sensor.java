package com.lannomex.thermometer.model;

/**
 * Sensor fields are plain properties; model can be set but has no getter here.
 */
public class Sensor {
    private int id;
    private String name;
    private String address;
    private String model;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
