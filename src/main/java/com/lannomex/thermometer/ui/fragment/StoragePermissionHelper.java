package com.lannomex.thermometer.ui.fragment;

import android.Manifest;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Runs the external storage read and write request flow for GuideFragment with request code 3.
 */
final class StoragePermissionHelper {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void requestStoragePermission(GuideFragment target) {
        // Already granted goes straight to initViews; otherwise the rationale check decides
        // between showing a rationale first or asking directly.
        if (b.a.b_2.a((Context) target.getActivity(), PERMISSIONS)) {
            target.initViews();
        } else if (b.a.b_2.a(target, PERMISSIONS)) {
            target.showRationale(new StoragePermissionCallback(target));
        } else {
            b.a.b_2.a(target, PERMISSIONS, 3);
        }
    }

    /**
     * Request codes other than 3 are ignored so results for other requests pass through untouched.
     */
    static void onPermissionResult(GuideFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 3: {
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

    private static final class StoragePermissionCallback implements b.a.a_2 {
        /**
         * Held weakly so a pending rationale dialog does not keep the fragment alive.
         */
        private final WeakReference<GuideFragment> fragmentRef;

        private StoragePermissionCallback(GuideFragment target) {
            fragmentRef = new WeakReference<GuideFragment>(target);
        }

        @Override
        public void a() {
            // The fragment may be gone by the time the user answers, in which case nothing is
            // done.
            GuideFragment target = fragmentRef.get();
            if (target != null) {
                b.a.b_2.a(target, PERMISSIONS, 3);
            }
        }

        @Override
        public void b() {
            GuideFragment target = fragmentRef.get();
            if (target != null) {
                target.initEmptyHook();
            }
        }
    }
}
