package com.valvolia.stubs;

import com.valvolia.opensdk.media.OpenRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the phone's microphone, i.e. the native recorder_lib behind OpenRecorder's n_* methods.
 * The microphone is the WAV file named by the system property valvolia.mic (silence when unset,
 * unreadable or past its end), converted to the requested channels and bit depth (its rate is kept).
 * It is read from its start at each n_startrecord; while capture is paused it does not advance.
 * A capture thread delivers ~20 ms chunks in real time and calls OpenRecorder's private callbacks
 * on that thread, as the native library does.
 */
@Implements(OpenRecorder.class)
public class ShadowOpenRecorder {
    public static final String MIC_PROPERTY = "valvolia.mic";

    @RealObject
    private OpenRecorder mReal;

    private final Object mLock = new Object();
    private final Object mSaveLock = new Object();
    private volatile Thread mThread;
    private volatile boolean mPaused;
    private volatile double mGain = 1;
    private volatile double mRsRate = 1;
    private volatile int mJzRate = 0;

    private String mPath;
    private int mSampleRate;
    private int mChannels;
    private int mBits;

    // 保存计数，受 mSaveLock 保护
    private boolean mSaving;
    private boolean mSavePaused;
    private long mSavedFrames;
    private long mSavedBytes;

    /** 0 stopped, 1 recording, 2 paused. */
    @Implementation
    protected int n_get_record_states() {
        if (mThread == null) return 0;
        return mPaused ? 2 : 1;
    }

