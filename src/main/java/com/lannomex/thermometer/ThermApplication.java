/*
 * Opens the app's greenDAO database once when the process starts and keeps one session, plus
 * timing and connection state, for other components to read and change through its getters and
 * setters. Apart from the database, the fields live only in memory, so onCreate resets them each
 * time the process is created.
 */
package com.lannomex.thermometer;

import android.app.Application;

import com.lannomex.thermometer.database.DaoMaster;
import com.lannomex.thermometer.database.DaoSession;

import org.greenrobot.greendao.database.Database;

public class ThermApplication extends Application {
    private DaoSession daoSession;

    private long startTime;
    private long lastAlarmTime;
    private long lastConnectTime;
    private boolean connected;

    @Override
    public void onCreate() {
        super.onCreate();

        // Getting the writable database here creates "temperature-db" on first launch;
        // getDaoSession returns null if it is called before onCreate has run.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "temperature-db");
        Database database = helper.getWritableDb();
        DaoMaster daoMaster = new DaoMaster(database);

        daoSession = daoMaster.newSession();

        // startTime is the wall-clock start of this process in milliseconds, while 0 in the other
        // two times means nothing has been recorded since start.
        startTime = System.currentTimeMillis();
        lastAlarmTime = 0L;
        lastConnectTime = 0L;
        connected = false;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getLastAlarmTime() {
        return lastAlarmTime;
    }

    public void setLastAlarmTime(long lastAlarmTime) {
        this.lastAlarmTime = lastAlarmTime;
    }

    public void setLastConnectTime(long lastConnectTime) {
        this.lastConnectTime = lastConnectTime;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
