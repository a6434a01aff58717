package com.valvolia.stubs;

import com.valvolia.opensdk.media.OpenPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;

import de.sciss.jump3r.lowlevel.LameDecoder;
import de.sciss.jump3r.mp3.GetAudio;
import de.sciss.jump3r.mp3.LameGlobalFlags;

/**
 * Stand-in for the phone's speaker and the FFmpeg codecs, i.e. the native player_lib behind
 * OpenPlayer's n_* methods. WAV (header read) and MP3 (decoded by jump3r's LameDecoder) become
 * 16-bit PCM; a playback thread paced in real time reports time and levels through OpenPlayer's
 * private callbacks, and n_decode_audio writes the whole file as 16-bit PCM to the temp path.
 */
@Implements(OpenPlayer.class)
public class ShadowOpenPlayer {
    // OpenPlayer.PLAY_STOP / PLAY_PAUSE / PLAYING
    private static final int PLAY_STOP = 1;
    private static final int PLAY_PAUSE = 2;
    private static final int PLAYING = 3;

    @RealObject
    private OpenPlayer mReal;

    private final Object mLock = new Object();
    private volatile int mState = PLAY_STOP;
    private volatile Thread mPlayThread;
    private String mTempPath;

    // 已加载的音频（16 位交错），受 mLock 保护
    private short[] mPcm;
    private int mChannels;
    private int mSampleRate;
    private long mPosFrame;

    /** Receives decoded 16-bit interleaved PCM block by block. */
    interface Block {
        void put(short[] pcm, int len, int channels, int rate, double fraction) throws IOException;
    }

