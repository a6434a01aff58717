/*
 * Wraps a native recorder library with Java controls for capture, live playback through an
 * AudioTrack, level metering and saving to file through one of four helpers. initRecord sets the
 * sample width (Format) and channel count (Channll) that later chunk handling depends on.
 * startRecordSave picks the helper by fileType and stopRecordSave closes it. Each chunk passed to
 * onRecordData goes to the listener, is split into left and right by sample width, and goes on to
 * saveFile. onRecordPlay converts a chunk to 16-bit, meters it and writes audio or silence to the
 * track. The channel config from mRecordSetting chooses left (10003), right (10004) or one-channel
 * (10005) handling on every path.
 */
package com.valvolia.opensdk.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.valvolia.opensdk.base.SDKBaseApplication;
import com.valvolia.opensdk.bean.FileBean;
import com.valvolia.opensdk.filehelper.AAcHelper;
import com.valvolia.opensdk.filehelper.Mp3Helper;
import com.valvolia.opensdk.filehelper.PcmHelper;
import com.valvolia.opensdk.filehelper.WavHelper;
import com.valvolia.opensdk.listner.ValvoliaRecorderStatusListener;
import com.valvolia.opensdk.utils.BitConverter;
import com.valvolia.opensdk.utils.LogAAR;
import com.valvolia.opensdk.utils.RecordSetting;
import com.valvolia.opensdk.utils.ToolUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 录音对外的操作
 */
public class OpenRecorder {
    /**
     * Only the helper matching fileType is created by startRecordSave, and stopRecordSave releases
     * it and sets it back to null.
     */
    private WavHelper mWavHelper = null;
    private AAcHelper mAAcHelper = null;
    private Mp3Helper mp3Helper = null;
    private PcmHelper mPcmHelper = null;
    /**
     * Selects the saveFile branch: 1001 PcmHelper, 1002 WavHelper, 1003 AAcHelper, 1004 Mp3Helper;
     * with the initial 0 no branch matches and nothing is written.
     */
    private int fileType = 0;
    /**
     * -1 means no MP3 encoder is open; saveFile skips MP3 writes while it holds -1, and
     * stopRecordSave puts it back to -1.
     */
    private long mp3Handle = -1;
    /**
     * Allocated on the first MP3 write, sized from that first chunk, and then reused for later
     * writes and for the final flush.
     */
    private byte[] mMp3Buff;
    private ValvoliaRecorderStatusListener mValvoliaRecorderStatusListener;
    private String filePath;
    /**
     * isSavaFile and isSavaFilePause together gate saveFile: bytes are written only while the
     * first is true and the second false.
     */
    private boolean isSavaFile = false;
    private boolean isSavaFilePause = false;
    private boolean isPalywhenRecord = false; //是否边录边放
    private AudioTrack mAudioTrack;
    /**
     * 1024 samples of silence, written to the track in place of captured audio when live playback
     * is off.
     */
    short[] zero = new short[1024];
    /**
     * Sample width in bits of captured chunks; 8, 16, 24 and 32 are handled, and the default is
     * 16.
     */
    private int Format = 16;
    /**
     * Captured channel count, 2 by default, set from the channels argument in initRecord.
     */
    private int Channll = 2;
    /**
     * Milliseconds timestamp taken by startRecordSave and reported as the file date in
     * onCallRecordResult.
     */
    private long creatTime = 0;
    /**
     * Read through getChannelConfig on each call, so a config change shows up on the next chunk.
     */
    private RecordSetting mRecordSetting = new RecordSetting();

    public void setValvoliaRecorderStatusListener(ValvoliaRecorderStatusListener mValvoliaRecorderStatusListener) {
        this.mValvoliaRecorderStatusListener = mValvoliaRecorderStatusListener;
    }

