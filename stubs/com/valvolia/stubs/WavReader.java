/*
 * Reads a RIFF/WAVE file wholly into memory: read walks the chunks from byte 12, takes channels,
 * rate and bit depth from fmt, copies the data chunk cut to whole frames and stops there. frames
 * and sample index that copy, and sample shifts each sample to the top of an int. isWav checks
 * only the 12-byte header.
 */
package com.valvolia.stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Stand-in helper shared by the microphone (ShadowOpenRecorder) and the speaker/codecs
 * (ShadowOpenPlayer): reads a whole PCM WAV file (RIFF header, 8/16/24/32-bit integer samples).
 */
public class WavReader {
    public int mChannels;
    public int mSampleRate;
    public int mBits;
    /** The data chunk, little-endian interleaved frames. */
    public byte[] mData;

    /** True when the file starts with "RIFF....WAVE". */
    public static boolean isWav(String path) {
        byte[] head = new byte[12];
        try (InputStream in = new FileInputStream(path)) {
            if (in.read(head) < 12) return false;
        } catch (IOException e) {
            return false;
        }
        return "RIFF".equals(new String(head, 0, 4)) && "WAVE".equals(new String(head, 8, 4));
    }

    public static WavReader read(String path) throws IOException {
        byte[] file = Files.readAllBytes(new File(path).toPath());
        if (file.length < 12 || !"RIFF".equals(new String(file, 0, 4)) || !"WAVE".equals(new String(file, 8, 4))) {
            throw new IOException("not a WAV file: " + path);
        }
        WavReader wav = new WavReader();
        int pos = 12;
        while (pos + 8 <= file.length) {
            String id = new String(file, pos, 4);
            long size = readInt(file, pos + 4) & 0xffffffffL;
            int body = pos + 8;
            if ("fmt ".equals(id)) {
                wav.mChannels = readShort(file, body + 2);
                wav.mSampleRate = readInt(file, body + 4);
                wav.mBits = readShort(file, body + 14);
            } else if ("data".equals(id)) {
                // 没写完的文件头里长度是 0：取到文件末尾
                long end = (size == 0 || body + size > file.length) ? file.length : body + size;
                int frameBytes = wav.mChannels * wav.mBits / 8;
                int len = (int) (end - body);
                if (frameBytes > 0) len -= len % frameBytes;
                wav.mData = new byte[len];
                System.arraycopy(file, body, wav.mData, 0, len);
                break;
            }
            pos = (int) (body + size + (size & 1));
        }
        if (wav.mData == null || wav.mChannels <= 0 || wav.mBits <= 0) {
            throw new IOException("no fmt or data chunk: " + path);
        }
        return wav;
    }

    public int frames() {
        return mData.length / (mChannels * mBits / 8);
    }

    /** One sample scaled to the full 32-bit range (16-bit value v gives v << 16). */
    public int sample(int frame, int channel) {
        int bytes = mBits / 8;
        int i = (frame * mChannels + channel) * bytes;
        switch (bytes) {
            case 1:
                return ((mData[i] & 0xff) - 128) << 24;
            case 2:
                return ((mData[i] & 0xff) << 16) | (mData[i + 1] << 24);
            case 3:
                return ((mData[i] & 0xff) << 8) | ((mData[i + 1] & 0xff) << 16) | (mData[i + 2] << 24);
            default:
                return readInt(mData, i);
        }
    }

    private static int readInt(byte[] b, int i) {
        return (b[i] & 0xff) | ((b[i + 1] & 0xff) << 8) | ((b[i + 2] & 0xff) << 16) | (b[i + 3] << 24);
    }

    private static int readShort(byte[] b, int i) {
        return (b[i] & 0xff) | ((b[i + 1] & 0xff) << 8);
    }
}
