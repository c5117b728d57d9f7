/*
 * Stand-in for the Bluetooth LE thermometer (the device itself), on Robolectric's Bluetooth
 * shadows. While in range and not linked it answers every running LE scan under its name; a new
 * GATT link gets the thermometer service (temperature, time, stored readings) and the battery
 * service. It notifies the temperatures, battery levels and stored readings it is given, each once
 * the phone has written "notify" into that characteristic's 0x2902 descriptor on this link.
 */
package com.lannomex.thermometer.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.lannomex.thermometer.service.BluetoothLeService;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class Thermometer implements Runnable {
    public static final String ADDRESS = "C4:7F:51:00:12:34";
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final int rssi;
    private final BluetoothGattService thermometer = new BluetoothGattService(BluetoothLeService.THERMOMETER_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattService batteryService = new BluetoothGattService(BluetoothLeService.BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic temperature = add(thermometer, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothLeService.TEMPERATURE_CHARACTERISTIC);
    private final BluetoothGattCharacteristic stored = add(thermometer, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothLeService.OFFLINE_DATA_CHARACTERISTIC);
    private final BluetoothGattCharacteristic battery = add(batteryService, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothLeService.BATTERY_CHARACTERISTIC);
    private final Deque<byte[]> temperatures = new ArrayDeque<>(), levels = new ArrayDeque<>(), readings = new ArrayDeque<>();
    private final Set<BluetoothGattCharacteristic> notifying = new HashSet<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;

    /** Puts a thermometer with this name, signal strength and battery level in range. */
    public Thermometer(String name, int rssi, int batteryLevel) {
        this.rssi = rssi;
        add(thermometer, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothLeService.TIME_CHARACTERISTIC);
        battery.setValue(new byte[]{(byte) batteryLevel});
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        handler.post(this);
    }

    private static BluetoothGattCharacteristic add(BluetoothGattService service, int properties, UUID uuid) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCC,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    /** A new GATT link from the phone: offers the services and accepts the link a moment later. */
    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        phone = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).setGattCallback(new Link());
        notifying.clear();
        for (BluetoothGattCharacteristic c : Arrays.asList(temperature, stored, battery)) {
            shadowOf(newGatt).allowCharacteristicNotification(c);
        }
        shadowOf(newGatt).addDiscoverableService(thermometer);
        shadowOf(newGatt).addDiscoverableService(batteryService);
        shadowOf(newGatt).setRssi(rssi);
        handler.postDelayed(() -> shadowOf(newGatt).notifyConnection(ADDRESS), 200);
    }

    /** The link as the device sees it: passes every answer on to the phone, keeps the CCC writes. */
    private class Link extends BluetoothGattCallback {
        @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) { phone.onConnectionStateChange(g, status, state); }
        @Override public void onServicesDiscovered(BluetoothGatt g, int status) { phone.onServicesDiscovered(g, status); }
        @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) { phone.onCharacteristicRead(g, c, value, status); }
        @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) { phone.onCharacteristicWrite(g, c, status); }
        @Override public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) { phone.onReadRemoteRssi(g, rssi, status); }
        @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) notifying.add(d.getCharacteristic());
            else notifying.remove(d.getCharacteristic());
            phone.onDescriptorWrite(g, d, status);
        }
    }

    /** Measures a temperature: flags, hundredths in 24 bits little-endian, exponent -2. */
    public void measure(float celsius) {
        int hundredths = Math.round(celsius * 100);
        temperatures.add(new byte[]{0, (byte) hundredths, (byte) (hundredths >> 8), (byte) (hundredths >> 16), (byte) -2});
    }

    public void batteryLevel(int level) {
        battery.setValue(new byte[]{(byte) level});
        levels.add(new byte[]{(byte) level});
    }

    /** Keeps a reading taken while unlinked: hundredths in 16 bits little-endian, then its time. */
    public void store(float celsius, long timestamp) {
        int hundredths = Math.round(celsius * 100);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        int year = c.get(Calendar.YEAR);
        readings.add(new byte[]{(byte) hundredths, (byte) (hundredths >> 8), (byte) year, (byte) (year >> 8),
                (byte) c.get(Calendar.MONTH), (byte) (c.get(Calendar.DAY_OF_MONTH) - 1),
                (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)});
    }

    /** Switches the thermometer off: it stops advertising and drops its link. */
    public void switchOff() {
        handler.removeCallbacks(this);
        if (gatt != null && shadowOf(gatt).isConnected()) shadowOf(gatt).notifyDisconnection(ADDRESS);
    }

    /** The device's loop, once a second: advertise while unlinked, else send what waits. */
    @Override
    public void run() {
        if (gatt == null || !shadowOf(gatt).isConnected()) {
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                callback.onLeScan(device, rssi, new byte[0]);
            }
        } else {
            send(temperature, temperatures);
            send(battery, levels);
            send(stored, readings);
        }
        handler.postDelayed(this, 1000);
    }

    private void send(BluetoothGattCharacteristic characteristic, Deque<byte[]> values) {
        while (!values.isEmpty() && notifying.contains(characteristic)) {
            byte[] value = values.poll();
            characteristic.setValue(value);
            phone.onCharacteristicChanged(gatt, characteristic, value);
        }
    }
}
