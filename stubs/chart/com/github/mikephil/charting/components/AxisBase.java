// Stand-in for MPAndroidChart (not available here): axis settings, label count and formatter, custom min/max and limit lines.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds axis settings that LineChart reads for labels, y range and limit lines; the axis line
 * colour and grid-line flag are stored but never drawn, unlike MPAndroidChart, which draws the
 * axis line and grid lines by default.
 */
public abstract class AxisBase extends ComponentBase {
    private int axisLineColor;
    private float granularity = 1f;
    private boolean drawGridLines = true;
    private IAxisValueFormatter valueFormatter;
    private int labelCount = 6;
    private boolean forceLabels;
    private float axisMaximum;
    private float axisMinimum;
    private boolean axisMaxCustom;
    private boolean axisMinCustom;
    private final List<LimitLine> limitLines = new ArrayList<>();
    private boolean drawLimitLinesBehindData;

    public void setAxisLineColor(int color) {
        this.axisLineColor = color;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setLabelCount(int count, boolean force) {
        this.labelCount = count;
        this.forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
        axisMaxCustom = true;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
        axisMinCustom = true;
    }

    /** The value set with setAxisMaximum; only meaningful when isAxisMaxCustom(). */
    public float getAxisMaximum() {
        return axisMaximum;
    }

    /** The value set with setAxisMinimum; only meaningful when isAxisMinCustom(). */
    public float getAxisMinimum() {
        return axisMinimum;
    }

    public boolean isAxisMaxCustom() {
        return axisMaxCustom;
    }

    public boolean isAxisMinCustom() {
        return axisMinCustom;
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    public void setDrawLimitLinesBehindData(boolean behind) {
        this.drawLimitLinesBehindData = behind;
    }

    public boolean isDrawLimitLinesBehindDataEnabled() {
        return drawLimitLinesBehindData;
    }
}
