/*
 * Turns the Bluetooth SCO audio link on and off through the AudioManager of a lazily made
 * singleton. openSco starts SCO and then routes audio to it, and closeSco undoes the two steps in
 * reverse order.
 */
package com.valvolia.libraryjiayzsdk.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * 蓝牙 SCO 通道开关（蓝牙耳机麦克风录音/播放）
 */
public class BluetoothUtil {

    private static BluetoothUtil mInstance;

    private AudioManager mAudioManager;

    private BluetoothUtil() {
    }

    /**
     * The AudioManager is taken from the given context on every call.
     */
    public static synchronized BluetoothUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BluetoothUtil();
        }
        // The application context is used so that the long-lived singleton does not keep an
        // activity.
        mInstance.mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        return mInstance;
    }

    public void openSco() {
        mAudioManager.startBluetoothSco();
        mAudioManager.setBluetoothScoOn(true);
    }

    public void closeSco() {
        mAudioManager.setBluetoothScoOn(false);
        mAudioManager.stopBluetoothSco();
    }
}
