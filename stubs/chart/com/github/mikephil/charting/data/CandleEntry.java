// Stand-in for MPAndroidChart (not available here): an entry carrying a high value (y is the high).
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

    public CandleEntry(float x, float high) {
        super(x, high);
    }

    public float getHigh() {
        return getY();
    }
}
