/*
 * Holds one Config reference, set in the constructor and never replaced.
 */
package com.lannomex.thermometer.event;

import com.lannomex.thermometer.model.Config;

public class ConfigState {
    private Config config;

    public ConfigState(Config config) {
        this.config = config;
    }

    public Config getConfig() {
        return config;
    }
}
