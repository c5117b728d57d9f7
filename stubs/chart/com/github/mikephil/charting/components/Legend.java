// Stand-in for MPAndroidChart (not available here): chart legend, only its enabled flag is kept.
package com.github.mikephil.charting.components;

/**
 * Never drawn here, unlike the library.
 */
public class Legend extends ComponentBase {
}
