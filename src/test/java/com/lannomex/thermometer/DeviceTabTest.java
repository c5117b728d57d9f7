/*
 * Robolectric tests of the device tab. One test feeds a scan result, a link, an RSSI read and a
 * disconnect through Robolectric's Bluetooth shadows and checks the list row's name, address and
 * icons. The other denies the location permission and checks the empty message and the permission
 * dialog. The static helpers link and state idle 100 ms after each event so the app's callbacks
 * run before the caller checks the screen.
 */
package com.lannomex.thermometer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lannomex.thermometer.ui.activity.MainActivity;
import com.lannomex.thermometer.ui.widget.NavigationBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceTabTest {

    /** The thermometer answers the app's running scan and the link comes up; returns its GATT. */
    static BluetoothGatt link(MainActivity main, int rssi) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(main.getString(R.string.str_thermometer_name));
        // Answers through the single LE scan callback the app registered, so the app's scan must
        // already be running.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, rssi, new byte[0]);
        Host.idle(Duration.ofMillis(100));
        // The app opened a GATT connection on that scan result; the device's first GATT is the
        // app's.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // Set so the app's later RSSI reads return this value.
        shadowOf(gatt).setRssi(rssi);
        state(gatt, BluetoothGatt.STATE_CONNECTED);
        return gatt;
    }

    static void state(BluetoothGatt gatt, int state) {
        // Always a successful status, with the given connection state.
        shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, state);
        Host.idle(Duration.ofMillis(100));
    }

    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsTheLinkedThermometerAndFollowsIt() {
        MainActivity main = Host.launch().get();
        ((NavigationBar) main.findViewById(R.id.main_navigation)).setCurrentItem(2);
        // -55 shows as four signal bars; the -85 below shows as one.
        BluetoothGatt gatt = link(main, -55);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.device_recycler);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals(main.getString(R.string.str_thermometer_name), ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        assertEquals("00:11:22:33:44:55", ((TextView) row.findViewById(R.id.device_address)).getText().toString());
        assertEquals(R.drawable.ic_device_connect, icon(row, R.id.device_status));
        assertEquals(R.drawable.ic_device_signal_4, icon(row, R.id.device_signal));

        // The app's RSSI read reports a weaker signal.
        shadowOf(gatt).setRssi(-85);
        // Runs the read so the app's RSSI callback gets the new value.
        gatt.readRemoteRssi();
        Host.idle(Duration.ofMillis(100));
        assertEquals(R.drawable.ic_device_signal_1, icon(list.getChildAt(0), R.id.device_signal));

        // After a disconnect the row stays in the list and shows the disconnect icon.
        state(gatt, BluetoothGatt.STATE_DISCONNECTED);
        assertEquals(R.drawable.ic_device_disconnect, icon(list.getChildAt(0), R.id.device_status));
    }

    @Test
    public void deniedLocationShowsTheMessageAndNoList() {
        Host.prepare();
        // Built directly after Host.prepare, so the location request is answered by the next line.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.answerPermissions(main, false);
        Host.idle(Duration.ofMillis(500));
        // With location denied the list is hidden, the empty text gives the reason, and a
        // permission-denied dialog stays open.
        assertEquals(View.GONE, main.findViewById(R.id.device_recycler).getVisibility());
        TextView empty = (TextView) main.findViewById(R.id.device_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(main.getString(R.string.str_device_location_denied), empty.getText().toString());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.str_permission_denied), dialog.getTitleView().getText().toString());
    }
}
