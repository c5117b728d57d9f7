/*
 * Carries the result of a Bluetooth GATT step: an int type code, a status, an optional int value
 * and the gatt, plus a characteristic or a descriptor depending on the constructor. Fields that
 * the chosen constructor does not set keep Java defaults, 0 for the ints and null for the objects.
 * None of the fields can change after construction.
 */
package com.lannomex.thermometer.event;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

public class GattOperation {
    private int type;
    private int status;
    private int value;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;
    private BluetoothGattDescriptor descriptor;

    /**
     * Only this constructor sets value; every other constructor leaves it 0.
     */
    public GattOperation(int type, int status, int value, BluetoothGatt gatt) {
        this.type = type;
        this.status = status;
        this.value = value;
        this.gatt = gatt;
    }

    /**
     * The characteristic stays null, so getCharacteristic returns null for operations built this
     * way.
     */
    public GattOperation(int type, int status, BluetoothGatt gatt) {
        this.type = type;
        this.status = status;
        this.gatt = gatt;
    }

    public GattOperation(int type, int status, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        this.type = type;
        this.status = status;
        this.gatt = gatt;
        this.characteristic = characteristic;
    }

    /**
     * Status is not passed here, so getStatus returns 0 for operations built with this
     * constructor.
     */
    public GattOperation(int type, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        this.type = type;
        this.gatt = gatt;
        this.characteristic = characteristic;
    }

    /**
     * This overload and the characteristic one differ only in the type of their last parameter, so
     * a literal null there, as in new GattOperation(1, 0, gatt, null), is ambiguous and does not
     * compile unless it is cast.
     */
    public GattOperation(int type, int status, BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
        this.type = type;
        this.status = status;
        this.gatt = gatt;
        this.descriptor = descriptor;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public int getValue() {
        return value;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }
}