    /**
     * Each of these wrappers forwards to the listener only when one is set, so a null listener
     * just drops the event.
     */
    private void onCallRecordStart() {
        if (mValvoliaRecorderStatusListener != null) mValvoliaRecorderStatusListener.onRecordStart();
    }

    private void onCallRecordPause() {
        if (mValvoliaRecorderStatusListener != null) mValvoliaRecorderStatusListener.onRecordPause();
    }

    private void onCallRecordStop() {
        if (mValvoliaRecorderStatusListener != null) mValvoliaRecorderStatusListener.onRecordStop();
    }

    private void onCallRecordError(int code, String error_msg) {
        if (mValvoliaRecorderStatusListener != null)
            mValvoliaRecorderStatusListener.onRecordError(code, error_msg);
    }

    private void onCallRecordValumeDB(int h_l_r_flag, int db, int db_l, int db_r) {
        if (mValvoliaRecorderStatusListener != null)
            mValvoliaRecorderStatusListener.onRecordValumeDB(h_l_r_flag, db, db_l, db_r);
    }

    private void onCallRecordTime(long recordtime) {
        if (mValvoliaRecorderStatusListener != null)
            mValvoliaRecorderStatusListener.onRecordTimeShow(recordtime);
    }

    /**
     * The path written into the bean is the filePath field set by startRecordSave.
     */
    private void onCallRecordResult(String path, int sample_rate, int channels, int format, long time, int file_size) {
        FileBean mFileBean = new FileBean();
        mFileBean.setFilePath(filePath);
        mFileBean.setSamplingRate(sample_rate);
        // The single-channel configs report one channel whatever channels value is passed,
        // matching the mono file that startRecordSave opens for them.
        mFileBean.setChanell((mRecordSetting.getChannelConfig() == 10003
                || mRecordSetting.getChannelConfig() == 10004
                || mRecordSetting.getChannelConfig() == 10005) ? 1 : channels);
        mFileBean.setFormat(format);
        mFileBean.setFileDate(creatTime);
        mFileBean.setFileTime(time);
        mFileBean.setFileSize(file_size);
        if (mValvoliaRecorderStatusListener != null)
            mValvoliaRecorderStatusListener.onRecordResult(mFileBean);
    }

    private void onTimeSpace(long timeMills) {
        if (mValvoliaRecorderStatusListener != null) mValvoliaRecorderStatusListener.onTimeSpace(timeMills);
    }

    /**
     * The size argument is not read; all lengths come from data.length after conversion.
     */
    private void onRecordPlay(byte[] data, int size) {
        byte[] channel_l;
        byte[] channel_r;
        // For 16-bit input no conversion runs; the other widths go through the BitConverter
        // routine chosen by Format, and the split below works in 2-byte units.
        if (Format == 32) {
            data = BitConverter.b32tob16(data);
        } else if (Format == 24) {
            data = BitConverter.b24tob16(data);
        } else if (Format == 8) {
            data = BitConverter.u8tob16(data);
        }
        // For 8 bytes L0 R0 L1 R1, i runs 0..3: i=0 copies bytes 0-1 to channel_l[0], i=1 bytes
        // 2-3 to channel_r[0], i=2 bytes 4-5 to channel_l[2], i=3 bytes 6-7 to channel_r[2].
        channel_l = new byte[data.length / 2];
        channel_r = new byte[data.length / 2];
        // Only whole left-right frames are split, so an odd-length mono chunk stays in bounds.
        for (int i = 0; i < data.length / 4 * 2; i++) {
            if (i % 2 == 0) {
                System.arraycopy(data, i * 2, channel_l, i, 2);
            } else {
                System.arraycopy(data, i * 2, channel_r, i - 1, 2);
            }
        }
        // Each channel and the whole chunk are metered separately, and getDB's result is truncated
        // to int.
        short[] buffer_l = BitConverter.toShorts(channel_l);
        short[] buffer_r = BitConverter.toShorts(channel_r);
        short[] buffer_all = BitConverter.toShorts(data);
        int db_l = (int) ToolUtils.getDB(buffer_l, buffer_l.length);
        int db_r = (int) ToolUtils.getDB(buffer_r, buffer_r.length);
        int db_all = (int) ToolUtils.getDB(buffer_all, buffer_all.length);
        int h_flag, db;
        // For the left-only and right-only configs of a stereo capture, only that channel is played
        // and metered, and the flag reports one channel. Otherwise the flag carries Channll.
        if (mRecordSetting.getChannelConfig() == 10003 && Channll == 2) {
            db = db_l;
            h_flag = 1;
            playAudio(channel_l);
        } else if (mRecordSetting.getChannelConfig() == 10004 && Channll == 2) {
            db = db_r;
            h_flag = 1;
            playAudio(channel_r);
        } else {
            h_flag = Channll;
            db = db_all;
            playAudio(data);
        }
        // The listener always gets both per-channel levels, even when db and h_flag describe just
        // one channel.
        if (mValvoliaRecorderStatusListener != null) {
            mValvoliaRecorderStatusListener.onRecordValumeDB(h_flag, db, db_l, db_r);
        }
    }

