/*
 * Turns messages posted to the control fragment's handler into button layouts, time displays,
 * popup dismissals and calls to the main activity; the fragment's own constants pick the branch.
 * The handler reads and writes the fragment's fields (playState, playerPosition, playerDration,
 * withMultiple) directly, so each branch acts on state left by earlier messages. PLAY_TIME ticks
 * move the ruler and time text during playback, and PLAY_STOP resets them. A finished recording
 * arrives as RECORD_RESULT and is saved to the database, made the current player file and drawn.
 */
package com.valvolia.smart.record.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.View
import com.valvolia.libraryjiayzsdk.db.RecordDBUtils
import com.valvolia.libraryjiayzsdk.services.AudioService
import com.valvolia.opensdk.bean.FileBean
import com.valvolia.opensdk.bean.ValvoliaTimeInfoBean
import com.valvolia.opensdk.utils.TimeformatUtils
import com.valvolia.smart.record.base.MainApplicationLib
import java.io.File

@SuppressLint("HandlerLeak")
class ControlFragmentHandler(var fragment: ControlFragment) : Handler() {
    override fun handleMessage(msg: Message?) {
        super.handleMessage(msg)
        // Branches are tried top to bottom and the first match wins; a null message matches none.
        when (msg?.what) {
            fragment.PLAY_TIME -> {
                // Ticks that arrive while playback is paused or stopped are dropped.
                if (fragment.playState == ControlFragment.PlayState.PLAYING) {
                    // obj must be a ValvoliaTimeInfoBean with a non-null currentTime, or the cast or
                    // !! throws.
                    val time = msg?.obj as ValvoliaTimeInfoBean
                    fragment.playerPosition = time?.currentTime!!
                    if (fragment.mPlayerSetting?.curentFilebean != null) {
                        // With no current file, the last playerDration is kept.
                        fragment.playerDration = fragment.mPlayerSetting?.curentFilebean?.fileTime!!
                    }
                    var x: Float? = fragment.trv_time_ruler?.drawSeekbar(fragment.playerPosition,
                            fragment.playerDration, true)
                    // drawSeekbar returns the marker's x; each time it passes minSpace times
                    // (withMultiple + 1), the scroll view moves one page. Example: minSpace 100,
                    // withMultiple 0, x 101 gives withMultiple 1 and a scroll to 100, and the next
                    // threshold is 200. x!! throws if the ruler is null.
                    if (x!! > fragment.minSpace + fragment.withMultiple * fragment.minSpace) {
                        fragment.withMultiple++
                        fragment.jhsv_draw?.smoothScrollTo(fragment.withMultiple * fragment.minSpace, 0)
                    }
                    // Once the position passes the file length, the shown time stays at its last
                    // value.
                    if (fragment.playerPosition <= fragment.playerDration) {
                        fragment.mainActivity?.runOnUiThread {
                            fragment.tv_record_time?.text = TimeformatUtils.formatTime_ms(fragment.playerPosition)
                        }
                    }
                }
            }
            fragment.RESTART -> {
                // The restart intent goes to AudioService only when no recording is running or
                // paused.
                if (fragment.recordState != ControlFragment.RecordState.RECORD_PAUSE && fragment.recordState != ControlFragment.RecordState.RECORDING) {
                    val restartIntent = Intent(fragment.mainActivity,
                            AudioService::class.java)
                    restartIntent.action = "com.valvolia.smart.record.audio.ACTION_RECORD_RESTART"
                    fragment.mainActivity?.startService(restartIntent)
                }
            }
            fragment.RECORD_START_SAVE -> {
                // Layout while recording: pause and stop shown; start and both play buttons
                // hidden.
                fragment.id_text_total?.text = ""
                fragment.iv_bt_start?.visibility = View.GONE
                fragment.iv_bt_pause?.visibility = View.VISIBLE
                fragment.iv_bt_stop?.visibility = View.VISIBLE
                fragment.iv_bt_play_pause?.visibility = View.GONE
                fragment.iv_bt_play?.visibility = View.GONE
            }
            fragment.RECORD_PAUSE_SAVE -> {
                // Layout for a paused recording: start returns so recording can resume, and stop
                // stays.
                fragment.iv_bt_start?.visibility = View.VISIBLE
                fragment.iv_bt_pause?.visibility = View.GONE
                fragment.iv_bt_stop?.visibility = View.VISIBLE
                fragment.iv_bt_play_pause?.visibility = View.GONE
                fragment.iv_bt_play?.visibility = View.GONE
            }
            fragment.PLAY_START -> {
                fragment.iv_bt_stop?.visibility = View.GONE
                fragment.iv_bt_play?.visibility = View.GONE
                fragment.iv_bt_play_pause?.visibility = View.VISIBLE
            }
            fragment.PLAY_PAUSE -> {
                // obj must be a Boolean, where true means paused; anything else throws in the
                // cast.
                val pause = msg?.obj as Boolean
                if (pause) {
                    fragment.playState = ControlFragment.PlayState.PLAY_PAUSE
                    fragment.iv_bt_start?.visibility = View.VISIBLE
                    fragment.iv_bt_pause?.visibility = View.GONE
                    fragment.iv_bt_stop?.visibility = View.GONE
                    fragment.iv_bt_play?.visibility = View.VISIBLE
                    fragment.iv_bt_play_pause?.visibility = View.GONE
                } else {
                    fragment.playState = ControlFragment.PlayState.PLAYING
                    fragment.iv_bt_stop?.visibility = View.GONE
                    fragment.iv_bt_play?.visibility = View.GONE
                    fragment.iv_bt_play_pause?.visibility = View.VISIBLE
                }
            }
            fragment.PLAY_STOP -> {
                // Both time fields show the whole file length, and the ruler is redrawn at its
                // start.
                fragment.playerPosition = 0
                fragment.iv_bt_stop?.visibility = View.GONE
                fragment.iv_bt_play?.visibility = View.VISIBLE
                fragment.iv_bt_play_pause?.visibility = View.GONE
                if (fragment.mPlayerSetting?.curentFilebean != null) {
                    fragment.tv_record_time?.text = TimeformatUtils.formatTime_ms(
                            fragment.mPlayerSetting?.curentFilebean?.fileTime)
                    fragment.id_text_total?.text = TimeformatUtils.formatTimeCenter(
                            fragment.mPlayerSetting?.curentFilebean?.fileTime)
                }
                fragment.trv_time_ruler?.drawSeekbar(0, 1, true)
                // Resetting the page counter makes the next playback's scroll thresholds start
                // from the first page.
                fragment.withMultiple = 0
                // Recording is resumed only after the playback display has been reset.
                fragment.mainActivity?.resumeRecord()
            }

            fragment.DRAW_FILE -> {
                if (fragment.mLoadingDialog != null) {
                    // The loading dialog closes before the waveform is shown.
                    fragment.mLoadingDialog?.dismiss()
                }
                fragment.trv_time_ruler?.showFileWave()
            }
            fragment.MAX_MIN_DIALOG -> {
                if (fragment.mPopupWindowMaxorMinDialog != null) {
                    fragment.mPopupWindowMaxorMinDialog?.dismiss()
                }
            }
            fragment.GAIN_DIALOG -> {
                if (fragment.mPopupWindowVoiceDialog != null) {
                    // The popup is dismissed and its reference cleared only while it is showing,
                    // and a hidden popup is kept.
                    if (fragment.mPopupWindowVoiceDialog?.isShowing!!) {
                        fragment.mPopupWindowVoiceDialog?.dismiss()
                        fragment.mPopupWindowVoiceDialog = null
                    }
                }
            }
            // never reached: GAIN_DIALOG is already matched above
            fragment.GAIN_DIALOG -> {
                if (fragment.mPopupWindowMaxorMinDialog != null) {
                    if (fragment.mPopupWindowMaxorMinDialog?.isShowing!!) {
                        fragment.mPopupWindowMaxorMinDialog?.dismiss()
                        fragment.mPopupWindowMaxorMinDialog = null
                    }
                }
            }

            fragment.PCM_LOADING_DIALOG -> {
                fragment.mainActivity?.decodeFile()
            }
            fragment.PLAY_PCM_CODEC_POS -> {
                if (fragment.mLoadingDialog != null) {
                    // obj must be a Double, passed on to the loading dialog as its position.
                    fragment.mLoadingDialog?.setPosition(msg?.obj as Double)
                }
            }

            fragment.RECORD_RESULT -> {
                // obj must be a FileBean whose sampling rate, format, bit rate, channel, date,
                // time and size are all non-null, or !! throws before anything is saved.
                val resultBean = msg?.obj as FileBean
                val fileAbstact = File(resultBean.filePath)
                // The new bean takes its directory and name from the path, fixed author and app
                // strings, and file type and marks from the record settings.
                val recordBean = FileBean(
                        resultBean.filePath,
                        fileAbstact?.parent,
                        "valvolia",
                        "SmartRecorder",
                        fileAbstact?.name,
                        resultBean.samplingRate!!,
                        resultBean.format!!,
                        resultBean.bitRate!!,
                        resultBean.chanell!!,
                        resultBean.fileDate!!,
                        resultBean.fileTime!!,
                        fragment.mRecordSetting.fileType,
                        resultBean.fileSize!!,
                        fragment.mRecordSetting.recordMarks,
                        "")
                // The row is inserted first, then the bean becomes the current player file, and
                // only then is its wave drawn.
                RecordDBUtils.insert(MainApplicationLib.getApp(), recordBean)
                fragment.mPlayerSetting?.saveCurentFilebean(recordBean)
                fragment.drawWave(recordBean)
            }
            fragment.PLAY_ERROR -> {
                // Playback stops, and the buttons return to the stopped-play layout.
                fragment.mainActivity?.stopPlay()
                fragment.iv_bt_stop?.visibility = View.GONE
                fragment.iv_bt_play?.visibility = View.VISIBLE
                fragment.iv_bt_play_pause?.visibility = View.GONE
            }
            fragment.RECORD_ERROR -> {
                fragment.mainActivity?.stopRecordSave()
            }
            fragment.RECORD_TIME -> {
                // obj must be a Long of milliseconds, so the limit below is 7,200,000.
                val time = msg?.obj as Long
                fragment.tv_record_time?.text = TimeformatUtils.formatTime_ms(time)
                // stop and save once the recording passes two hours
                if (time > 60 * 60 * 1000 * 2) {
                    fragment.mainActivity?.stopRecordSave()
                }
            }
        }
    }
}
