/*
 * Runs the runtime request for fine and coarse location on behalf of DeviceFragment, using request
 * code 2. requestLocationPermission starts the flow. The fragment must forward its permission
 * results to onPermissionResult, which turns them into the granted, denied or refused callback.
 * When a rationale is shown, the callback handed to the fragment holds it only weakly, so a
 * pending rationale does not keep the fragment alive.
 */
package com.lannomex.thermometer.ui.fragment;

import android.Manifest;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class LocationPermissionHelper {
    /**
     * Both location permissions are checked and requested together under code 2, the same code
     * onPermissionResult and proceed use.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    static void requestLocationPermission(DeviceFragment target) {
        // Already granted goes straight to onLocationGranted; otherwise the rationale check decides
        // between showing a rationale first or asking directly.
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSIONS)) {
            target.onLocationGranted();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSIONS)) {
            target.showRationale(new LocationPermissionCallback(target));
        } else {
            target.requestPermissions(PERMISSIONS, 2);
        }
    }

    /**
     * Request codes other than 2 are ignored, so the fragment can forward every result here. A
     * denial while the rationale check still passes maps to onLocationDenied; otherwise it maps to
     * onLocationRefused.
     */
    static void onPermissionResult(DeviceFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onLocationGranted();
                } else {
                    // denied: which callback runs depends on the rationale check
                    if (PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSIONS)) {
                        target.onLocationDenied();
                    } else {
                        target.onLocationRefused();
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Hands the fragment's rationale UI a way to continue or abandon the request. If the fragment
     * has been collected, both methods do nothing.
     */
    private static final class LocationPermissionCallback implements PermissionRequest {
        private final WeakReference<DeviceFragment> fragmentRef;

        private LocationPermissionCallback(DeviceFragment target) {
            fragmentRef = new WeakReference<DeviceFragment>(target);
        }

        @Override
        public void proceed() {
            DeviceFragment target = fragmentRef.get();
            if (target != null) {
                // Asks again with the same permissions and code 2, so the answer comes back
                // through onPermissionResult.
                target.requestPermissions(PERMISSIONS, 2);
            }
        }

        @Override
        public void cancel() {
            DeviceFragment target = fragmentRef.get();
            if (target != null) {
                // Declining the rationale is reported the same way as a denial after asking.
                target.onLocationDenied();
            }
        }
    }
}
