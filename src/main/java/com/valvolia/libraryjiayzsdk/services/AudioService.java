/*
 * Android Service that owns one OpenRecorder and one OpenPlayer and drives them two ways: by
 * action strings delivered to onStartCommand, and by calls on the MyBinder returned from onBind.
 * Both paths act on the same recorder, player, RecordSetting and AppConfig, so an action and a
 * binder call can change each other's state. The recorder is rebuilt by one repeated sequence:
 * stop, recompute the channel, init, restore the JZ rate, then restore the record-play flag.
 * Binder playback calls request transient audio focus and pause the recorder, while pausing or
 * stopping playback resumes it. onDestroy stops the player and recorder and gives up focus.
 */
package com.valvolia.libraryjiayzsdk.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.valvolia.libraryjiayzsdk.db.AppConfig;
import com.valvolia.libraryjiayzsdk.utils.LogUtil;
import com.valvolia.libraryjiayzsdk.utils.SumUtils;
import com.valvolia.opensdk.listner.ValvoliaPlayerStatusListener;
import com.valvolia.opensdk.listner.ValvoliaRecorderStatusListener;
import com.valvolia.opensdk.media.OpenPlayer;
import com.valvolia.opensdk.media.OpenRecorder;
import com.valvolia.opensdk.utils.FileUtil;
import com.valvolia.opensdk.utils.RecordSetting;

public class AudioService extends Service {
    /**
     * Set in onCreate; requestFocus and abandonFocus dereference it, so they rely on onCreate
     * having run first.
     */
    private AudioManager mAudioManager;
    /**
     * Created with the service; every action and binder method works on this one recorder
     * instance, as the player field does for playback.
     */
    private OpenRecorder mOpenRecorder = new OpenRecorder();
    private OpenPlayer mOpenPlayer = new OpenPlayer();
    /**
     * Action strings matched in onStartCommand; a caller sets one as the Intent action when
     * starting the service.
     */
    public final static String ACTION_REC_START_PLAY = "com.valvolia.smart.record.audio.ACTION_REC_START_PLAY";//自动播放
    public final static String ACTION_REC_STOP_PLAY = "com.valvolia.smart.record.audio.ACTION_REC_STOP_PLAY";//关闭播放
    public final static String ACTION_REC_START = "com.valvolia.smart.record.audio.ACTION_REC_START";//开始记录
    public final static String ACTION_REC_STOP = "com.valvolia.smart.record.audio.ACTION_REC_STOP";//停止记录
    public final static String ACTION_RECORD_RESTART = "com.valvolia.smart.record.audio.ACTION_RECORD_RESTART";//重新开始记录
    public final static String ACTION_REC_PAUSE = "com.valvolia.smart.record.audio.ACTION_REC_PAUSE";//录音暂停
    public final static String ACTION_REC_RESUME = "com.valvolia.smart.record.audio.ACTION_REC_RESUME";//录音暂停恢复
    /**
     * ACTION_PLAY_START also reads the "audioPath" string extra from the same Intent.
     */
    public final static String ACTION_PLAY_START = "com.valvolia.smart.record.audio.ACTION_PLAY_START";//播放开始
    public final static String ACTION_PLAY_STOP = "com.valvolia.smart.record.audio.ACTION_PLAY_STOP";//播放停止
    public final static String ACTION_PLAY_PAUSE = "com.valvolia.smart.record.audio.ACTION_PLAY_PAUSE";//播放暂停
    public final static String ACTION_PLAY_RESUME = "com.valvolia.smart.record.audio.ACTION_PLAY_RESUME";//播放恢复
    public final static String ACTION_REC_INIT = "com.valvolia.smart.record.audio.ACTION_REC_INIT";//录音界面初始化
    /**
     * These three actions carry phone call states: ringing and off-hook stop recording, idle
     * rebuilds the recorder.
     */
    public final static String CALL_STATE_IDLE = "com.valvolia.smart.record.audio.CALL_STATE_IDLE";//电话结束
    public final static String CALL_STATE_RINGING = "com.valvolia.smart.record.audio.CALL_STATE_RINGING";//电话响起
    public final static String CALL_STATE_OFFHOOK = "com.valvolia.smart.record.audio.CALL_STATE_OFFHOOK";//电话接通
    /**
     * One binder object, returned by every onBind, so all bound clients drive the same service.
     */
    private MyBinder mBinder = new MyBinder();
    /**
     * Supplies path, file name, sample rate, channel and format to the recorder calls; its channel
     * and file path are rewritten by this service.
     */
    private RecordSetting mRecordSetting = new RecordSetting();
    /**
     * Read for the stored JZ rate, record-play flag and current MIC whenever the recorder is
     * rebuilt, and for the RS gain.
     */
    private AppConfig mAppConfig = new AppConfig();
    /**
     * Last channel computed by SumUtils.get_realy_channll from the channel config; written by all
     * four rebuild paths.
     */
    int channll;
    /**
     * Action of the broadcast sent by sendto after ACTION_RECORD_RESTART; receivers read the
     * "change" extra.
     */
    private String TAG_ACTION = "android.intent.action.record.service";