    /**
     * Nothing is written before initRecord creates the track or after stopRecord releases it. With
     * playback off, the same 1024 silent samples go out whatever the chunk size.
     */
    private void playAudio(byte[] play_data) {
        if (mAudioTrack != null) {
            if (isPalywhenRecord) {
                mAudioTrack.write(play_data, 0, play_data.length);
            } else {
                mAudioTrack.write(zero, 0, zero.length);
            }
        }
    }

    /**
     * The listener receives the chunk unsplit, before any channel handling, and size is passed on
     * unchanged.
     */
    private void onRecordData(byte[] data, int size) {
        if (mValvoliaRecorderStatusListener != null) {
            mValvoliaRecorderStatusListener.onRecordOutData(data, size);
        }
        byte[] channel_l, channel_r;
        channel_l = new byte[data.length / 2];
        channel_r = new byte[data.length / 2];
        // Only whole left-right frames are split, so an odd-length mono chunk stays in bounds.
        if (Format == 32) {
            // 4-byte samples in 8-byte frames: i=0 goes to channel_l[0], i=4 to channel_r[0], i=8
            // to channel_l[4], i=12 to channel_r[4]. For a Format outside the four handled widths
            // both arrays stay all zero.
            for (int i = 0; i < data.length / 8 * 8; i = i + 4) {
                if (i % 8 == 0) {
                    System.arraycopy(data, i, channel_l, i / 2, 4);
                } else {
                    System.arraycopy(data, i, channel_r, (i - 4) / 2, 4);
                }
            }
        } else if (Format == 24) {
            // 3-byte samples in 6-byte frames: i=0 goes to channel_l[0], i=3 to channel_r[0], i=6
            // to channel_l[3], i=9 to channel_r[3].
            for (int i = 0; i < data.length / 6 * 6; i = i + 3) {
                if (i % 6 == 0) {
                    System.arraycopy(data, i, channel_l, i / 2, 3);
                } else {
                    System.arraycopy(data, i, channel_r, (i - 3) / 2, 3);
                }
            }
        } else if (Format == 16) {
            // 2-byte samples: integer division maps i=2 to (2-1)/2=0 and i=6 to 5/2=2, so right
            // samples land at channel_r[0] and channel_r[2] next to the left ones.
            for (int i = 0; i < data.length / 4 * 4; i = i + 2) {
                if (i % 4 == 0) {
                    System.arraycopy(data, i, channel_l, i / 2, 2);
                } else {
                    System.arraycopy(data, i, channel_r, (i - 1) / 2, 2);
                }
            }
        } else if (Format == 8) {
            // 1-byte samples alternate: i=0 goes to channel_l[0], i=1 to channel_r[0], i=2 to
            // channel_l[1].
            for (int i = 0; i < data.length / 2 * 2; i++) {
                if (i % 2 == 0) {
                    System.arraycopy(data, i, channel_l, i / 2, 1);
                } else {
                    System.arraycopy(data, i, channel_r, (i - 1) / 2, 1);
                }
            }
        }
        // Channll is the captured channel count: a mono capture is saved as it is, and a stereo
        // capture under the left-only or right-only config saves only that channel.
        if (mRecordSetting.getChannelConfig() == 10003) {
            if (Channll == 1) {
                saveFile(data, data.length);
            } else {
                saveFile(channel_l, channel_l.length);
            }
        } else if (mRecordSetting.getChannelConfig() == 10004) {
            if (Channll == 1) {
                saveFile(data, data.length);
            } else {
                saveFile(channel_r, channel_r.length);
            }
        } else {
            // Every other config, 10005 included, saves the chunk as received.
            saveFile(data, data.length);
        }
    }

