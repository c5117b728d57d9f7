// Stand-in for MPAndroidChart (not available here): what LineData and LineChart use of a line data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    int getEntryCount();

    /** Entry at the index, in the order entries were added. */
    Entry getEntryForIndex(int index);

    void addEntry(Entry e);

    /** Recomputes the x/y min and max from all entries. */
    void calcMinMax();

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    int getColor();

    float getLineWidth();

    void setValueTextColor(int color);
}
