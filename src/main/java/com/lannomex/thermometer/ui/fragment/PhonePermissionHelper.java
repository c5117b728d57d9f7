/*
 * Runs the runtime request for the phone state permission on behalf of AccountFragment, using
 * request code 1. requestPhonePermission starts the flow, and the fragment must pass its results
 * to onPermissionResult. That method maps the outcome to onPhoneGranted, onPhoneDenied or
 * onPhoneRefused. The rationale callback refers to the fragment weakly and does nothing once the
 * fragment is gone.
 */
package com.lannomex.thermometer.ui.fragment;

import android.Manifest;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PhonePermissionHelper {
    /**
     * A single permission requested under code 1, the code matched in onPermissionResult and
     * reused by proceed.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    static void requestPhonePermission(AccountFragment target) {
        // Already granted goes straight to onPhoneGranted; otherwise the rationale check decides
        // between showing a rationale first or asking directly.
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSIONS)) {
            target.onPhoneGranted();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSIONS)) {
            target.showRationale(new PhonePermissionCallback(target));
        } else {
            target.requestPermissions(PERMISSIONS, 1);
        }
    }

    /**
     * Only code 1 is handled; other codes fall through to the default case. When the rationale
     * check still passes after a denial, the result is onPhoneDenied; otherwise it is
     * onPhoneRefused.
     */
    static void onPermissionResult(AccountFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onPhoneGranted();
                } else {
                    // denied: which callback runs depends on the rationale check
                    if (PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSIONS)) {
                        target.onPhoneDenied();
                    } else {
                        target.onPhoneRefused();
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Lets the fragment's rationale continue to the system request or give up. A weak reference
     * means a collected fragment turns both calls into no-ops.
     */
    private static final class PhonePermissionCallback implements PermissionRequest {
        private final WeakReference<AccountFragment> fragmentRef;

        private PhonePermissionCallback(AccountFragment target) {
            fragmentRef = new WeakReference<AccountFragment>(target);
        }

        @Override
        public void proceed() {
            AccountFragment target = fragmentRef.get();
            if (target != null) {
                target.requestPermissions(PERMISSIONS, 1);
            }
        }

        @Override
        public void cancel() {
            AccountFragment target = fragmentRef.get();
            if (target != null) {
                // Cancelling the rationale reports a denial, the same callback as a refusal that
                // still allows a rationale.
                target.onPhoneDenied();
            }
        }
    }
}
