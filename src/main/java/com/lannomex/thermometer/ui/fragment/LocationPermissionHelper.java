package com.lannomex.thermometer.ui.fragment;

import android.Manifest;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Runs the fine and coarse location request flow for DeviceFragment with request code 2.
 */
final class LocationPermissionHelper {
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    static void requestLocationPermission(DeviceFragment target) {
        // Already granted goes straight to initViews; otherwise the rationale check decides
        // between showing a rationale first or asking directly.
        if (b.a.b_2.a((Context) target.getActivity(), PERMISSIONS)) {
            target.initViews();
        } else if (b.a.b_2.a(target, PERMISSIONS)) {
            target.showRationale(new LocationPermissionCallback(target));
        } else {
            b.a.b_2.a(target, PERMISSIONS, 2);
        }
    }

    /**
     * Request codes other than 2 are ignored so results for other requests pass through untouched.
     */
    static void onPermissionResult(DeviceFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if (b.a.b_2.a(grantResults)) {
                    target.initViews();
                } else {
                    // denied: which callback runs depends on the rationale check
                    if (b.a.b_2.a(target, PERMISSIONS)) {
                        target.initEmptyHook();
                    } else {
                        target.setupRecycler();
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    private static final class LocationPermissionCallback implements b.a.a_2 {
        /**
         * Held weakly so a pending rationale dialog does not keep the fragment alive.
         */
        private final WeakReference<DeviceFragment> fragmentRef;

        private LocationPermissionCallback(DeviceFragment target) {
            fragmentRef = new WeakReference<DeviceFragment>(target);
        }

        @Override
        public void a() {
            // The fragment may be gone by the time the user answers, in which case nothing is
            // done.
            DeviceFragment target = fragmentRef.get();
            if (target != null) {
                b.a.b_2.a(target, PERMISSIONS, 2);
            }
        }

        @Override
        public void b() {
            DeviceFragment target = fragmentRef.get();
            if (target != null) {
                target.initEmptyHook();
            }
        }
    }
}
