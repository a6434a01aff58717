/*
 * Keeps jump3r encoders under numeric handles in a static map, so every Mp3Helper instance shares
 * them, and all access locks that map. initMp3Codec opens the encoder and file and returns a
 * handle. savaMp3 encodes a chunk into the caller's buffer and writes whatever came out.
 * releaseMp3Codec flushes, appends a 128-byte ID3v1 tag and closes. Calls with an unknown handle
 * do nothing.
 */
package com.valvolia.opensdk.filehelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * 用 jump3r（LAME 的 Java 移植）把 16 位 PCM 编码成 MP3 文件。
 * Each open encoder is kept under the handle initMp3Codec returns.
 */
public class Mp3Helper {
    private static final Map<Long, Mp3Codec> mCodecs = new HashMap<>();
    /**
     * Handles count up from 1, so the failure value -1 never clashes with a real handle.
     */
    private static long mNextHandle = 1;

    private static class Mp3Codec {
        LameEncoder encoder;
        FileOutputStream out;
        String[] extra;
    }

    /**
     * @param mode  LameEncoder 的声道模式（0 立体声，3 单声道）
     * @param extra 文件名、手机型号、应用名、日期、备注，写进 ID3v1 标签
     * @return 编码器句柄，失败返回 -1
     */
    public long initMp3Codec(String path, int sampleRate, int channels, int bitRateKbps, int mode, int vbr, int quality, String[] extra) {
        synchronized (mCodecs) {
            try {
                Mp3Codec codec = new Mp3Codec();
                // 16-bit signed little-endian samples at the given rate and channel count.
                AudioFormat format = new AudioFormat(sampleRate, 16, channels, true, false);
                codec.encoder = new LameEncoder(format, bitRateKbps, mode, quality, vbr != 0);
                codec.out = new FileOutputStream(path);
                codec.extra = extra;
                // A handle is used up only after both the encoder and the file were created.
                long handle = mNextHandle++;
                mCodecs.put(handle, codec);
                return handle;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    public void savaMp3(long handle, byte[] data, int size, byte[] buffer, int bufferSize) {
        synchronized (mCodecs) {
            Mp3Codec codec = mCodecs.get(handle);
            if (codec == null) return;
            try {
                // Nothing is written when the encoder returns no bytes for this chunk.
                int len = codec.encoder.encodeBuffer(data, 0, size, buffer);
                if (len > 0) codec.out.write(buffer, 0, len);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //编码剩余数据，写 ID3v1 标签，关闭文件
    public void releaseMp3Codec(long handle, byte[] buffer, int bufferSize) {
        synchronized (mCodecs) {
            // Removed first, so a second release or a later savaMp3 with this handle does nothing.
            Mp3Codec codec = mCodecs.remove(handle);
            if (codec == null) return;
            try {
                int len = codec.encoder.encodeFinish(buffer);
                if (len > 0) codec.out.write(buffer, 0, len);
                codec.out.write(getId3v1Tag(codec.extra));
                codec.out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Closed even when the writes above failed.
            codec.encoder.close();
        }
    }

    //ID3v1: "TAG" + 标题30 + 艺术家30 + 专辑30 + 年份4 + 备注30 + 流派1
    private byte[] getId3v1Tag(String[] extra) {
        byte[] tag = new byte[128];
        // The fields sit back to back, 3 + 30 + 30 + 30 + 4 + 30 = 127 bytes, which leaves the
        // last byte for the genre.
        putText(tag, 0, 3, "TAG");
        putText(tag, 3, 30, getExtra(extra, 0));
        putText(tag, 33, 30, getExtra(extra, 1));
        putText(tag, 63, 30, getExtra(extra, 2));
        putText(tag, 93, 4, getExtra(extra, 3)); // 日期的前 4 位是年份
        putText(tag, 97, 30, getExtra(extra, 4));
        tag[127] = (byte) 255;                   // 无流派
        return tag;
    }

    private String getExtra(String[] extra, int index) {
        // A missing entry becomes "", which leaves that field zero-filled.
        if (extra == null || index >= extra.length || extra[index] == null) return "";
        return extra[index];
    }

    private void putText(byte[] tag, int offset, int length, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        // Longer text is cut to the field length, shorter text leaves trailing zero bytes, and
        // characters outside ISO-8859-1 turn into '?'.
        System.arraycopy(bytes, 0, tag, offset, Math.min(length, bytes.length));
    }
}
