package com.lannomex.thermometer.event;

import com.lannomex.thermometer.database.TemperatureRecord;

/**
 * Measurement is null when built with the two-argument constructor; check it before use.
 */
public class MeasurementEvent {
    private int sequence;
    private int value;
    private TemperatureRecord measurement;

    public MeasurementEvent(int sequence, int value) {
        this.sequence = sequence;
        this.value = value;
    }

    public MeasurementEvent(int sequence, int value, TemperatureRecord measurement) {
        this.sequence = sequence;
        this.value = value;
        this.measurement = measurement;
    }

    public int getSequence() {
        return sequence;
    }

    public int getValue() {
        return value;
    }

    public TemperatureRecord getMeasurement() {
        return measurement;
    }
}
