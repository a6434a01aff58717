/*
 * Encodes PCM into an AAC file. initMediacodec sets up the encoder and the output file, savaAAC
 * feeds chunks, and finish sends end of stream, flushes and releases. After each input attempt,
 * drain copies any ready frames out and puts a header built from the stored rate and channels in
 * front of each. Timestamps come from the running count of bytes fed. A failed setup leaves the
 * codec null, so later calls return at once.
 */
package com.valvolia.opensdk.filehelper;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.valvolia.opensdk.utils.BitConverter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 用 MediaCodec 把 PCM 编码成 AAC-LC，每帧前加 7 字节 ADTS 头写入文件。
 * 8-bit input is widened to 16 bits first, the encoder takes 16-bit PCM.
 */
public class AAcHelper {
    private static final String MIME = MediaFormat.MIMETYPE_AUDIO_AAC; // audio/mp4a-latm
    private static final int TIMEOUT_US = 10000;
    /**
     * The position in this table is the frequency index written into each frame header, so the
     * order must not change.
     */
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000,
            24000, 22050, 16000, 12000, 11025, 8000, 7350};

    private MediaCodec mMediaCodec;
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private FileOutputStream mOutputStream;
    private int mSampleRate;
    private int mChannels;
    private int mBits;
    private long mInputBytes = 0; // 已送入的 16 位 PCM 字节数，用来算时间戳

    public synchronized void initMediacodec(String path, int sampleRate, int channels, int bits) {
        mSampleRate = sampleRate;
        mChannels = channels;
        mBits = bits;
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MIME, sampleRate, channels);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 64000 * channels);
            mMediaCodec = MediaCodec.createEncoderByType(MIME);
            mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mMediaCodec.start();
            // Opened after the encoder starts; if this throws, mMediaCodec is nulled so savaAAC
            // and finish do nothing.
            mOutputStream = new FileOutputStream(path);
        } catch (Exception e) {
            e.printStackTrace();
            mMediaCodec = null;
        }
    }

    public synchronized void savaAAC(byte[] data, int size) {
        if (mMediaCodec == null || mOutputStream == null) return;
        if (mBits == 8) {
            data = BitConverter.u8tob16(data);
            size = data.length;
        }
        int offset = 0;
        // 一次可能放不下，分几次送入编码器
        while (offset < size) {
            int index = mMediaCodec.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                ByteBuffer inputBuffer = mMediaCodec.getInputBuffer(index);
                inputBuffer.clear();
                int length = Math.min(size - offset, inputBuffer.remaining());
                inputBuffer.put(data, offset, length);
                // The timestamp is taken before mInputBytes grows, so it marks the start of this
                // chunk.
                mMediaCodec.queueInputBuffer(index, 0, length, getPresentationTimeUs(), 0);
                mInputBytes += length;
                offset += length;
            }
            // A zero-wait drain after every attempt writes finished frames and frees their buffers
            // while input is still being fed.
            drain(false);
        }
    }

    //结束编码，写完剩余的帧并释放
    public synchronized void finish() {
        if (mMediaCodec == null) return;
        try {
            int index = mMediaCodec.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                // An empty buffer carrying the end-of-stream flag makes the encoder emit its last
                // frames, which drain(true) waits for.
                mMediaCodec.queueInputBuffer(index, 0, 0, getPresentationTimeUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                drain(true);
            }
            mMediaCodec.stop();
            mMediaCodec.release();
            mOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMediaCodec = null;
        mOutputStream = null;
    }

    private void drain(boolean endOfStream) {
        int tries = 0;
        while (true) {
            int index = mMediaCodec.dequeueOutputBuffer(mBufferInfo, endOfStream ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // 结束时最多再等约 1 秒
                if (!endOfStream || ++tries > 100) return;
                continue;
            }
            if (index < 0) continue; // 输出格式改变等
            ByteBuffer outputBuffer = mMediaCodec.getOutputBuffer(index);
            // Codec-config buffers are dropped because the per-frame header already carries
            // profile, rate and channels.
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && mBufferInfo.size > 0) {
                // A 371-byte frame makes a 378-byte packet, and 378 is the length stored in the
                // header.
                byte[] frame = new byte[mBufferInfo.size + 7];
                addADTStoPacket(frame, frame.length);
                outputBuffer.position(mBufferInfo.offset);
                outputBuffer.get(frame, 7, mBufferInfo.size);
                try {
                    mOutputStream.write(frame);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mMediaCodec.releaseOutputBuffer(index, false);
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
        }
    }

    private long getPresentationTimeUs() {
        // For 16-bit PCM, bytes per second is rate * channels * 2. At 44100 Hz stereo that is
        // 176400, so 88200 bytes fed give 500000 us.
        return mInputBytes * 1000000L / (mSampleRate * mChannels * 2);
    }

    //ADTS 头：AAC-LC，采样率序号，声道数，帧长（含头）
    private void addADTStoPacket(byte[] packet, int packetLen) {
        int profile = 2; // AAC LC
        int freqIdx = getFreqIndex(mSampleRate);
        int chanCfg = mChannels;
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF9;
        // The top 2 bits hold profile - 1, the next 4 bits the frequency index, and the last bit
        // the high bit of the channel count; 44100 Hz stereo gives 64 + 16 + 0 = 80.
        packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
        // The low 2 bits of the channel count come first, then the top 2 bits of the 13-bit packet
        // length; stereo with 378 bytes gives 128.
        packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        // The last 3 bits of the length are shifted up and the low 5 bits are set: 378 gives 64 +
        // 31 = 95.
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }

    private int getFreqIndex(int sampleRate) {
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) return i;
        }
        return 4; // 44100
    }
}
