// Stand-in for MPAndroidChart (not available here): y axis settings (adds the top-label flag).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT, RIGHT }

    private boolean drawTopYLabelEntry = true;

    /**
     * Ignored; the top label is always drawn.
     */
    public void setDrawTopYLabelEntry(boolean enabled) {
        this.drawTopYLabelEntry = enabled;
    }
}
