// Stand-in for MPAndroidChart (not available here): the chart's data sets with their overall x/y min and max.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets = new ArrayList<>();
    // Min/max over all entries of all sets; 0 while there are no entries.
    private float xMin, xMax, yMin, yMax;

    public void addDataSet(ILineDataSet set) {
        if (set == null) return;
        dataSets.add(set);
        calcMinMax();
    }

    /** Null when the index is out of range (including -1). */
    public ILineDataSet getDataSetByIndex(int index) {
        if (index < 0 || index >= dataSets.size()) return null;
        return dataSets.get(index);
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    /** Appends the entry to the set at dataSetIndex; ignored when the index is out of range. */
    public void addEntry(Entry e, int dataSetIndex) {
        ILineDataSet set = getDataSetByIndex(dataSetIndex);
        if (set == null || e == null) return;
        set.addEntry(e);
        calcMinMax();
    }

    /** Recomputes min/max of every set and of the whole data. */
    public void notifyDataChanged() {
        for (ILineDataSet set : dataSets) set.calcMinMax();
        calcMinMax();
    }

    private void calcMinMax() {
        boolean first = true;
        xMin = xMax = yMin = yMax = 0f;
        for (ILineDataSet set : dataSets) {
            if (set.getEntryCount() == 0) continue;
            if (first) {
                xMin = set.getXMin();
                xMax = set.getXMax();
                yMin = set.getYMin();
                yMax = set.getYMax();
                first = false;
            } else {
                xMin = Math.min(xMin, set.getXMin());
                xMax = Math.max(xMax, set.getXMax());
                yMin = Math.min(yMin, set.getYMin());
                yMax = Math.max(yMax, set.getYMax());
            }
        }
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }

    public void setValueTextColor(int color) {
        for (ILineDataSet set : dataSets) set.setValueTextColor(color);
    }

    /** Total number of entries over all sets. */
    public int getEntryCount() {
        int count = 0;
        for (ILineDataSet set : dataSets) count += set.getEntryCount();
        return count;
    }
}
