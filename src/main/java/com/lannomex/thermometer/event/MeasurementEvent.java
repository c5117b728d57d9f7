/*
 * Pairs an int type code and an int value with an optional TemperatureRecord. The two-argument
 * constructor leaves getMeasurement returning null, so callers must check for null before using
 * it.
 */
package com.lannomex.thermometer.event;

import com.lannomex.thermometer.database.TemperatureRecord;

public class MeasurementEvent {
    private int type;
    private int value;
    private TemperatureRecord measurement;

    public MeasurementEvent(int type, int value) {
        this.type = type;
        this.value = value;
    }

    public MeasurementEvent(int type, int value, TemperatureRecord measurement) {
        this.type = type;
        this.value = value;
        this.measurement = measurement;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public TemperatureRecord getMeasurement() {
        return measurement;
    }
}
