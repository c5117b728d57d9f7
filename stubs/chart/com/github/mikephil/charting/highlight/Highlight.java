// Stand-in for MPAndroidChart (not available here): placeholder for a highlighted value (carries nothing).
package com.github.mikephil.charting.highlight;

/**
 * Carries nothing here, unlike MPAndroidChart, whose Highlight holds x, y and the data set index.
 */
public class Highlight {
}
