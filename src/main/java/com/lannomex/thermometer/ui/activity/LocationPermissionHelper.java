/*
 * Runs the location permission request for LaunchActivity and turns each outcome into one of its
 * callbacks. requestLocationPermission either reports a grant at once, offers a rationale through
 * a weakly held callback, or asks the system with request code 0. handlePermissionResult later
 * maps the system's answer for that code to granted, refused or denied.
 */
package com.lannomex.thermometer.ui.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class LocationPermissionHelper {

    /**
     * Fine and coarse location are checked and requested together as one set.
     */
    private static final String[] LOCATION_PERMISSIONS =
            new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
            };

    static void requestLocationPermission(LaunchActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, LOCATION_PERMISSIONS)) {
            // Already has permission, so we can proceed.
            target.onLocationGranted();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, LOCATION_PERMISSIONS)) {
            target.showRationale(new PermissionCallback(target));
        } else {
            // Code 0 is the only one handlePermissionResult acts on, so the two must stay equal;
            // the rationale callback's proceed() uses it too.
            ActivityCompat.requestPermissions(target, LOCATION_PERMISSIONS, 0);
        }
    }

    static void handlePermissionResult(
            LaunchActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onLocationGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, LOCATION_PERMISSIONS)) {
                    target.onLocationRefused();
                } else {
                    target.onLocationDenied();
                }
                break;
        }
    }

    private static final class PermissionCallback implements PermissionRequest {
        /**
         * Held weakly so a pending rationale dialog does not keep a destroyed activity alive; once
         * the activity is gone, proceed() and cancel() do nothing.
         */
        private final WeakReference<LaunchActivity> activityRef;

        private PermissionCallback(LaunchActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            LaunchActivity target = activityRef.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, LOCATION_PERMISSIONS, 0);
        }

        @Override
        public void cancel() {
            LaunchActivity target = activityRef.get();
            if (target == null) return;
            target.onLocationDenied();
        }
    }
}
