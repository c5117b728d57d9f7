/*
 * Drives LaunchActivity under Robolectric through the location permission and Bluetooth checks.
 * Each test calls Host.prepare, builds the activity, answers its permission request or dialog, and
 * then inspects the next started activity and the latest MaterialDialog's text. A started
 * MainActivity means the checks passed, while a null next start with a denial text means the
 * launch stopped at the exit dialog.
 */
package com.lannomex.thermometer;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lannomex.thermometer.ui.activity.LaunchActivity;
import com.lannomex.thermometer.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the launch screen's permission and Bluetooth checks before MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Must only run after the activity has shown a MaterialDialog, because any other dialog fails
     * the cast.
     */
    private static String content() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    private static String text(int res) {
        return Host.app().getString(res);
    }

    @Test
    public void grantedLocationAndBluetoothOnOpensMain() {
        Host.prepare();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals("1.0", ((TextView) launch.findViewById(R.id.launch_version)).getText().toString());
        // With no rationale due, setup issues the location request at once, with request code 0.
        assertEquals(0, shadowOf(launch).getLastRequestedPermission().requestCode);

        // Granting while Bluetooth is already on opens MainActivity directly and finishes the
        // launch screen.
        Host.answerPermissions(launch, true);
        assertEquals(MainActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, launch.isFinishing());
    }

    @Test
    public void rationaleAskedFirstThenDenialShowsExitDialog() {
        Host.prepare();
        // Once a rationale is due, setup shows the explanation dialog first, so no request exists
        // until the user confirms it.
        shadowOf(Host.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertNull(shadowOf(launch).getLastRequestedPermission());
        assertEquals(text(R.string.str_launch_location_request), content());

        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming issues the request, and denying it swaps in the denied text without starting
        // anything.
        assertNotNull(shadowOf(launch).getLastRequestedPermission());
        Host.answerPermissions(launch, false);
        assertEquals(text(R.string.str_launch_location_denied), content());
        assertNull(shadowOf(launch).getNextStartedActivity());
    }

    @Test
    public void refusedLocationShowsExitDialog() {
        Host.prepare();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Host.answerPermissions(launch, false);
        assertEquals(text(R.string.str_launch_location_denied), content());
        assertNull(shadowOf(launch).getNextStartedActivity());
    }

    @Test
    public void bluetoothOffAsksToEnableThenOpensMain() {
        Host.prepare();
        // Bluetooth is off before setup, so after the grant the activity asks to enable it instead
        // of moving on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Host.answerPermissions(launch, true);
        assertEquals(text(R.string.str_launch_bluetooth_request), content());
        assertNull(shadowOf(launch).getNextStartedActivity());

        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // MainActivity starts only after the confirmation has switched the adapter on.
        assertEquals(true, BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(MainActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
    }
}
