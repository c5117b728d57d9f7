// Stand-in for MPAndroidChart (not available here): an ordered list of entries with its min/max and line style.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps entries in insertion order with their min and max and the colour and width LineChart draws
 * with; mode, circles, values, fill and highlight colour are stored but ignored in drawing, unlike
 * MPAndroidChart.
 */
public class LineDataSet implements ILineDataSet {

    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private final List<Entry> entries = new ArrayList<>();
    // Min/max are 0 while the set is empty.
    private float xMin, xMax, yMin, yMax;

    private int color = Color.BLACK;
    private float lineWidth = 1f;
    private boolean drawCircles = true;
    private int highLightColor = Color.BLACK;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private float valueTextSize = 10f;
    private int valueTextColor = Color.BLACK;
    private boolean drawValues = true;
    private boolean drawFilled;
    private int fillColor = Color.BLACK;
    private Mode mode = Mode.LINEAR;

    /** The entries are copied; a null list gives an empty set. The label is not shown here. */
    public LineDataSet(List<Entry> values, String label) {
        // Unlike MPAndroidChart, whose data set keeps the caller's list itself, later changes to
        // that list do not reach this set.
        if (values != null) entries.addAll(values);
        calcMinMax();
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    /** Appends the entry (order is kept as added) and widens min/max. */
    @Override
    public void addEntry(Entry e) {
        if (e == null) return;
        entries.add(e);
        calcMinMax();
    }

    @Override
    public void calcMinMax() {
        xMin = xMax = yMin = yMax = 0f;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            if (i == 0) {
                xMin = xMax = e.getX();
                yMin = yMax = e.getY();
            } else {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
    }

    @Override
    public float getXMin() {
        return xMin;
    }

    @Override
    public float getXMax() {
        return xMax;
    }

    @Override
    public float getYMin() {
        return yMin;
    }

    @Override
    public float getYMax() {
        return yMax;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    @Override
    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public void setDrawCircles(boolean enabled) {
        this.drawCircles = enabled;
    }

    public void setHighLightColor(int color) {
        this.highLightColor = color;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        this.axisDependency = dependency;
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public void setDrawFilled(boolean filled) {
        this.drawFilled = filled;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }
}
