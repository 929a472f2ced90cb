/*
 * Computes a 16-bit CRC with polynomial 0x1021, one bit at a time with the most significant bit
 * first, and appends it to data as two little-endian bytes.
 */
package com.elvenia.controller.ota;

public abstract class Crc16 {

    public static int crc16(final byte[] buffer, int lenght, int crcInit) {
        int crc = crcInit;
        for (byte c : buffer) {
            for (int j = 0; j < Byte.SIZE; j++) {
                boolean bit = ((c >> (Byte.SIZE - 1 - j) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                crc <<= 1;
                if (c15 ^ bit) {
                    crc ^= 0x1021;
                }
            }
        }
        // crc grows past 16 bits inside the loop, but only bit 15 is ever tested and the upper
        // bits never reach the lower ones, so masking once here is enough.
        return crc & 0xFFFF;
    }

    public static byte[] crc16Bytes(final byte[] buffer, int crcInit) {
        int crc = crc16(buffer, buffer.length, crcInit);
        byte[] bytes = new byte[2];
        // Low byte first: a CRC of 0x1234 becomes {0x34, 0x12}.
        bytes[1] = (byte) ((crc >> 8) & 0xFF);
        bytes[0] = (byte) (crc & 0xFF);
        return bytes;
    }

    public static byte[] appendCrc(byte[] bytes) {
        return ByteArrayUtil.concat(bytes, crc16Bytes(bytes, 0));
    }
}