    /**
     * A null helper is skipped. This covers an AAC or MP3 save that startRecordSave refused for a
     * 24- or 32-bit format.
     */
    private void saveFile(byte[] data, int size) {
        if (isSavaFile && !isSavaFilePause) {
            if (fileType == 1001) {
                if (mPcmHelper != null) {
                    mPcmHelper.savePCM(data, size);
                }
            } else if (fileType == 1002) {
                if (mWavHelper != null) {
                    mWavHelper.saveWav(data, size);
                }
            } else if (fileType == 1003) {
                if (mAAcHelper != null) {
                    mAAcHelper.savaAAC(data, size);
                }
            } else if (fileType == 1004) {
                if (mp3Helper != null && mp3Handle != -1) {
                    if (mMp3Buff == null) {
                        // Sized once from the first chunk: a 4096-byte chunk gives 7200 + 5120 =
                        // 12320 bytes.
                        mMp3Buff = new byte[(int) (7200 + (size * 1.25))];
                    }
                    mp3Helper.savaMp3(mp3Handle, data, size, mMp3Buff, mMp3Buff.length);
                }
            }
        }
    }

    static {
        //设置加载 .so
        System.loadLibrary("recorder_lib");
    }

    /**
     * @param path        录音输入源
     * @param sample_rate 采样率
     * @param channels    声道（2是双声道，1是单声道）
     * @param format      采样位数（ 16位，24位，32位）
     */
    //初始化录音
    public void initRecord(final String path, int sample_rate, int channels, int format) {
        // Format and Channll are set before the native start, so chunk handling already uses the
        // new width and channel count.
        Format = format;
        Channll = channels;
        // Any running native capture is stopped and its playback track released, and the code
        // waits 200 ms before starting a new one.
        n_stop_record();
        if (mAudioTrack != null) {
            mAudioTrack.release();
            mAudioTrack = null;
        }
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Capture starts before the playback track is built.
        n_startrecord(path, sample_rate, channels, format);
        int att_channel;
        // Configs 10003..10005 produce one channel, so playback is opened mono; Channll keeps the
        // captured channel count, from which onRecordData and onRecordPlay split that channel.
        if (mRecordSetting.getChannelConfig() == 10003
                || mRecordSetting.getChannelConfig() == 10004
                || mRecordSetting.getChannelConfig() == 10005) {
            att_channel = AudioFormat.CHANNEL_OUT_MONO;
            Channll = channels;
        } else if (channels == 2) {
            att_channel = AudioFormat.CHANNEL_OUT_STEREO;
            Channll = 2;
        } else {
            att_channel = AudioFormat.CHANNEL_OUT_MONO;
            Channll = 1;
        }
        // The track is always 16-bit, matching what onRecordPlay produces after conversion, and it
        // uses the minimum buffer for the rate and channel mask.
        int min = AudioTrack.getMinBufferSize(sample_rate, att_channel, AudioFormat.ENCODING_PCM_16BIT);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sample_rate, att_channel, AudioFormat.ENCODING_PCM_16BIT, min, AudioTrack.MODE_STREAM);
        // The track is started right away, so writes from playAudio play at once.
        mAudioTrack.play();
    }

    //暂停录音
    public void pauseRecord() {
        // Only the native capture pauses; the save flags are untouched, and pauseRecordSava
        // handles the file separately.
        n_pause_record();
    }

    //恢复录音
    public void resumeRecord() {
        n_resume_record();
    }

    //停止录音
    public void stopRecord() {
        // Any open file is closed first through stopRecordSave, which returns at once when no save
        // is running. Then capture stops and the track is stopped, released and cleared.
        stopRecordSave();
        n_stop_record();
        if (mAudioTrack != null) {
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    /**
     * 设置录音是否录边放
     * @param is_play_record true  录边放
     *                      false 不录边放
     */
    public void setRecordPlay(boolean is_play_record) {
        // Read by playAudio on every chunk, so the switch takes effect on the next chunk.
        isPalywhenRecord = is_play_record;
    }

    //设置RS增益
    public void setRS_Gain(float rs_rate) {
        LogAAR.d("rs_rate=" + rs_rate);
        // The float gain is widened to double for the native call.
        n_set_rs_switch(rs_rate);
    }

    //设置JZ值
    public void setJZ_Rate(int jz_rate) {
        LogAAR.d("jz_rate=" + jz_rate);
        n_set_jz_rate(jz_rate);
    }

    //设置录音增益
    public void setGain_Rate(double gain_rate) {
        LogAAR.d("gain_rate=" + gain_rate);
        // The value is logged and then passed to the native layer unchanged.
        n_set_gain_rate(gain_rate);
    }

    //开始写录音文件
    public void startRecordSave(final String path, String file, int sample_rate, int channels, int format, int which_type) {
        // The single-channel configs force channels to 1, so the WAV header or encoder is opened
        // for the one channel that onRecordData saves.
        if (mRecordSetting.getChannelConfig() == 10003
                || mRecordSetting.getChannelConfig() == 10004
                || mRecordSetting.getChannelConfig() == 10005) {
            channels = 1;
        }
        creatTime = System.currentTimeMillis();
        // Saving is flagged on before a helper exists; until one is built, saveFile's null checks
        // skip writes.
        isSavaFile = true;
        isSavaFilePause = false;
        filePath = path;
        n_start_record_sava();
        LogAAR.d("path : " + path + " " + "---- sample_rate= " + sample_rate + ",channels= " + channels + ",format= " + format);
        // fileType is set before the branch, so after an early return saveFile still takes this
        // branch but finds a null helper.
        fileType = which_type;
        if (mValvoliaRecorderStatusListener != null) mValvoliaRecorderStatusListener.onRecordStartSave();
        //选择保存方式
        if (fileType == 1001) {
            mPcmHelper = new PcmHelper();
            mPcmHelper.initPCM(path);
        } else if (fileType == 1002) {
            mWavHelper = new WavHelper();
            mWavHelper.initWavaFile(path, sample_rate, channels, format);
        } else if (fileType == 1003) {
            // For 24- or 32-bit input an error with code 1010 is reported and no helper is built,
            // while isSavaFile stays true.
            if (format == 24 || format == 32) {
                if (mValvoliaRecorderStatusListener != null)
                    mValvoliaRecorderStatusListener.onRecordError(1010, "the format is not supported yet");
                return;
            }
            mAAcHelper = new AAcHelper();
            mAAcHelper.initMediacodec(path, sample_rate, channels, format);
        } else if (fileType == 1004) {
            if (format == 24 || format == 32) {
                if (mValvoliaRecorderStatusListener != null)
                    mValvoliaRecorderStatusListener.onRecordError(1010, "the format is not supported yet");
                return;
            }
            mp3Helper = new Mp3Helper();
            // Raw PCM bit rate in kbit/s, truncated: 44100 Hz, 2 channels and 16 bits give 1411200
            // / 8000 = 176.
            int bit_rate = sample_rate * channels * format / 8000;
            int mode = 0;
            if (channels == 1) {
                mode = 3;
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // Metadata handed to the encoder: the file name argument, device model, app name, the
            // current local time and a descriptive string.
            String[] extra = {file, ToolUtils.getMobileModel(), ToolUtils.getAppName(SDKBaseApplication.getContext()), dateFormat.format(new Date()), "A mp3 file create by " + ToolUtils.getAppName(SDKBaseApplication.getContext())};
            // saveFile writes MP3 data only while this handle is not -1.
            mp3Handle = mp3Helper.initMp3Codec(path, sample_rate, channels, bit_rate, mode, 0, 4, extra);
        }
    }

    //停止写录音文件
    public void stopRecordSave() {
        // A repeated call, or a call with no save running, does nothing.
        if (!isSavaFile) return;
        // The flag is cleared before any helper is released, so saveFile stops writing first.
        isSavaFile = false;
        n_stop_record_sava();
        if (fileType == 1001) {
            if (mPcmHelper != null) {
                mPcmHelper.realesePCM();
                mPcmHelper = null;
            }
        } else if (fileType == 1002) {
            if (mWavHelper != null) {
                mWavHelper.finish();
                mWavHelper = null;
            }
        } else if (fileType == 1003) {
            if (mAAcHelper != null) {
                mAAcHelper.finish();
                mAAcHelper = null;
            }
        } else if (fileType == 1004) {
            if (mp3Helper != null) {
                // If no chunk allocated the output buffer yet, the final flush gets its own 7200
                // bytes, so the MP3 encoder is always released.
                byte[] buff = mMp3Buff != null ? mMp3Buff : new byte[7200];
                // The final encoder flush writes into the shared buffer, and the handle is then
                // reset so no later write reaches the released encoder.
                mp3Helper.releaseMp3Codec(mp3Handle, buff, buff.length);
                mp3Handle = -1;
                mp3Helper = null;
            }
        }
    }

    //暂停写录音文件
    public void pauseRecordSava() {
        // Pausing only applies while a save is running; the pause flag makes saveFile drop chunks
        // without closing the helper.
        if (!isSavaFile) return;
        isSavaFilePause = true;
        n_pause_record_sava();
        if (mValvoliaRecorderStatusListener != null) mValvoliaRecorderStatusListener.onRecordPauseSave();
    }

    //恢复写录音文件
    public void resumeRecordSava() {
        // Sets isSavaFile without checking that a save was started. After stopRecordSave the
        // helpers are null, so saveFile still writes nothing.
        isSavaFile = true;
        isSavaFilePause = false;
        n_resume_record_sava();
        // Resuming reports the same onRecordStartSave event as startRecordSave.
        if (mValvoliaRecorderStatusListener != null) mValvoliaRecorderStatusListener.onRecordStartSave();
    }

    //获取当前录音的状态
    private native int n_get_record_states();

    //开始录音
    private native void n_startrecord(String path, int sample_rate, int Channel, int format);

    //停止录音
    private native void n_stop_record();

    //暂停录音
    private native void n_pause_record();

    //恢复录音
    private native void n_resume_record();

    /**
     * Receives the value from setRS_Gain, widened from float.
     */
    private native void n_set_rs_switch(double rs_switch);

    /**
     * Receives the gain from setGain_Rate.
     */
    private native void n_set_gain_rate(double gain_rate);

    /**
     * Receives the value from setJZ_Rate.
     */
    private native void n_set_jz_rate(int jz_rate);

    //开始写录音文件
    private native void n_start_record_sava();

    //停止写录音文件
    private native void n_stop_record_sava();

    //暂停写录音文件
    private native void n_pause_record_sava();

    //恢复写录音文件
    private native void n_resume_record_sava();

}
