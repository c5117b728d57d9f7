/*
 * Holds one reading: its row id, time, value and flag. TemperatureDao builds instances with the
 * four-argument constructor and reads and writes the fields through the getters and setters.
 */
package com.lannomex.thermometer.database;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One temperature reading; flag is true for a record from the cloud, false for one from the
 * thermometer.
 */
@Entity(nameInDb = "TEMPERATURE")
public class TemperatureRecord {
    /**
     * Null until the record is inserted; TemperatureDao then sets it to the new row id, and hasKey
     * tests whether it is set.
     */
    @Id(autoincrement = true)
    private Long id;
    private long timestamp;
    private float temperature;
    private boolean flag;

    public TemperatureRecord(Long id, long timestamp, float temperature, boolean flag) {
        this.id = id;
        this.timestamp = timestamp;
        this.temperature = temperature;
        this.flag = flag;
    }

    /**
     * Leaves id null and the other fields at zero or false, so a record built this way gets a
     * fresh id when it is inserted.
     */
    public TemperatureRecord() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public float getTemperature() {
        return this.temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public boolean getFlag() {
        return this.flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
