/*
 * Builds the device list only after the location permission is granted, then keeps one Device
 * entry up to date from GattOperation events received on the main thread. Connection events create
 * the entry or mark it disconnected, RSSI events change its signal, and each change is handed to
 * the adapter with replaceWith. The fragment registers with EventBus when its view is created and
 * unregisters when the view is destroyed.
 */
package com.lannomex.thermometer.ui.fragment;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lannomex.thermometer.R;
import com.lannomex.thermometer.event.GattOperation;
import com.lannomex.thermometer.model.Device;
import com.lannomex.thermometer.ui.adapter.DeviceAdapter;
import com.lannomex.thermometer.util.DialogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.PermissionRequest;

/**
 * Device tab: lists the thermometer the app links to and follows its connection and signal,
 * once location permission is granted.
 */
public class DeviceFragment extends BaseFragment {

    @BindView(R.id.head_content)
    TextView mTitle;
    @BindView(R.id.device_recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.device_empty)
    TextView mEmpty;

    /**
     * Null until onLocationGranted runs; onBluetoothEvent ignores every event while it is null.
     */
    private DeviceAdapter adapter;
    /**
     * Only one device is tracked; a connection to another address replaces it.
     */
    private Device device;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device, container, false);
        ButterKnife.bind(this, view);
        mTitle.setText(R.string.str_device);
        // Pairs with the unregister call in onDestroyView, so events are received only while a
        // view exists.
        EventBus.getDefault().register(this);
        // The list stays unset until the permission flow reaches one of the callbacks below.
        LocationPermissionHelper.requestLocationPermission(this);
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LocationPermissionHelper.onPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Runs once location permission is granted.
     */
    void onLocationGranted() {
        adapter = new DeviceAdapter(activity);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setVisibility(View.VISIBLE);
        // Swaps the list in for the empty text; onLocationDenied swaps them back.
        mEmpty.setVisibility(View.GONE);
    }

    void showRationale(PermissionRequest callback) {
        DialogHelper.showPermissionDialog(activity, R.string.str_device_location_request, callback);
    }

    void onLocationDenied() {
        mRecyclerView.setVisibility(View.GONE);
        mEmpty.setVisibility(View.VISIBLE);
        mEmpty.setText(R.string.str_device_location_denied);
    }

    /**
     * Shows the denied state as onLocationDenied does, and adds a dialog.
     */
    void onLocationRefused() {
        onLocationDenied();
        DialogHelper.showInfoDialog(activity, R.string.str_permission_denied, R.string.str_device_location_denied);
    }

    /**
     * Kind 0 (connection state) and 7 (RSSI) update the listed thermometer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBluetoothEvent(GattOperation event) {
        if (adapter == null) return;
        switch (event.getType()) {
            case 0:
                // Any state other than connected, such as disconnecting, counts as not connected.
                if (event.getValue() == BluetoothGatt.STATE_CONNECTED) {
                    BluetoothDevice remote = event.getGatt().getDevice();
                    // The previous RSSI is carried over: a device last seen at -60 dBm starts
                    // again at -60 when it reconnects, and a first connection starts at 0.
                    device = new Device(remote.getName(), remote.getAddress(), true, device == null ? 0 : device.getRssi());
                } else if (device != null) {
                    // The device stays listed and is shown as disconnected rather than removed.
                    device.setConnected(false);
                }
                break;
            case 7:
                // An RSSI reading before any connection has no entry to update, so it is dropped
                // without touching the adapter.
                if (device == null) return;
                device.setRssi(event.getValue());
                break;
            default:
                // Other kinds return early so replaceWith is not called for them.
                return;
        }
        // device can still be null after a disconnect event that arrived before any connection.
        if (device != null) adapter.replaceWith(device);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, EventBus would keep a reference to the fragment and deliver events to a
        // destroyed view.
        EventBus.getDefault().unregister(this);
    }
}
