// Stand-in for MPAndroidChart (not available here): chart description, only its enabled flag is kept.
package com.github.mikephil.charting.components;

/**
 * Never drawn here, unlike the library.
 */
public class Description extends ComponentBase {
}
