/*
 * Turns a GATT characteristic value into a TemperatureRecord: live readings are stamped with the
 * current time, and stored readings carry their own timestamp. Values are integers in hundredths,
 * scaled by 0.01; both methods return null and log an error when the value is empty.
 */
package com.lannomex.thermometer.util;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.lannomex.thermometer.database.TemperatureRecord;

public class TemperatureParser {

    private static final String TAG = TemperatureParser.class.getSimpleName();

    /***
     * Reads the temperature value from characteristic, stamped with the current time
     * @param characteristic: uses the characteristic read from a peripheral
     * @return temperature record, or null if the value is empty
     */

    public static TemperatureRecord parseLive(BluetoothGattCharacteristic characteristic) {
        final byte[] data = characteristic.getValue();
        TemperatureRecord temperature = null;
        if (data.length > 0) {
            long timestamp = System.currentTimeMillis();
            // Byte 0 is skipped; bytes 1 to 3 form a 24-bit little-endian integer, e.g. 42 0E 00
            // gives 3650, which scales to 36.5.
            float value = ByteUtils.bytesToFloat(new byte[]{data[1], data[2], data[3], 0});
            value = DecimalMath.multiply2(value, 0.01f);
            temperature = new TemperatureRecord(null, timestamp, value, false);
        } else
            Log.e(TAG, "Temperature is Null!");
        return temperature;
    }


    public static TemperatureRecord parseStored(BluetoothGattCharacteristic characteristic) {
        final byte[] data = characteristic.getValue();
        TemperatureRecord temperature = null;
        if (data.length > 0) {
            long timeStamp = DateUtils.parseTimestamp(data);
            // Here bytes 0 and 1 hold the value as an unsigned 16-bit little-endian integer.
            float value = ByteUtils.bytesToShort(new byte[]{data[0], data[1]});
            value = DecimalMath.multiply2(value, 0.01f);
            temperature = new TemperatureRecord(null, timeStamp, value, false);

        } else
            Log.e(TAG, "Temperature is Null!");
        return temperature;
    }
}
