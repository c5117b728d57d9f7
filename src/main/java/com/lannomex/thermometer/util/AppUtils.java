/*
 * Static helpers that read this app's package version, check whether a file is an APK of this app,
 * and read and write the close-Bluetooth setting through Config.
 */
package com.lannomex.thermometer.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lannomex.thermometer.model.Config;

import java.io.File;

public class AppUtils {

    /**
     * An app can always find its own package, so NameNotFoundException is rethrown unchecked
     * rather than declared.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /**
     * True when the file is an APK of this app.
     */
    public static boolean verifyApk(Context context, File file) {
        // getPackageArchiveInfo returns null for a file that cannot be parsed as an APK, which
        // gives false; otherwise the archive's package name must equal this app's.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
        return info != null && context.getPackageName().equals(info.packageName);
    }

    public static boolean getCloseBluetooth(Context context) {
        return Config.loadConfig(context).isCloseBluetooth();
    }

    public static void setCloseBluetooth(Context context, boolean closeBluetooth) {
        // Writes a single key directly, while getCloseBluetooth reads the value back through the
        // config that Config loads.
        Config.saveBoolean(context, "KEY_CLOSE_BLUETOOTH", closeBluetooth);
    }
}
