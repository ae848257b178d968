/*
 * Converts between byte arrays and 16-bit samples, two bytes per sample, low byte first.
 */
package com.mivetec.omcs.core;

/**
 * 16-bit PCM in little-endian byte order, the order of AudioRecord and of the protocol.
 */
class AudioByteUtils {

    public static short[] bytesToShort(byte[] data, int offset, int byteLen) {
        // An odd byteLen drops the last byte, so 5 bytes give 2 samples.
        short[] result = new short[byteLen / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = ToInt16(data, offset + i * 2);
        }
        return result;
    }

    public static byte[] shortToBytes(short[] data) {
        if (data == null)
            return null;
        byte[] result = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            result[i * 2] = (byte) data[i];
            result[i * 2 + 1] = (byte) (data[i] >> 8);
        }
        return result;
    }

    public static short ToInt16(byte[] data, int index) {
        // Masking the low byte stops sign extension, while the high byte keeps its sign, so bytes
        // 0xFF, 0xFF give -1.
        return (short) ((data[index] & 0xFF) | (data[index + 1] << 8));
    }
}
