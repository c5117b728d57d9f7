/*
 * Bound service that owns at most one BluetoothGatt connection and turns each GATT callback into a
 * GattOperation posted on the default EventBus. Callers act on results by subscribing to those
 * events instead of passing callbacks. A client binds, gets the instance from LocalBinder, then
 * calls initialize and then connect. Later calls such as enableNotification need the gatt that
 * connect stores. Unbinding closes the connection, and connect closes any earlier one before
 * opening a new one.
 */
package com.lannomex.thermometer.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.lannomex.thermometer.event.GattOperation;

import org.greenrobot.eventbus.EventBus;

import java.util.UUID;

/**
 * Holds the GATT link to the thermometer and posts every GATT callback as a GattOperation event:
 * 0 connection state (value = new state), 1 services discovered, 2 characteristic read, 3
 * characteristic write, 4 characteristic changed, 5 descriptor read, 6 descriptor write, 7 RSSI
 * (value = rssi).
 */
public class BluetoothLeService extends Service {
    private static final String TAG = BluetoothLeService.class.getSimpleName();

    /** Health Thermometer service with its Temperature Measurement and Date Time characteristics. */
    public static final UUID THERMOMETER_SERVICE = UUID.fromString("00001809-0000-1000-8000-00805f9b34fb");
    public static final UUID TEMPERATURE_CHARACTERISTIC = UUID.fromString("00002a1c-0000-1000-8000-00805f9b34fb");
    public static final UUID TIME_CHARACTERISTIC = UUID.fromString("00002a08-0000-1000-8000-00805f9b34fb");
    /** Stored readings: two value bytes in hundredths, then the Date Time layout. */
    public static final UUID OFFLINE_DATA_CHARACTERISTIC = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_CHARACTERISTIC = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Returned by every onBind; callers in the same process cast it to LocalBinder to reach this
     * instance.
     */
    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter adapter;
    /**
     * Set by connect and cleared by close; while it is null, disconnect does nothing and
     * enableNotification returns false.
     */
    private BluetoothGatt gatt;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    /**
     * These callbacks arrive on a Bluetooth binder thread; posting through EventBus lets each
     * subscriber choose its own thread, as DeviceFragment does with MAIN.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // status and newState are passed in that order; subscribers read newState through
            // getValue.
            EventBus.getDefault().post(new GattOperation(0, status, newState, gatt));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            EventBus.getDefault().post(new GattOperation(1, status, gatt));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            EventBus.getDefault().post(new GattOperation(2, status, gatt, characteristic));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            EventBus.getDefault().post(new GattOperation(3, status, gatt, characteristic));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // No status is passed because this callback has none; the characteristic object
            // carries the notified bytes.
            EventBus.getDefault().post(new GattOperation(4, gatt, characteristic));
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            EventBus.getDefault().post(new GattOperation(5, status, gatt, descriptor));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            EventBus.getDefault().post(new GattOperation(6, status, gatt, descriptor));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // As with kind 0, the second int is the payload, so getValue gives the RSSI in dBm.
            EventBus.getDefault().post(new GattOperation(7, status, rssi, gatt));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Releases the GATT client when the service is unbound, so no further callbacks arrive.
        close();
        return super.onUnbind(intent);
    }

    public boolean initialize() {
        // The manager or its adapter may be missing on hardware without Bluetooth; initialize then
        // returns false and connect refuses every address.
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = (manager == null) ? null : manager.getAdapter();
        return adapter != null;
    }

    /**
     * Starts a new link to the address, dropping any earlier one; the result arrives as kind 0.
     */
    public boolean connect(String address) {
        if (adapter == null || address == null) {
            return false;
        }
        // getRemoteDevice throws IllegalArgumentException for an address that is not in the
        // upper-case XX:XX:XX:XX:XX:XX form.
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // Closing first keeps a single open BluetoothGatt; an old one left open would keep its
        // connection and keep posting callbacks.
        close();
        // autoConnect false asks for a direct connection attempt now, rather than waiting in the
        // background for the device to appear.
        gatt = device.connectGatt(this, false, gattCallback);
        Log.d(TAG, "Connecting to " + address);
        // true only means the attempt was started, not that a connection exists.
        return gatt != null;
    }

    public void disconnect() {
        if (gatt != null) {
            // Unlike close, this keeps gatt, so the disconnection still arrives as a kind 0 event.
            gatt.disconnect();
        }
    }

    private void close() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    /**
     * Turns notifications of the characteristic on or off, locally and in its client
     * configuration descriptor on the device.
     */
    public boolean enableNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        // setCharacteristicNotification only changes local delivery; the device starts sending
        // only after the descriptor write below.
        if (gatt == null || !gatt.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }
        // Without the client configuration descriptor the device cannot be told, so the method
        // returns false even though local delivery has already changed.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // The outcome of the write arrives later as kind 6. false here means the stack refused to
        // queue the write, for example while another GATT request is still pending.
        return gatt.writeDescriptor(descriptor);
    }

    /**
     * Asks the thermometer for its stored readings, which it sends as notifications of the
     * characteristic.
     */
    public boolean readData(BluetoothGattCharacteristic characteristic, boolean enable) {
        // Does exactly what enableNotification does with the same arguments.
        return enableNotification(characteristic, enable);
    }
}
