package com.valvolia.libraryjiayzsdk.utils;

import android.content.Context;
import android.media.AudioManager;

import com.valvolia.opensdk.base.SDKBaseApplication;

/**
 * 扬声器 / 耳机 输出切换
 */
public class AudioSystemUtil {

    private AudioManager mAudioManager;

    /**
     * Must run before the change methods; it needs the Application to exist.
     */
    public void initAudioManager() {
        mAudioManager = (AudioManager) SDKBaseApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public void changeToSpeakerMode() {
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAudioManager.setSpeakerphoneOn(true);
    }

    public void changeToHeadsetMode() {
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAudioManager.setSpeakerphoneOn(false);
    }
}
