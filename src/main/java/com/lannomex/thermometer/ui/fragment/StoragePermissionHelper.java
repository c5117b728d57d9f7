/*
 * Runs the runtime request for read and write external storage on behalf of GuideFragment, using
 * request code 3. requestStoragePermission starts the flow, and the fragment forwards its results
 * to onPermissionResult. That method calls onStorageGranted, onStorageDenied or onStorageRefused.
 * When a rationale is shown, it receives a weakly held callback that does nothing if the fragment
 * has been collected.
 */
package com.lannomex.thermometer.ui.fragment;

import android.Manifest;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class StoragePermissionHelper {
    /**
     * Both storage permissions are checked and requested together under code 3, which
     * onPermissionResult and proceed also use.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void requestStoragePermission(GuideFragment target) {
        // Already granted goes straight to onStorageGranted; otherwise the rationale check decides
        // between showing a rationale first or asking directly.
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSIONS)) {
            target.onStorageGranted();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSIONS)) {
            target.showRationale(new StoragePermissionCallback(target));
        } else {
            target.requestPermissions(PERMISSIONS, 3);
        }
    }

    /**
     * Results for codes other than 3 are ignored. After a denial, a passing rationale check leads
     * to onStorageDenied, and a failing one leads to onStorageRefused.
     */
    static void onPermissionResult(GuideFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 3: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onStorageGranted();
                } else {
                    // denied: which callback runs depends on the rationale check
                    if (PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSIONS)) {
                        target.onStorageDenied();
                    } else {
                        target.onStorageRefused();
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Given to GuideFragment's rationale so the user can go on to the system request or stop. The
     * weak reference keeps a pending rationale from holding the fragment.
     */
    private static final class StoragePermissionCallback implements PermissionRequest {
        private final WeakReference<GuideFragment> fragmentRef;

        private StoragePermissionCallback(GuideFragment target) {
            fragmentRef = new WeakReference<GuideFragment>(target);
        }

        @Override
        public void proceed() {
            GuideFragment target = fragmentRef.get();
            if (target != null) {
                target.requestPermissions(PERMISSIONS, 3);
            }
        }

        @Override
        public void cancel() {
            GuideFragment target = fragmentRef.get();
            if (target != null) {
                // Cancelling the rationale is reported as a denial, the same outcome as a denied
                // request that can still show a rationale.
                target.onStorageDenied();
            }
        }
    }
}
