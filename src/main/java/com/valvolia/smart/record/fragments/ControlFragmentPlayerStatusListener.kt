/*
 * Relays player status callbacks to ControlFragment. Most callbacks wrap their payload in a
 * Message tagged with one of the fragment's codes and post it through fragment.mHandle, so the
 * fragment handles them there. A few act directly: they set playState, draw the volume meter,
 * apply a pending seek and then Start() on the main activity, or start a new thread once decoding
 * finishes.
 */
package com.valvolia.smart.record.fragments

import android.os.Message
import com.valvolia.libraryjiayzsdk.utils.BluetoothUtil
import com.valvolia.libraryjiayzsdk.utils.LogUtil
import com.valvolia.opensdk.bean.ValvoliaTimeInfoBean
import com.valvolia.opensdk.listner.ValvoliaPlayerStatusListener

/**
 * Holds the fragment it reports to and reads its mHandle, message codes, playState, mAppConfig,
 * mainActivity and meter view.
 */
internal class ControlFragmentPlayerStatusListener(val fragment: ControlFragment) : ValvoliaPlayerStatusListener {

    override fun onDecodePosition(dec_pos: Double) {
        val message = Message()
        // dec_pos goes into obj as a boxed Double, so the PLAY_PCM_CODEC_POS handler must cast it
        // back.
        message.obj = dec_pos
        message.what = fragment.PLAY_PCM_CODEC_POS
        fragment.mHandle.sendMessage(message)
    }

    override fun onError(code: Int, msg: String?) {
        // code and msg are dropped, and only the PLAY_ERROR signal reaches the handler.
        fragment.mHandle.sendEmptyMessage(fragment.PLAY_ERROR)
    }

    override fun onPcmDown() {
        LogUtil.e("解码已完成！")
        // Each completion starts its own thread, which runs PcmDownRunnable with this listener.
        Thread(PcmDownRunnable(this)).start()
    }

    override fun onOnComplete() {
        // playState is set before PLAY_STOP is posted, so the handler already sees the stopped
        // state.
        fragment.playState = ControlFragment.PlayState.PLAY_STOP
        fragment.mHandle.sendEmptyMessage(fragment.PLAY_STOP)
        // SCO is reopened only when currentMIC equals 3, and a null config skips this.
        if (fragment.mAppConfig?.currentMIC == 3) {
            BluetoothUtil.getInstance(fragment.activity?.applicationContext).openSco()
        }
    }

    override fun onLoad(load: Boolean) {
        // The load flag is ignored, so every call posts PLAY_START.
        fragment.mHandle.sendEmptyMessage(fragment.PLAY_START)
    }

    override fun onParpared() {
        fragment.playState = ControlFragment.PlayState.PLAYING
        var seek = fragment.mainActivity?.getSeekPosition()
        // A pending seek is applied only when it is positive, and it always comes before Start().
        // seek is null when the fragment has no main activity.
        if(seek != null && seek>0){
            fragment.mainActivity?.seekPosition(seek)
            fragment.mainActivity?.resetSeek()
        }
        fragment.mainActivity?.Start()
    }


    override fun onPlayValumeDB(chenell: Int, db: Int, left_db: Int, right_db: Int) {
        // This draws straight from the callback without going through mHandle. A null meter view
        // skips it, and chenell equal to 2 is passed as the boolean.
        fragment.jsb_voice_volum?.drawVoice(left_db, right_db, db, chenell == 2)

    }

    override fun onTimeInfo(mValvoliaTimeInfoBean: ValvoliaTimeInfoBean?) {
        val message = Message()
        message.what = fragment.PLAY_TIME
        message.obj = mValvoliaTimeInfoBean
        fragment.mHandle.sendMessage(message)
    }

    override fun onPause(pause: Boolean) {
        val message = Message()
        message.what = fragment.PLAY_PAUSE
        // The pause flag goes into obj as a boxed Boolean.
        message.obj = pause
        fragment.mHandle.sendMessage(message)
    }
}