    @Implementation
    protected void n_startrecord(String path, int sample_rate, int Channel, int format) {
        stopThread();
        mPath = path;
        mSampleRate = sample_rate;
        mChannels = Channel;
        mBits = format;
        mPaused = false;
        final WavReader mic = openMic();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                capture(mic);
            }
        }, "recorder_lib-capture");
        t.setDaemon(true);
        mThread = t;
        t.start();
        call("onCallRecordStart");
    }

    @Implementation
    protected void n_stop_record() {
        if (stopThread()) {
            call("onCallRecordStop");
        }
    }

    @Implementation
    protected void n_pause_record() {
        if (mThread == null) return;
        mPaused = true;
        call("onCallRecordPause");
    }

    @Implementation
    protected void n_resume_record() {
        if (mThread == null) return;
        synchronized (mLock) {
            mPaused = false;
            mLock.notifyAll();
        }
        call("onCallRecordStart");
    }

    /** Voice enhancement level 0..3: factor 1 + level / 4. */
    @Implementation
    protected void n_set_rs_switch(double rs_switch) {
        mRsRate = 1 + rs_switch / 4;
    }

    @Implementation
    protected void n_set_gain_rate(double gain_rate) {
        mGain = gain_rate;
    }

    /** Noise gate in dBFS (e.g. -30); 0 is off. */
    @Implementation
    protected void n_set_jz_rate(int jz_rate) {
        mJzRate = jz_rate;
    }

    @Implementation
    protected void n_start_record_sava() {
        synchronized (mSaveLock) {
            mSaving = true;
            mSavePaused = false;
            mSavedFrames = 0;
            mSavedBytes = 0;
        }
    }

    @Implementation
    protected void n_stop_record_sava() {
        long ms;
        int bytes;
        synchronized (mSaveLock) {
            if (!mSaving) return;
            mSaving = false;
            ms = mSavedFrames * 1000 / mSampleRate;
            bytes = (int) mSavedBytes;
        }
        ReflectionHelpers.callInstanceMethod(mReal, "onCallRecordResult",
                ClassParameter.from(String.class, mPath),
                ClassParameter.from(int.class, mSampleRate),
                ClassParameter.from(int.class, mChannels),
                ClassParameter.from(int.class, mBits),
                ClassParameter.from(long.class, ms),
                ClassParameter.from(int.class, bytes));
    }

    @Implementation
    protected void n_pause_record_sava() {
        synchronized (mSaveLock) {
            mSavePaused = true;
        }
    }

    @Implementation
    protected void n_resume_record_sava() {
        synchronized (mSaveLock) {
            mSavePaused = false;
        }
    }

    private static WavReader openMic() {
        String path = System.getProperty(MIC_PROPERTY);
        if (path == null || path.isEmpty()) return null;
        try {
            return WavReader.read(path);
        } catch (Exception e) {
            System.err.println("microphone stand-in: cannot read " + path + ": " + e);
            return null;
        }
    }

    /** Ends the capture thread; false when none was running. */
    private boolean stopThread() {
        Thread t;
        synchronized (mLock) {
            t = mThread;
            mThread = null;
            mPaused = false;
            mLock.notifyAll();
        }
        if (t == null) return false;
        if (t != Thread.currentThread()) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    private void capture(WavReader mic) {
        Thread self = Thread.currentThread();
        int rate = mSampleRate;
        int channels = mChannels;
        int bits = mBits;
        int chunkFrames = Math.max(1, rate / 50);
        long chunkNanos = chunkFrames * 1000000000L / rate;
        int micFrame = 0;
        long next = System.nanoTime();
        while (mThread == self) {
            if (mPaused) {
                synchronized (mLock) {
                    while (mPaused && mThread == self) {
                        try {
                            mLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
                next = System.nanoTime();
                continue;
            }
            // 实时节拍：一块 20 ms 录满后才交出去
            next += chunkNanos;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1000000, (int) (wait % 1000000));
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (mThread != self) return;

            long[] samples = new long[chunkFrames * channels];
            for (int f = 0; f < chunkFrames; f++, micFrame++) {
                for (int c = 0; c < channels; c++) {
                    samples[f * channels + c] = micSample(mic, micFrame, c, channels);
                }
            }
            byte[] chunk = process(samples, bits);
            int len = chunk.length;
            ReflectionHelpers.callInstanceMethod(mReal, "onRecordPlay",
                    ClassParameter.from(byte[].class, chunk.clone()),
                    ClassParameter.from(int.class, len));
            long savedMs = -1;
            // 写文件和计数一起做，n_stop_record_sava 等这一块写完
            synchronized (mSaveLock) {
                ReflectionHelpers.callInstanceMethod(mReal, "onRecordData",
                        ClassParameter.from(byte[].class, chunk),
                        ClassParameter.from(int.class, len));
                if (mSaving && !mSavePaused) {
                    mSavedFrames += chunkFrames;
                    mSavedBytes += len;
                    savedMs = mSavedFrames * 1000 / rate;
                }
            }
            if (savedMs >= 0) {
                ReflectionHelpers.callInstanceMethod(mReal, "onCallRecordTime", ClassParameter.from(long.class, savedMs));
                ReflectionHelpers.callInstanceMethod(mReal, "onTimeSpace", ClassParameter.from(long.class, savedMs));
            }
        }
    }

    /** One microphone sample in the 32-bit range, for the requested channel layout. */
    private static long micSample(WavReader mic, int frame, int channel, int channels) {
        if (mic == null || frame >= mic.frames()) return 0;
        if (channels == 1 && mic.mChannels > 1) {
            long sum = 0;
            for (int c = 0; c < mic.mChannels; c++) sum += mic.sample(frame, c);
            return sum / mic.mChannels;
        }
        return mic.sample(frame, Math.min(channel, mic.mChannels - 1));
    }

    /** Gain and voice enhancement, noise gate, clipping, then packing to the bit depth. */
    private byte[] process(long[] samples, int bits) {
        double factor = mGain * mRsRate;
        double sumSq = 0;
        double[] scaled = new double[samples.length];
        for (int i = 0; i < samples.length; i++) {
            scaled[i] = samples[i] * factor;
            double v = scaled[i] / 2147483648.0;
            sumSq += v * v;
        }
        int gate = mJzRate;
        if (gate != 0 && samples.length > 0) {
            double rms = Math.sqrt(sumSq / samples.length);
            double db = rms > 0 ? 20 * Math.log10(rms) : Double.NEGATIVE_INFINITY;
            if (db < gate) scaled = new double[samples.length];
        }
        int bytes = bits / 8;
        byte[] out = new byte[samples.length * bytes];
        for (int i = 0; i < samples.length; i++) {
            long v = Math.round(scaled[i]);
            if (v > Integer.MAX_VALUE) v = Integer.MAX_VALUE;
            if (v < Integer.MIN_VALUE) v = Integer.MIN_VALUE;
            int s = (int) v;
            int o = i * bytes;
            switch (bytes) {
                case 1:
                    out[o] = (byte) ((s >> 24) + 128);
                    break;
                case 2:
                    out[o] = (byte) (s >> 16);
                    out[o + 1] = (byte) (s >> 24);
                    break;
                case 3:
                    out[o] = (byte) (s >> 8);
                    out[o + 1] = (byte) (s >> 16);
                    out[o + 2] = (byte) (s >> 24);
                    break;
                default:
                    out[o] = (byte) s;
                    out[o + 1] = (byte) (s >> 8);
                    out[o + 2] = (byte) (s >> 16);
                    out[o + 3] = (byte) (s >> 24);
                    break;
            }
        }
        return out;
    }

    private void call(String name) {
        ReflectionHelpers.callInstanceMethod(mReal, name);
    }
}
