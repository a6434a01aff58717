/*
 * initWavaFile empties the file and writes a header with placeholder sizes. saveWav appends data
 * at the file pointer, and finish seeks back to patch both size fields from the final file length
 * before closing. The methods lock the instance, and once the file is null every call returns at
 * once.
 */
package com.valvolia.opensdk.filehelper;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 保存 WAV 文件：44 字节的 RIFF/WAVE 头（PCM），然后是录到的数据。
 * The sizes in the header are 0 until finish() writes the real ones.
 */
public class WavHelper {
    private RandomAccessFile mFile;

    public synchronized void initWavaFile(String path, int sampleRate, int channels, int bits) {
        try {
            mFile = new RandomAccessFile(path, "rw");
            // "rw" mode does not truncate an existing file, so this drops any old contents.
            mFile.setLength(0);
            mFile.write(getHeader(sampleRate, channels, bits));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void saveWav(byte[] data, int size) {
        if (mFile == null) return;
        try {
            mFile.write(data, 0, size);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //写入真实的 RIFF 和 data 大小，关闭文件
    public synchronized void finish() {
        if (mFile == null) return;
        try {
            long length = mFile.length();
            mFile.seek(4);
            // The RIFF size counts everything after the first 8 bytes. With 44 header bytes plus
            // 88200 data bytes, 88236 goes here and 88200 at offset 40.
            mFile.write(intToBytes((int) (length - 8)));
            mFile.seek(40);
            mFile.write(intToBytes((int) (length - 44)));
            mFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mFile = null;
    }

    private byte[] getHeader(int sampleRate, int channels, int bits) {
        // Bytes per sample frame, for example 2 channels * 16 bits / 8 = 4, which gives 176400
        // bytes per second at 44100 Hz.
        int blockAlign = channels * bits / 8;
        byte[] header = new byte[44];
        putString(header, 0, "RIFF");
        // 36 is the header length minus 8, the correct RIFF size while no data follows.
        putInt(header, 4, 36);
        putString(header, 8, "WAVE");
        putString(header, 12, "fmt ");
        putInt(header, 16, 16);                       // fmt 块长度
        putShort(header, 20, 1);                      // 1 = PCM
        putShort(header, 22, channels);
        putInt(header, 24, sampleRate);
        putInt(header, 28, sampleRate * blockAlign);  // 每秒字节数
        putShort(header, 32, blockAlign);
        putShort(header, 34, bits);
        putString(header, 36, "data");
        putInt(header, 40, 0);
        return header;
    }

    private void putString(byte[] b, int offset, String s) {
        for (int i = 0; i < s.length(); i++) {
            // Each char is cast to one byte, which is enough for the ASCII chunk ids written here.
            b[offset + i] = (byte) s.charAt(i);
        }
    }

    private void putInt(byte[] b, int offset, int value) {
        System.arraycopy(intToBytes(value), 0, b, offset, 4);
    }

    private void putShort(byte[] b, int offset, int value) {
        b[offset] = (byte) (value & 0xff);
        b[offset + 1] = (byte) ((value >> 8) & 0xff);
    }

    //小端
    private byte[] intToBytes(int value) {
        return new byte[]{(byte) (value & 0xff), (byte) ((value >> 8) & 0xff),
                (byte) ((value >> 16) & 0xff), (byte) ((value >> 24) & 0xff)};
    }
}
