package com.ellelor.communication.utils;

/** CRC-16/CCITT-FALSE (poly 0x1021, init 0xFFFF, not reflected, no final xor) of unsigned bytes. */
public class CrcCheck {

    private final int crc;

    public CrcCheck(int[] data) {
        int value = 0xFFFF;
        for (int b : data) {
            value ^= b << 8;
            for (int i = 0; i < 8; i++) {
                value = (value & 0x8000) != 0 ? (value << 1) ^ 0x1021 : value << 1;
            }
        }
        crc = value & 0xFFFF;
    }

    public int getCRCValue() {
        return crc;
    }
}
