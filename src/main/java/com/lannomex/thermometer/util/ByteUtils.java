/*
 * Byte helpers: encodes the current local time into seven bytes, decodes little-endian values,
 * formats bytes as hex and reads a GATT characteristic's first byte.
 */
package com.lannomex.thermometer.util;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Calendar;

public class ByteUtils {

    // Set current time
    public static byte[] currentTimeBytes() {
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        // Month is Calendar's zero-based month, and the day of month has 1 taken off, so both
        // count from 0.
        int month = calendar.get(Calendar.MONTH) ;
        int date = calendar.get(Calendar.DAY_OF_MONTH) - 1;
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        byte[] result = new byte[7];
        result[6] = (byte) second;
        result[5] = (byte) minute;
        result[4] = (byte) hour;
        result[3] = (byte) date;
        result[2] = (byte) month;
        byte[] yearBytes = shortToBytes((short) year);
        // shortToBytes returns the high byte first, so swapping stores the year low byte first at
        // index 0; the layout is year (2 bytes), month, day, hour, minute, second.
        result[1] = yearBytes[0];
        result[0] = yearBytes[1];
        return result;
    }

    /**
     * This method converts a short to two big-endian bytes
     */
    private static byte[] shortToBytes(short value) {
        byte[] ret = new byte[2];
        for (int x = 0; x < 2; x++) {
            int offset = (ret.length - 1 - x) * 8;
            ret[x] = (byte) ((value >>> offset) & 0xFF);
        }
        return ret;
    }

    /**
     * This method combines four little-endian bytes into an integer value returned as float
     */
    public static float bytesToFloat(byte[] b) {
        // Masks each byte to undo sign extension, then passes the int through a String into a
        // float; {0x42,0x0E,0,0} gives 3650.0.
        return Float.valueOf(String.valueOf((b[0] & 0x000000FF)
                | (b[1] << 8) & 0x0000FF00
                | (b[2] << 16) & 0x00FF0000
                | (b[3] << 24) & 0xFF000000));
    }

    /**
     * This method combines two little-endian bytes into an unsigned value.
     */
    public static int bytesToShort(byte[] b) {
        // The result ranges from 0 to 65535, e.g. {0xFF,0x01} gives 0x01FF = 511.
        return (b[0] & 0x000000FF)
                | (b[1] << 8) & 0x0000FF00;
    }


    public static String bytesToHex(byte[] data) {
        StringBuilder s = new StringBuilder("");
        for (int i = 0; i < data.length; i++) {
            String hexString = Integer.toHexString(data[i] & 0xFF);
            if (hexString.length() == 1) {
                hexString = '0' + hexString;
            }
            s.append(hexString).append("");
        }
        return s.toString().toUpperCase().trim();
    }

    public static int firstValueByte(BluetoothGattCharacteristic characteristic) {
        final byte[] data = characteristic.getValue();
        // 100 is returned when the value array is empty; otherwise the first byte is returned
        // signed, from -128 to 127.
        int value = 100;
        if (data.length > 0) {
            value = data[0];
        }
        return value;
    }
}