    @Implementation
    protected void n_parpare_play(final String source) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final short[][] all = {new short[0]};
                final int[] len = {0};
                final int[] format = new int[2];
                try {
                    decode(source, new Block() {
                        @Override
                        public void put(short[] pcm, int n, int channels, int rate, double fraction) {
                            if (len[0] + n > all[0].length) {
                                short[] bigger = new short[Math.max(len[0] + n, all[0].length * 2)];
                                System.arraycopy(all[0], 0, bigger, 0, len[0]);
                                all[0] = bigger;
                            }
                            System.arraycopy(pcm, 0, all[0], len[0], n);
                            len[0] += n;
                            format[0] = channels;
                            format[1] = rate;
                        }
                    });
                } catch (Exception e) {
                    ReflectionHelpers.callInstanceMethod(mReal, "onCallError",
                            ClassParameter.from(int.class, 1001),
                            ClassParameter.from(String.class, "can not open " + source + ": " + e.getMessage()));
                    return;
                }
                short[] pcm = new short[len[0]];
                System.arraycopy(all[0], 0, pcm, 0, len[0]);
                synchronized (mLock) {
                    mPcm = pcm;
                    mChannels = format[0];
                    mSampleRate = format[1];
                    mPosFrame = 0;
                }
                ReflectionHelpers.callInstanceMethod(mReal, "onCallParpared");
            }
        }, "player_lib-prepare");
        t.setDaemon(true);
        t.start();
    }

    @Implementation
    protected void n_start_play() {
        synchronized (mLock) {
            if (mPcm == null || mState != PLAY_STOP) return;
            mState = PLAYING;
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    play();
                }
            }, "player_lib-play");
            t.setDaemon(true);
            mPlayThread = t;
            t.start();
        }
    }

    @Implementation
    protected void n_stop_play() {
        Thread t;
        synchronized (mLock) {
            t = mPlayThread;
            mPlayThread = null;
            mState = PLAY_STOP;
            mPosFrame = 0;
            mLock.notifyAll();
        }
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ReflectionHelpers.callInstanceMethod(mReal, "onCallNext");
    }

    @Implementation
    protected void n_release() {
        synchronized (mLock) {
            mPlayThread = null;
            mState = PLAY_STOP;
            mPcm = null;
            mPosFrame = 0;
            mLock.notifyAll();
        }
    }

    @Implementation
    protected void n_pause_play() {
        synchronized (mLock) {
            if (mState == PLAYING) mState = PLAY_PAUSE;
        }
    }

    @Implementation
    protected void n_resume_play() {
        synchronized (mLock) {
            if (mState == PLAY_PAUSE) mState = PLAYING;
            mLock.notifyAll();
        }
    }

    /** Every caller passes the fraction 0..1 of the length. */
    @Implementation
    protected void n_seek_play(double seconds) {
        synchronized (mLock) {
            if (mPcm == null) return;
            long frames = mPcm.length / mChannels;
            mPosFrame = Math.max(0, Math.min(frames, (long) (seconds * frames)));
        }
    }

    @Implementation
    protected int n_get_play_states() {
        return mState;
    }

    /** Length in ms. */
    @Implementation
    protected int n_duration() {
        synchronized (mLock) {
            if (mPcm == null) return 0;
            return (int) ((long) mPcm.length / mChannels * 1000 / mSampleRate);
        }
    }

    @Implementation
    protected void n_decode_audio(final String path) {
        final String temp = mTempPath;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try (final OutputStream out = new BufferedOutputStream(new FileOutputStream(temp))) {
                    decode(path, new Block() {
                        @Override
                        public void put(short[] pcm, int n, int channels, int rate, double fraction) throws IOException {
                            byte[] bytes = new byte[n * 2];
                            for (int i = 0; i < n; i++) {
                                bytes[i * 2] = (byte) pcm[i];
                                bytes[i * 2 + 1] = (byte) (pcm[i] >> 8);
                            }
                            out.write(bytes);
                            ReflectionHelpers.callInstanceMethod(mReal, "onDecodePosition",
                                    ClassParameter.from(double.class, fraction));
                        }
                    });
                } catch (Exception e) {
                    ReflectionHelpers.callInstanceMethod(mReal, "onCallError",
                            ClassParameter.from(int.class, 1002),
                            ClassParameter.from(String.class, "decode failed " + path + ": " + e.getMessage()));
                    return;
                }
                ReflectionHelpers.callInstanceMethod(mReal, "onPCMdown");
            }
        }, "player_lib-decode");
        t.setDaemon(true);
        t.start();
    }

    /** Nothing is held between decodes. */
    @Implementation
    protected void n_release_decode() {
    }

    @Implementation
    protected void n_set_sava_dir(String tempPath) {
        mTempPath = tempPath;
    }

    private void play() {
        Thread self = Thread.currentThread();
        short[] pcm;
        int channels;
        int rate;
        synchronized (mLock) {
            pcm = mPcm;
            channels = mChannels;
            rate = mSampleRate;
        }
        if (pcm == null) return;
        long total = pcm.length / channels;
        int totalMs = (int) (total * 1000 / rate);
        int blockFrames = Math.max(1, rate / 10);
        ReflectionHelpers.callInstanceMethod(mReal, "onCallLoad", ClassParameter.from(boolean.class, true));
        long next = System.nanoTime();
        while (true) {
            long pos;
            synchronized (mLock) {
                while (mState == PLAY_PAUSE && mPlayThread == self) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                    next = System.nanoTime();
                }
                if (mPlayThread != self) return;
                pos = mPosFrame;
                if (pos >= total) {
                    // 播放完：回到停止状态
                    mPlayThread = null;
                    mState = PLAY_STOP;
                    mPosFrame = 0;
                    break;
                }
            }
            int n = (int) Math.min(blockFrames, total - pos);
            byte[] bytes = new byte[n * channels * 2];
            for (int i = 0; i < n * channels; i++) {
                short s = pcm[(int) (pos * channels) + i];
                bytes[i * 2] = (byte) s;
                bytes[i * 2 + 1] = (byte) (s >> 8);
            }
            ReflectionHelpers.callInstanceMethod(mReal, "onAudioData",
                    ClassParameter.from(byte[].class, bytes),
                    ClassParameter.from(int.class, channels),
                    ClassParameter.from(int.class, rate));
            // 按实时节拍等这一块播完
            next += n * 1000000000L / rate;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1000000, (int) (wait % 1000000));
                } catch (InterruptedException e) {
                    return;
                }
            }
            long now;
            synchronized (mLock) {
                if (mPlayThread != self) return;
                // 期间有 seek 就从 seek 的位置继续
                if (mPosFrame == pos) mPosFrame = pos + n;
                now = mPosFrame;
            }
            ReflectionHelpers.callInstanceMethod(mReal, "OnCallTimeInfo",
                    ClassParameter.from(int.class, (int) (now * 1000 / rate)),
                    ClassParameter.from(int.class, totalMs));
        }
        ReflectionHelpers.callInstanceMethod(mReal, "onCallComplete");
    }

    /** WAV by its header, anything else as MP3 through jump3r. */
    static void decode(String path, Block out) throws IOException {
        if (WavReader.isWav(path)) {
            WavReader wav = WavReader.read(path);
            int frames = wav.frames();
            int step = Math.max(1, wav.mSampleRate);
            short[] pcm = new short[step * wav.mChannels];
            for (int start = 0; start < frames; start += step) {
                int end = Math.min(frames, start + step);
                int n = 0;
                for (int f = start; f < end; f++) {
                    for (int c = 0; c < wav.mChannels; c++) {
                        pcm[n++] = (short) (wav.sample(f, c) >> 16);
                    }
                }
                out.put(pcm, n, wav.mChannels, wav.mSampleRate, (double) end / frames);
            }
            return;
        }
        LameDecoder decoder = new LameDecoder(path);
        // LameDecoder.decode() gives neither the sample count nor the second channel, so its
        // GetAudio is driven directly (get_audio16 returns samples per channel, 0 at the end).
        GetAudio audio = (GetAudio) field(decoder, "gaud");
        LameGlobalFlags flags = (LameGlobalFlags) field(decoder, "gfp");
        short[][] buffer = (short[][]) field(decoder, "buffer");
        try {
            int channels = flags.num_channels;
            int rate = flags.in_samplerate;
            long expected = flags.num_samples;
            long done = 0;
            int n;
            short[] pcm = new short[buffer[0].length * channels];
            while ((n = audio.get_audio16(flags, buffer)) > 0) {
                for (int i = 0; i < n; i++) {
                    for (int c = 0; c < channels; c++) {
                        pcm[i * channels + c] = buffer[c][i];
                    }
                }
                done += n;
                double fraction = expected > 0 ? Math.min(1.0, (double) done / expected) : 0;
                out.put(pcm, n * channels, channels, rate, fraction);
            }
        } finally {
            audio.close_infile();
            decoder.close();
        }
    }

    private static Object field(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
