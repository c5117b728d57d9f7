// Stand-in for MPAndroidChart (not available here): what a chart marker offers (content refresh, offset, drawing).
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public interface IMarker {
    void refreshContent(Entry e, Highlight highlight);

    MPPointF getOffset();

    /** Draws the marker for the point at (posX, posY), moved by its offset. */
    void draw(Canvas canvas, float posX, float posY);
}
