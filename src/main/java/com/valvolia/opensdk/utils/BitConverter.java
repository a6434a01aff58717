package com.valvolia.opensdk.utils;

/**
 * PCM 字节转换，全部为小端序（低字节在前）
 */
public class BitConverter {

    /**
     * 16-bit little-endian samples to shorts; an odd last byte is ignored.
     */
    public static short[] toShorts(byte[] data) {
        short[] shorts = new short[data.length / 2];
        for (int i = 0; i < shorts.length; i++) {
            shorts[i] = (short) ((data[i * 2] & 0xff) | (data[i * 2 + 1] << 8));
        }
        return shorts;
    }

    /**
     * 32位转16位: keeps the top two bytes (2 and 3) of each 4-byte sample.
     */
    public static byte[] b32tob16(byte[] raw) {
        byte[] out = new byte[raw.length / 4 * 2];
        for (int i = 0, j = 0; j < out.length; i += 4, j += 2) {
            out[j] = raw[i + 2];
            out[j + 1] = raw[i + 3];
        }
        return out;
    }

    /**
     * 24位转16位: keeps the top two bytes (1 and 2) of each 3-byte sample.
     */
    public static byte[] b24tob16(byte[] raw) {
        byte[] out = new byte[raw.length / 3 * 2];
        for (int i = 0, j = 0; j < out.length; i += 3, j += 2) {
            out[j] = raw[i + 1];
            out[j + 1] = raw[i + 2];
        }
        return out;
    }

    /**
     * 8位转16位: unsigned 8-bit (128 = silence) to signed 16-bit, twice the length.
     */
    public static byte[] u8tob16(byte[] raw) {
        byte[] out = new byte[raw.length * 2];
        for (int i = 0; i < raw.length; i++) {
            int sample = ((raw[i] & 0xff) - 128) << 8;
            out[i * 2] = (byte) sample;
            out[i * 2 + 1] = (byte) (sample >> 8);
        }
        return out;
    }
}
