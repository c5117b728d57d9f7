/*
 * Subclass of the support library FileProvider that adds no behaviour of its own.
 */
package com.lannomex.thermometer.util;

import android.support.v4.content.FileProvider;

public class UemiFileProvider extends FileProvider {
}
