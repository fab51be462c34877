package com.ellelor.communication.utils;

public class ByteBufferUtil {

    /** The first len bytes of data as unsigned values (0..255). */
    public static int[] hexByteToInt(byte[] data, int len) {
        int[] values = new int[len];
        for (int i = 0; i < len; i++) {
            values[i] = data[i] & 0xFF;
        }
        return values;
    }
}
