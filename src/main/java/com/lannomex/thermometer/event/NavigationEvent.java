package com.lannomex.thermometer.event;

/**
 * Event posted by MainActivity's navigation bar: type 0 selected (value = new index, extra = old
 * index), 1 unselected (value = index), 2 reselected (value = index).
 */
public class NavigationEvent {
    private int type;
    private int value;
    private int extra;

    /**
     * Leaves extra at 0, so types 1 and 2 carry nothing in getExtra.
     */
    public NavigationEvent(int type, int value) {
        this.type = type;
        this.value = value;
    }

    public NavigationEvent(int type, int value, int extra) {
        this.type = type;
        this.value = value;
        this.extra = extra;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    /**
     * Meaningful only for type 0, where it holds the previously selected index.
     */
    public int getExtra() {
        return extra;
    }
}