    public AudioService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Pushes the current temp path from RecordSetting to the player before the binder reaches
        // the client, so the player has it before any binder call.
        mOpenPlayer.setRecordTempPath(mRecordSetting.getRecordTempPath());
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Android calls onCreate before onStartCommand or onBind, so the manager exists before any
        // focus request.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);  //创建 AudioManage
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent; a null or empty action is ignored and the
        // service simply stays sticky.
        if (intent != null && intent.getAction() != null && !intent.getAction().isEmpty()) {
            switch (intent.getAction()) {
                case AudioService.ACTION_REC_START_PLAY:
                    mOpenRecorder.setRecordPlay(true);
                    break;
                case AudioService.ACTION_REC_STOP_PLAY:
                    mOpenRecorder.setRecordPlay(false);
                    break;

                // The stop, recompute-channel, init, restore sequence here is repeated verbatim in
                // ACTION_RECORD_RESTART, CALL_STATE_IDLE and MyBinder.initRecord; keep all four in
                // step when changing it.
                case AudioService.ACTION_REC_INIT:
                    //释放录音机
                    mOpenRecorder.stopRecord();
                    //重新设置声道
                    channll = SumUtils.get_realy_channll(mRecordSetting.getChannelConfig());
                    // Storing the channel back means ACTION_REC_START, which reads getChannel(),
                    // records with the same value initRecord used.
                    mRecordSetting.setChannel(channll);
                    mOpenRecorder.initRecord(mRecordSetting.getFilePath(), mRecordSetting.getSampleRateInHz(), channll, mRecordSetting.getFormat());
                    mOpenRecorder.setJZ_Rate(mAppConfig.getJiazaoGrad());//必须还原抗躁梯度
                    //如果上次退出录音播放状态是 播放，恢复现场
                    if (mAppConfig.getIsRecordPlay() && mAppConfig.getCurrentMIC() != 0) {
                        mOpenRecorder.setRecordPlay(true);
                    } else {
                        mOpenRecorder.setRecordPlay(false);
                    }
                    break;


                case AudioService.ACTION_REC_START:
                    // Uses the stored file path as is; unlike MyBinder.startRecordSave it does not
                    // rebuild the path through FileUtil.setFileName, stop playback or request
                    // focus.
                    mOpenRecorder.startRecordSave(mRecordSetting.getFilePath(), mRecordSetting.getFileName(), mRecordSetting.getSampleRateInHz(), mRecordSetting.getChannel(), mRecordSetting.getFormat(), mRecordSetting.getFileType());
                    break;
                case AudioService.ACTION_REC_PAUSE:
                    mOpenRecorder.pauseRecord();
                    break;
                case AudioService.ACTION_REC_RESUME:
                    mOpenRecorder.resumeRecord();
                    break;
                case AudioService.ACTION_REC_STOP:
                    mOpenRecorder.stopRecord();
                    break;
                // Same rebuild as ACTION_REC_INIT, followed by a broadcast so listeners learn the
                // recorder was restarted.
                case AudioService.ACTION_RECORD_RESTART:
                    mOpenRecorder.stopRecord();//释放录音机
                    channll = SumUtils.get_realy_channll(mRecordSetting.getChannelConfig());
                    mRecordSetting.setChannel(channll);
                    mOpenRecorder.initRecord(mRecordSetting.getFilePath(), mRecordSetting.getSampleRateInHz(), channll, mRecordSetting.getFormat());
                    mOpenRecorder.setJZ_Rate(mAppConfig.getJiazaoGrad());//必须还原抗躁梯度
                    //如果上次退出录音播放状态是 播放，恢复现场
                    if (mAppConfig.getIsRecordPlay() && mAppConfig.getCurrentMIC() != 0 ) {
                        mOpenRecorder.setRecordPlay(true);
                    } else {
                        mOpenRecorder.setRecordPlay(false);
                    }

                    // Sends TAG_ACTION with the extra "change" set to the text "change".
                    sendto("change");
                    break;
                case AudioService.ACTION_PLAY_START:
                    // The focus result is ignored, so the source is set even if focus is refused;
                    // unlike MyBinder.startPlay this neither pauses the recorder nor calls
                    // parparePlay.
                    requestFocus();
                    // getStringExtra yields null when the extra is absent, and that value goes to
                    // setSource as is.
                    String audioPath = intent.getStringExtra("audioPath");
                    mOpenPlayer.setSource(audioPath);
                    break;
                case AudioService.ACTION_PLAY_STOP:
                    mOpenPlayer.stopPlay();
                    break;
                case AudioService.ACTION_PLAY_PAUSE:
                    mOpenPlayer.pausePlay();
                    break;
                case AudioService.ACTION_PLAY_RESUME:
                    mOpenPlayer.resumePlay();
                    break;
                // Ringing stops the recorder but only pauses the player, whereas off-hook below
                // stops both.
                case AudioService.CALL_STATE_RINGING://电话响起
                    //释放录音机
                    mOpenRecorder.stopRecord();
                    mOpenPlayer.pausePlay();
                    break;
                case AudioService.CALL_STATE_OFFHOOK://电话接听
                    mOpenRecorder.stopRecord();
                    mOpenPlayer.stopPlay();
                    break;
                // Call ended: the recorder is rebuilt with the ACTION_REC_INIT sequence, while
                // playback paused or stopped during the call is not restarted here.
                case AudioService.CALL_STATE_IDLE://电话结束 CALL_STATE_IDLE结束 ，其余状态是开始通话的三种状态
                    mOpenRecorder.stopRecord();
                    //重新设置声道
                    channll = SumUtils.get_realy_channll(mRecordSetting.getChannelConfig());
                    mRecordSetting.setChannel(channll);
                    mOpenRecorder.initRecord(mRecordSetting.getFilePath(), mRecordSetting.getSampleRateInHz(), channll, mRecordSetting.getFormat());
                    mOpenRecorder.setJZ_Rate(mAppConfig.getJiazaoGrad());//必须还原抗躁梯度
                    //如果上次退出录音播放状态是 播放，恢复现场
                    if (mAppConfig.getIsRecordPlay() && mAppConfig.getCurrentMIC() != 0) {
                        mOpenRecorder.setRecordPlay(true);
                    } else {
                        mOpenRecorder.setRecordPlay(false);
                    }
                    break;
            }
        }
        // START_STICKY asks Android to recreate the service after it is killed, which is why the
        // null intent check above is needed.
        return START_STICKY;
    }

    /**
     * Asks for transient focus on STREAM_MUSIC and returns true only when the system grants it;
     * callers either log the result or ignore it.
     */
    public boolean requestFocus() {
        if (afChanggeListener != null && AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager
                .requestAudioFocus(afChanggeListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)) {
            return true;
        }
        return false;
    }

    /**
     * 音频焦点改变监听
     */
    private AudioManager.OnAudioFocusChangeListener afChanggeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {//这里看下AudioManager各个变量的意义
                case AudioManager.AUDIOFOCUS_GAIN://你已经得到了音频焦点。
                    LogUtil.e("获得(或者重新获得)音频焦点");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS://你已经失去了音频焦点很长时间了。你必须停止所有的音频播放。
                    LogUtil.e("长时间的失去焦点state=" + mOpenPlayer.getPlayStates());
                    // The recorder is resumed because startPlay and resumePlay paused it when
                    // playback began.
                    mOpenRecorder.resumeRecord();
                    // Pauses only while the state is PLAYING, so a stopped or already paused
                    // player is left alone.
                    if (mOpenPlayer.getPlayStates() == mOpenPlayer.PLAYING) {
                        mOpenPlayer.pausePlay();
                    }
                    break;
                // Both transient-loss cases only log, so playback keeps running through them.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK://你暂时失去音频焦点，但是你可以继续播放，不过要把音量调小
                    LogUtil.e("短暂的失去音频焦点");
                    // fall through
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT://你暂时失去了音频焦点，但是迟点儿你会重新得到的(在你停止播放前，通话或者系统通知就会停止播放)
                    LogUtil.e("短暂的失去音频焦点");
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT://暂时获得焦点
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    break;
            }
        }
    };

    /**
     * 释放焦点
     */
    public boolean abandonFocus() {
        // True only when the release succeeds.
        if (afChanggeListener != null && AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager
                .abandonAudioFocus(afChanggeListener)) {
            return true;
        }
        return false;
    }


    /**
     * Broadcasts TAG_ACTION with the given text under the "change" extra; the one call passes
     * "change".
     */
    private void sendto(String data) {
        Intent intent = new Intent(TAG_ACTION);
        intent.putExtra("change", data);
        sendBroadcast(intent);
    }


    /**
     * Handed to bound clients: getInstance exposes the service itself, and the other methods
     * forward to the shared recorder and player, so binder calls and onStartCommand actions change
     * the same state.
     */
    public class MyBinder extends Binder {
        public AudioService getInstance() {
            return AudioService.this;
        }

        /**
         * 初始化录制
         */
        public void initRecord() {
            //释放录音机
            mOpenRecorder.stopRecord();
            //重新设置声道
            channll = SumUtils.get_realy_channll(mRecordSetting.getChannelConfig());
            mRecordSetting.setChannel(channll);
            mOpenRecorder.initRecord(mRecordSetting.getFilePath(), mRecordSetting.getSampleRateInHz(), channll, mRecordSetting.getFormat());
            mOpenRecorder.setJZ_Rate(mAppConfig.getJiazaoGrad());//必须还原抗躁梯度
            //如果上次退出录音播放状态是 播放，恢复现场
            if (mAppConfig.getIsRecordPlay() && mAppConfig.getCurrentMIC() != 0 ) {
                mOpenRecorder.setRecordPlay(true);
            } else {
                mOpenRecorder.setRecordPlay(false);
            }
        }

        /**
         * 开始录制并保存
         */
        public void startRecordSave() {
            // Order: rewind and stop the player (stopPlay also resumes the recorder), take focus,
            // then build a fresh path from the file name and record to it.
            seekTo(0F);
            stopPlay();
            requestFocus();
            // The new path replaces the stored one, so later readers of getFilePath, such as
            // ACTION_REC_START and initRecord, use this file.
            String filePath = FileUtil.setFileName(mRecordSetting.getFileName(), true);
            mRecordSetting.setFilePath(filePath);
            mOpenRecorder.startRecordSave(mRecordSetting.getFilePath(), mRecordSetting.getFileName(), mRecordSetting.getSampleRateInHz(), mRecordSetting.getChannel(), mRecordSetting.getFormat(), mRecordSetting.getFileType());
        }

        /**
         * 开始播放
         */
        public void startPlayRecord() {
            // Only flips the recorder's record-play flag; AppConfig is not written, so later
            // rebuilds restore the stored flag instead of this value.
            mOpenRecorder.setRecordPlay(true);
        }

        /**
         * 停止播放
         */
        public void stopPlayRecord() {
            mOpenRecorder.setRecordPlay(false);
        }


        /**
         * 暂停录音
         */
        public void pauseRecord() {
            mOpenRecorder.pauseRecord();
        }

        /**
         * Calls the recorder's save-specific pause, separate from pauseRecord above;
         * resumeRecordSave is its counterpart.
         */
        public void pauseRecordSave() {
            mOpenRecorder.pauseRecordSava();
        }

        /**
         * 恢复录音
         */
        public void resumeRecord() {
            mOpenRecorder.resumeRecord();
        }


        /**
         * 获取播放状态
         */
        public int getPlayStates() {
            return mOpenPlayer.getPlayStates();
        }

        /**
         * 恢复保存录音
         */
        public void resumeRecordSave() {
            mOpenRecorder.resumeRecordSava();
        }

        /**
         * 停止录音
         */
        public void stopRecordSave() {
            mOpenRecorder.stopRecordSave();
        }

        /**
         * 设置抗燥梯度
         */
        public void doJiangZao() {
            mOpenRecorder.setJZ_Rate(mAppConfig.getJiazaoGrad());
        }

        /**
         * 设置人声梯度
         */
        public void doRenSheng() {
            mOpenRecorder.setRS_Gain(mAppConfig.getRenSheng());
        }

        /**
         * The progress value is passed straight to the recorder with no range check here.
         */
        public void setGainRate(double progress) {
            mOpenRecorder.setGain_Rate(progress);
        }

        /**
         * 释放录音机
         */
        public void releaseRecord() {
            mOpenRecorder.stopRecord();
        }

        /**
         * Refreshes the player's temp path before decoding, as onBind does, in case RecordSetting
         * changed since binding.
         */
        public void decodeFile(String source) {
            mOpenPlayer.setRecordTempPath(mRecordSetting.getRecordTempPath());
            mOpenPlayer.decodeFile(source);
        }

        /**
         * Pending seek kept only in the binder; -1 means none. seekPlay stores it, getSeekPosition
         * reads it, resetSeekPosition clears it, and seekTo moves the player without touching it.
         */
        private float seekPosition = -1F;

        /**
         * Order: request focus (result only logged), pause the recorder, set the source, then
         * prepare; start() must be called afterwards to begin playback.
         */
        public void startPlay(String audioPath) {
            boolean focusGranted = requestFocus();
            LogUtil.e("申请音频焦点-->" + focusGranted);
            pauseRecord();
            mOpenPlayer.setSource(audioPath);
            mOpenPlayer.parparePlay();//预加载
        }

        public void start() {
            mOpenPlayer.startPlay();//开始播放
        }

        /**
         * Resumes the recorder before pausing the player, undoing the pauseRecord done by
         * startPlay or resumePlay.
         */
        public void pausePlay() {
            resumeRecord();
            mOpenPlayer.pausePlay();
        }

        /**
         * Returns the stored value only when it is strictly positive; for example, seekPlay(0f)
         * followed by getSeekPosition() gives -1.
         */
        public Float getSeekPosition() {
            if (seekPosition > 0) {
                return seekPosition;
            }
            return -1F;
        }

        public void resetSeekPosition() {
            seekPosition = -1F;
        }

        /**
         * Assigning the Float to the primitive field unboxes it, so a null argument throws
         * NullPointerException.
         */
        public void seekPlay(Float position) {
            seekPosition = position;
        }

        /**
         * Moves the player at once through seekPlay, independent of the stored seekPosition.
         */
        public void seekTo(Float position) {
            mOpenPlayer.seekPlay(position);
        }

        /**
         * Mirrors startPlay's focus request and recorder pause, but continues the current source
         * instead of loading and preparing one.
         */
        public void resumePlay() {
            boolean focusGranted = requestFocus();
            LogUtil.e("申请音频焦点-->" + focusGranted);
            pauseRecord();
            mOpenPlayer.resumePlay();
        }

        /**
         * Also called by startRecordSave; resuming the recorder first matches pausePlay, so
         * playback always ends with the recorder resumed.
         */
        public void stopPlay() {
            resumeRecord();
            mOpenPlayer.stopPlay();
        }


        /**
         * 添加录音机的 监听器
         */
        public void setValvoliaRecorderStatusListener(ValvoliaRecorderStatusListener valvoliaRecorderStatusListener) {
            mOpenRecorder.setValvoliaRecorderStatusListener(valvoliaRecorderStatusListener);
        }

        /**
         * 添加播放器的 监听器
         */
        public void setValvoliaPlayerStatusListener(ValvoliaPlayerStatusListener valvoliaPlayerStatusListener) {
            mOpenPlayer.setValvoliaPlayerStatusListener(valvoliaPlayerStatusListener);
        }

    }

    /**
     * Tears down player, then recorder, then releases focus with the same listener that
     * requestFocus registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mOpenPlayer.stopPlay();
        mOpenRecorder.stopRecord();
        //释放焦点
        abandonFocus();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.e("dev_user", "程序要退出了");
    }
}
