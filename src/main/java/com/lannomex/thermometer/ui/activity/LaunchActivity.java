/*
 * Launch screen that shows the app version, then lets the user into MainActivity only with
 * location permission and an enabled Bluetooth adapter. onCreate hands the permission check to
 * LocationPermissionHelper, which calls back into this activity's package-private hooks. The
 * system's answer to a request arrives in onRequestPermissionsResult and also goes through the
 * helper. A grant moves on to ensureBluetoothEnabled, and each permission refusal ends in
 * showExitDialog, whose one button finishes the activity and exits the process.
 */
package com.lannomex.thermometer.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lannomex.thermometer.R;
import com.lannomex.thermometer.util.AppUtils;
import com.lannomex.thermometer.util.DialogHelper;
import com.lannomex.thermometer.util.ToastUtil;

import permissions.dispatcher.PermissionRequest;

public class LaunchActivity extends AppCompatActivity {

    @BindView(R.id.launch_version)
    TextView mTvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        // Binding fills mTvVersion, so it has to run before the version text is set.
        ButterKnife.bind(this);

        mTvVersion.setText(AppUtils.getVersionName(this));
        // Every outcome of the permission flow comes back through showRationale or one of the
        // onLocation* methods below. Only a grant leads on to the Bluetooth check.
        LocationPermissionHelper.requestLocationPermission(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper acts only on request code 0, the code it uses when asking; results for any
        // other code are ignored.
        LocationPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * Package-private, like the three hooks below, so LocationPermissionHelper in the same package
     * can call them.
     */
    void onLocationGranted() {
        ensureBluetoothEnabled();
    }

    /**
     * Reached when the system advises an explanation; the callback's proceed() asks again and its
     * cancel() leads to onLocationDenied.
     */
    void showRationale(PermissionRequest callback) {
        DialogHelper.showPermissionDialog(this, R.string.str_launch_location_request, callback);
    }

    void onLocationDenied() {
        showExitDialog(R.string.str_launch_location_denied);
    }

    /**
     * The helper calls this when the request was denied and the system no longer advises a
     * rationale; it shows the same exit message as onLocationDenied.
     */
    void onLocationRefused() {
        showExitDialog(R.string.str_launch_location_denied);
    }

    /**
     * Runs only after location is granted. MainActivity opens only when the adapter is already on
     * or enable() returns true; every other path, a phone without Bluetooth among them, ends the
     * process.
     */
    private void ensureBluetoothEnabled() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            showExitDialog(R.string.str_device_error_bluetooth);
        } else if (adapter.isEnabled()) {
            openMainActivity();
            ToastUtil.show(this, R.string.str_launch_bluetooth_enabled);
        } else {
            // Not cancelable, so the dialog can only be closed by one of its two buttons.
            MaterialDialog dialog = DialogHelper.createBaseDialog(this).title(R.string.str_permission_request)
                    .titleGravity(GravityEnum.CENTER).content(R.string.str_launch_bluetooth_request, true)
                    .positiveText(R.string.str_confirm).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            // enable() returning true means the turn-on was started, so
                            // MainActivity opens without waiting for the adapter to report that it
                            // is on.
                            if (adapter.enable()) {
                                materialDialog.dismiss();
                                openMainActivity();
                                ToastUtil.show(LaunchActivity.this, R.string.str_launch_bluetooth_enabled);
                            } else {
                                materialDialog.dismiss();
                                showExitDialog(R.string.str_launch_bluetooth_denied);
                            }
                        }
                    }).negativeText(R.string.str_cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            // Cancel exits at once, without the explanatory exit dialog.
                            finish();
                            System.exit(0);
                        }
                    }).cancelable(false).build();
            // The content view exists only once the dialog is built, so the text size is set
            // between build() and show().
            dialog.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            dialog.show();
        }
    }

    private void openMainActivity() {
        // Finishing after the start keeps the launch screen out of the back stack, so back from
        // MainActivity does not return here; the transition override follows startActivity so it
        // applies to this switch.
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    /**
     * Shared end point for refusals: the dialog is not cancelable, and its one button finishes and
     * exits the process.
     */
    private void showExitDialog(@StringRes int messageRes) {
        MaterialDialog dialog = DialogHelper.createBaseDialog(this).title(R.string.str_permission_denied)
                .titleGravity(GravityEnum.CENTER).content(messageRes, true).positiveText(R.string.str_exit)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        materialDialog.dismiss();
                        finish();
                        System.exit(0);
                    }
                }).cancelable(false).build();
        dialog.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        dialog.show();
    }
}
