/*
 * Runs the recording and playback control screen: button clicks, long presses, gain-slider moves
 * and ruler gestures become calls on MainActivity, and the recorder and player report back through
 * listener objects that setListener hands to MainActivity. Most recorder callbacks that change
 * text or buttons set recordState and then post an integer code to mHandle, a
 * ControlFragmentHandler built with this fragment, which does the view work. recordState,
 * playState and the current file in mPlayerSetting together decide which clicks, seeks and zoom
 * gestures take effect. A receiver, registered in onCreateView and removed in onDestroy, applies
 * input-source, restart, file and config changes. Popup bubbles are closed by Timer tasks that
 * post back to mHandle after 800 ms.
 */
package com.valvolia.smart.record.fragments

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.FileProvider
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.valvolia.libraryjiayzsdk.db.AppConfig
import com.valvolia.libraryjiayzsdk.db.PlayerSetting
import com.valvolia.libraryjiayzsdk.listener.OnBarMoveListener
import com.valvolia.libraryjiayzsdk.listener.OnDrawWareClick
import com.valvolia.libraryjiayzsdk.listener.OnSeekBarMoveListener
import com.valvolia.libraryjiayzsdk.services.DevListenerService
import com.valvolia.libraryjiayzsdk.utils.BluetoothUtil
import com.valvolia.libraryjiayzsdk.utils.DialogUtils
import com.valvolia.libraryjiayzsdk.utils.LogUtil
import com.valvolia.libraryjiayzsdk.views.ValvoliaHorizontalScrollView
import com.valvolia.libraryjiayzsdk.views.ValvoliaSmartSeekBar
import com.valvolia.libraryjiayzsdk.views.LoadingDialog
import com.valvolia.libraryjiayzsdk.views.TimeRulerView
import com.valvolia.opensdk.bean.AudioMark
import com.valvolia.opensdk.bean.FileBean
import com.valvolia.opensdk.listner.ValvoliaRecorderStatusListener
import com.valvolia.opensdk.utils.FileUtil
import com.valvolia.opensdk.utils.RecordSetting
import com.valvolia.opensdk.utils.TimeformatUtils
import com.valvolia.opensdk.utils.ToolUtils
import com.valvolia.smart.record.R
import com.valvolia.smart.record.activitys.FileLookActivity
import com.valvolia.smart.record.activitys.MainActivity
import com.valvolia.smart.record.base.BaseFragment

import java.io.File
import java.util.Timer
import java.util.TimerTask

/**
 * 录音、播放、控制、展示Fragment
 */
class ControlFragment : BaseFragment(), View.OnClickListener, View.OnLongClickListener {
    /**
     * The one action the receiver's filter is registered for; onReceive checks it again and
     * ignores any other action.
     */
    private val TAG_ACTION = "android.intent.action.record.service"
    var mainActivity: MainActivity? = null
    var jsb_voice_volum: ValvoliaSmartSeekBar? = null//控制条桿
    private var ll_scr_draw: LinearLayout? = null//自定义view容器
    var jhsv_draw: ValvoliaHorizontalScrollView? = null
    var iv_bt_play_pause: ImageView? = null
    var trv_time_ruler: TimeRulerView? = null
    private var tv_voice_origin: TextView? = null//录音方式 麦克风-蓝牙-电话-耳机
    private var tv_state_midle: TextView? = null
    private var tv_state_right: TextView? = null
    /**
     * Set only in onZoom from the gesture scale, then passed to setRulesMultiple to say whether
     * the ruler widens or narrows.
     */
    private var spaceAdd = false//当前缩放比例 true大于1.0/false 小于1.0
    var withMultiple: Int = 0//刻度尺拉伸的量
    /**
     * Filled in initView with the screen width in pixels and passed to every resetTimeRuler call
     * in this class.
     */
    var minSpace: Int = 0//最小刻度步长
    var mPopupWindowVoiceDialog: PopupWindow? = null//调音杆气泡
    var mPopupWindowMaxorMinDialog: PopupWindow? = null//最大最小气泡
    /**
     * Message codes handled by mHandle; the popup timers post GAIN_DIALOG and MAX_MIN_DIALOG 800
     * ms after a bubble is shown.
     */
    val GAIN_DIALOG = 1//调音气泡
    val MAX_MIN_DIALOG = 2//最大最小气泡
    val PCM_LOADING_DIALOG = 3//pcm文件加载dialog
    /**
     * drawWave posts DRAW_FILE for files of type 1002; every other file type goes through
     * PCM_LOADING_DIALOG instead.
     */
    var DRAW_FILE = 0//绘制文件
    val RESTART = 4//重启
    private var mTimerTaskVoiceDialog: TimerTask? = null//处理调音杆气泡的时间任务
    private var timerVoiceDialog: Timer? = null//时间任务的执行类
    private var mTimerMaxorMinDialog: TimerTask? = null//处理最大最小气泡的时间任务
    private var timerMaxorMinDialog: Timer? = null//时间任务的执行类
    /**
     * Horizontal scroll offset of jhsv_draw, kept up to date by onScrollChanged and used to place
     * the mark popup on screen.
     */
    private var start_X = 0//当前绘制起点
    /**
     * Stamped on each start-button click; a stop click within 500 ms of it is ignored.
     */
    private var firstTime: Long = 0//点击开始的时间
    /**
     * Codes for recorder callbacks posted to mHandle; the PLAY_ codes are not posted anywhere in
     * this class.
     */
    val RECORD_ERROR = 10001
    val RECORD_START_SAVE = 10002
    val RECORD_PAUSE_SAVE = 10003
    val RECORD_RESULT = 10005
    val RECORD_TIME = 10006
    val PLAY_ERROR = 20001
    val PLAY_START = 20002
    val PLAY_PAUSE = 20003
    val PLAY_STOP = 20004
    val PLAY_TIME = 20005
    val PLAY_PCM_CODEC_POS = 20006
    var iv_bt_start: ImageView? = null
    var iv_bt_stop: ImageView? = null
    var iv_bt_play: ImageView? = null
    var iv_bt_pause: ImageView? = null
    private var iv_bt_tip: ImageView? = null
    var tv_record_time: TextView? = null
    var id_text_total: TextView? = null
    /**
     * A null curentFilebean means no file is selected: play shows a toast, zoom is blocked, and
     * the timers show zero.
     */
    var mPlayerSetting: PlayerSetting? = PlayerSetting()//获取播放文件数据库
    /**
     * currentMIC == 3 opens or closes Bluetooth SCO around record and play, longPause moves stop
     * and pause onto long presses, and isRecordPlay decides whether playback while recording is
     * started.
     */
    var mAppConfig = AppConfig()//获取默认录音方式-录音-播放条件
    val mRecordSetting = RecordSetting()//录音设置
    var mLoadingDialog: LoadingDialog? = null
    /**
     *当前录音状态
     */
    var recordState = RecordState.IDLE
    /**
     *当前播放状态
     */
    var playState = PlayState.IDLE
    /**
     *广播-蓝牙（区分麦克风、耳机、耳机下的麦克风、蓝牙）
     */
    val mDeviceConnetReceiver = object : BroadcastReceiver() {
        // One intent can carry several extras; each is handled in turn, source first, then
        // restart, file, and config.
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            var voice_origin = intent?.getStringExtra("voice_origin")
            val originChange = intent?.getStringExtra("originChange")
            val fileName = intent?.getStringExtra("filename")
            val app_config = intent?.getStringExtra("app_config")
            if (action == TAG_ACTION) {
                // For "mic" and "head" the local value is replaced by a localized label before it
                // is shown; any other value is shown as it arrived.
                if (voice_origin != null && voice_origin.isNotEmpty()) {
                    if (voice_origin == "mic") {
                        jsb_voice_volum?.setDrawMove(false)
                        voice_origin = getString(R.string.tv_origin_mic)
                        mainActivity?.stopPlayRecord()
                    } else if (voice_origin == "head") {
                        jsb_voice_volum?.setDrawMove(true)
                        voice_origin = getString(R.string.tv_eyer_mic)
                        // Playback while recording only starts when isRecordPlay is set and
                        // currentMIC is not 0.
                        if (mAppConfig?.isRecordPlay ?: return && mAppConfig.currentMIC != 0)
                            mainActivity?.startPlayRecord()
                    } else if (mAppConfig != null && mAppConfig.currentMIC == 3) {
                        jsb_voice_volum?.setDrawMove(false)
                        mainActivity?.stopPlayRecord()
                    } else {
                        jsb_voice_volum?.setDrawMove(true)
                        if (mAppConfig?.isRecordPlay ?: return && mAppConfig.currentMIC != 0)
                            mainActivity?.startPlayRecord()
                    }
                    // The slider position is reset after every source change, whatever branch ran.
                    jsb_voice_volum?.resetMove_x()
                    tv_voice_origin?.text = voice_origin
                }
                if (originChange != null && originChange.isNotEmpty()) {
                    if (originChange == "changed") {
                        // The restart itself runs in mHandle 500 ms later, not inside the
                        // receiver.
                        mHandle.sendEmptyMessageDelayed(RESTART, 500)
                    }
                }
                // The file name in the extra is only a trigger; the title and times come from
                // mPlayerSetting's current file. If there is none, the return ends onReceive, so
                // an app_config extra in the same intent is skipped.
                if (fileName != null && !fileName.isEmpty()) {
                    LogUtil.e("修改为：" + mPlayerSetting?.curentFilebean?.filePath)
                    mPlayerSetting?.curentFilebean ?: return
                    // Stops playback and returns the buttons to their idle layout: start and play
                    // shown, pause, stop and play-pause hidden.
                    mainActivity?.stopPlay()
                    iv_bt_start?.visibility = View.VISIBLE
                    iv_bt_pause?.visibility = View.GONE
                    iv_bt_stop?.visibility = View.GONE
                    iv_bt_play?.visibility = View.VISIBLE
                    iv_bt_play_pause?.visibility = View.GONE
                    //重置尺子为情况初始状态
                    trv_time_ruler?.refreshCanvas(true)
                    // Clears the ruler and puts the seekbar back at the start, matching the zeroed
                    // position and duration below.
                    trv_time_ruler?.drawSeekbar(0, 1, true)
                    playerPosition = 0
                    playerDration = 0
                    // While hidden, the title is left alone; onHiddenChanged sets it from the
                    // current file when the fragment is shown again.
                    if (!isHidden) {
                        //更新控制器title
                        (activity as MainActivity).setcontrolTile(mPlayerSetting?.curentFilebean!!.fileName)
                        //更新控制器播放/录音状态
                        updataView()
                    }
                }
                if (app_config != null && app_config.isNotEmpty()) {
                    // Each known config value calls its own MainActivity method; unknown values
                    // are ignored.
                    if (app_config == "jiazao") {
                        mainActivity?.doJiangZao()
                    } else if (app_config == "rensheng") {
                        mainActivity?.doRenSheng()
                    } else if (app_config == "RecordPlay") {
                        // "RecordPlay" toggles playback while recording on or off from the same
                        // two config fields used for source changes.
                        if (mAppConfig?.isRecordPlay ?: return && mAppConfig.currentMIC != 0) {
                            mainActivity?.startPlayRecord()
                        } else {
                            mainActivity?.stopPlayRecord()
                        }
                    }
                }
            }
        }
    }

    /**
     * 录音状态
     */
    enum class RecordState (){
        /**
         * IDLE only holds until the first recording; after that a stopped or failed recording
         * leaves the state at RECORD_STOP.
         */
        IDLE,//空闲状态

        RECORDING,//录音状态

        RECORD_PAUSE,//暂停状态

        RECORD_STOP//停止状态
    }
    /**
     * 播放状态
     */
    enum class PlayState (){

        IDLE,//空闲状态

        PLAYING,//播放状态

        PLAY_PAUSE,//暂停状态

        PLAY_STOP//停止状态
    }

    /**
     * The view is inflated without a parent, then views and listeners are wired before the
     * receiver is registered; the cast of the host throws if it is not a MainActivity.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = View.inflate(activity, R.layout.fragment_control, null)
        initView(view)
        val filter = IntentFilter()
        filter.addAction(TAG_ACTION)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later the receiver is registered as not exported, so other apps
            // cannot deliver this action to it.
            activity?.registerReceiver(mDeviceConnetReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity?.registerReceiver(mDeviceConnetReceiver, filter)
        }
        mainActivity = activity as MainActivity
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts DevListenerService with a device-check action once the view exists.
        val intent = Intent(mainActivity, DevListenerService::class.java)
        intent.action = "com.valvolia.smart.record.audio.ACTION_CHACK_DEV"
        mainActivity?.startService(intent)
    }

    /**
     * Position and duration passed to drawMark when the tip button is clicked; both are zeroed
     * whenever a new file is loaded.
     */
    var playerPosition: Long = 0
    var playerDration: Long = 0
    private var mValvoliaPlayerStatusListener = ControlFragmentPlayerStatusListener(this)

    /**
     * These callbacks take effect only after setListener has handed this object to MainActivity.
     */
    private var mValvoliaRecorderStatusListener = object : ValvoliaRecorderStatusListener {
        override fun onRecordStart() {

        }

        override fun onRecordStartSave() {
            // The state is set before posting, so the handler already sees RECORDING when it runs.
            recordState = RecordState.RECORDING
            mHandle.sendEmptyMessage(RECORD_START_SAVE)
        }

        override fun onRecordPause() {

        }

        override fun onRecordPauseSave() {
            recordState = RecordState.RECORD_PAUSE
            mHandle.sendEmptyMessage(RECORD_PAUSE_SAVE)
        }

        override fun onRecordStop() {

        }

        // The result file, possibly null, travels to the handler in msg.obj.
        override fun onRecordResult(resultFile: FileBean?) {
            recordState = RecordState.RECORD_STOP
            val msg = Message()
            msg.what = RECORD_RESULT
            msg.obj = resultFile
            mHandle.sendMessage(msg)
        }

        override fun onRecordError(resultId: Int, reasonStr: String?) {
            recordState = RecordState.RECORD_STOP
            LogUtil.e("error_cord:" + resultId + ",msg=" + reasonStr)
            // Code 1010 shows an extra toast; every error still ends in RECORD_STOP and posts
            // RECORD_ERROR.
            if (resultId == 1010) {
                ToolUtils.showToast("暂不支持")
            }
            mHandle.sendEmptyMessage(RECORD_ERROR)
        }

        // Two-channel input draws separate low and high levels; otherwise one level is drawn. The
        // slider meter is only updated while not playing.
        override fun onRecordValumeDB(maxChannel: Int, volume_db: Int, lowVolume_db: Int, highVolume_db: Int) {
            if (maxChannel == 2) {
                trv_time_ruler?.drawRecordUpdate(lowVolume_db, highVolume_db)
            } else {
                trv_time_ruler?.drawRecordUpdate(volume_db)
            }
            if (playState != ControlFragment.PlayState.PLAYING) {
                jsb_voice_volum?.drawVoice(lowVolume_db, highVolume_db, volume_db, maxChannel == 2)
            }
        }

        // The elapsed time travels to the handler boxed in msg.obj.
        override fun onRecordTimeShow(volumeTime: Long) {
            val msg = Message()
            msg.what = RECORD_TIME
            msg.obj = volumeTime
            mHandle.sendMessage(msg)
        }

        override fun onRecordOutData(pcmData: ByteArray?, len: Int) {

        }

        // The ruler only scrolls while actively recording; ticks during a pause are ignored.
        override fun onTimeSpace(volumeTime: Long) {
            if (recordState == RecordState.RECORDING) {
                trv_time_ruler?.refreshCanvas(false, volumeTime)
            }
        }
    }

    /**
     * Handles every message code above; the popup timers, recorder callbacks and receiver all post
     * to it.
     */
    var mHandle: Handler = ControlFragmentHandler(this)

    /**
     * Long presses act only when longPause is set. Returning true consumes the press, so no click
     * also fires for it.
     */
    override fun onLongClick(v: View?): Boolean {
        when (v?.id) {
            R.id.iv_bt_stop->{
                if (mAppConfig.longPause) {
                    // A long stop ends the recording in any state and marks it RECORD_STOP at
                    // once, without waiting for the result callback.
                    mainActivity?.stopRecordSave()
                    trv_time_ruler?.drawRecordStop()
                    recordState = RecordState.RECORD_STOP
                }
            }
            R.id.iv_bt_pause->{
                if (mAppConfig.longPause && recordState == RecordState.RECORDING) {
                    mainActivity?.pauseRecordSave()
                }
            }
        }
        return true
    }

    /**
     * Short clicks; when longPause is set, pause and stop are handled only by onLongClick.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_bt_tip -> {
                // The mark is placed at the stored player position.
                trv_time_ruler?.drawMark(playerPosition, playerDration)
            }
            R.id.iv_bt_start -> {//开始录音按钮
                // 判断是否链接到蓝牙设备 连接则 播放和录音都切换蓝牙
                if (mAppConfig?.currentMIC == 3) BluetoothUtil.getInstance(activity?.applicationContext).openSco()
                //设置当前播放文件为空
                mPlayerSetting?.saveCurentFilebean(null)
                firstTime = System.currentTimeMillis()
                // A paused recording resumes into the same file; otherwise a new file name is
                // made, shown as the title, and the ruler reset before recording starts.
                if (recordState === RecordState.RECORD_PAUSE) {
                    mainActivity?.resumeRecordSave()
                } else {
                    // toolbarText is kept so onHiddenChanged can restore this title while
                    // recording goes on.
                    mainActivity?.toolbarText = FileUtil.setFileName(mRecordSetting?.fileName, false)
                    mainActivity?.setcontrolTile(mainActivity?.toolbarText!!)
                    //停止后重置绘制尺子
                    trv_time_ruler?.resetTimeRuler(minSpace)
                    mainActivity?.startRecordSave()
                    trv_time_ruler?.drawRecordStart()
                }
                //绘制灰色基线red seekbar置于0
                mainActivity?.seekToPlay(0f)
                trv_time_ruler?.drawSeekbar(0, 1, true)
            }
            R.id.iv_bt_pause -> {
                //是否设置为长按录音，若是 短按无效  并判断若当前已在暂停下，则点击无效
                if (mAppConfig.longPause) return
                if (recordState == RecordState.RECORD_PAUSE) return
                mainActivity?.pauseRecordSave()
            }
            R.id.iv_bt_stop -> {
                //是否设置为长按录音，若是 短按无效  防止快速误操作
                if (System.currentTimeMillis() - firstTime <= 500) return
                if (mAppConfig.longPause) return
                // Only an active or paused recording is stopped; the state is set before the call
                // so a repeated click does nothing.
                if (recordState === RecordState.RECORDING || recordState === RecordState.RECORD_PAUSE) {
                    recordState = RecordState.RECORD_STOP
                    mainActivity?.stopRecordSave()
                }
            }
            R.id.iv_bt_play -> {//开始播放按钮
                // 判断是否链接到蓝牙设备 连接则 播放和录音都切换蓝牙
                if (mAppConfig?.currentMIC == 3) BluetoothUtil.getInstance(activity?.applicationContext).closeSco()
                if (mPlayerSetting?.curentFilebean != null) {
                    if (playState === PlayState.PLAY_PAUSE) {
                        mainActivity?.resumePlay()
                    } else {
                        //当前若不是属于继续播放，则开始播放
                        jhsv_draw?.smoothScrollTo(0, 0)
                        mainActivity?.startPlay()
                    }
                } else
                    Toast.makeText(activity, getString(R.string.tip_nofile_select), Toast.LENGTH_SHORT).show()
            }
            R.id.iv_bt_play_pause -> {//暂停播放按钮
                mainActivity?.pausePlay()
            }
        }

    }

    /**
     * Has to be called before any recorder or player callback reaches this fragment; it is not
     * called from this class.
     */
    fun setListener() {
        mainActivity?.setValvoliaPlayerStatusListener(mValvoliaPlayerStatusListener)
        mainActivity?.setValvoliaRecorderStatusListener(mValvoliaRecorderStatusListener)
    }

    @SuppressLint("NewApi")
    private fun initView(view: View) {
        jsb_voice_volum = view.findViewById(R.id.jsb_voice_volum)
        ll_scr_draw = view.findViewById(R.id.ll_scr_draw)
        jhsv_draw = view.findViewById(R.id.jhsv_draw)
        iv_bt_play_pause = view.findViewById(R.id.iv_bt_play_pause)
        trv_time_ruler = view.findViewById(R.id.trv_time_ruler)
        tv_voice_origin = view.findViewById(R.id.tv_voice_origin)
        tv_state_midle = view.findViewById(R.id.tv_state_midle)
        tv_state_right = view.findViewById(R.id.tv_state_right)


        iv_bt_tip = view.findViewById(R.id.iv_bt_tip)
        iv_bt_start = view.findViewById(R.id.iv_bt_start)
        iv_bt_stop = view.findViewById(R.id.iv_bt_stop)
        iv_bt_play = view.findViewById(R.id.iv_bt_play)
        iv_bt_pause = view.findViewById(R.id.iv_bt_pause)
        tv_record_time = view.findViewById(R.id.tv_record_time)
        id_text_total = view.findViewById(R.id.id_text_total)
        iv_bt_tip?.setOnClickListener(this)
        iv_bt_start?.setOnClickListener(this)
        iv_bt_stop?.setOnClickListener(this)
        iv_bt_play?.setOnClickListener(this)
        iv_bt_pause?.setOnClickListener(this)
        iv_bt_play_pause?.setOnClickListener(this)
        iv_bt_stop?.setOnLongClickListener(this)
        iv_bt_pause?.setOnLongClickListener(this)
        jhsv_draw?.setScrollViewListener(mScrollingListener)
        // Over-scroll effects are turned off for the waveform scroller.
        jhsv_draw?.overScrollMode = View.OVER_SCROLL_NEVER
        //获取最小刻度步长（屏幕的宽）
        minSpace = windowWith
        trv_time_ruler?.setOnBarMoveListener(onBarMoveListener)
        trv_time_ruler?.setOnDrawWareClick(mOnDrawWareClick)
        jsb_voice_volum?.setOnSeekBarMoveListener(mOnSeekBarMoveListener)
        // Shown by drawWave while a non-1002 file is decoded.
        mLoadingDialog = LoadingDialog(activity, getString(R.string.codecing), R.drawable.ic_dialog_loading)
    }

    /**
     * Returns the screen to play-ready. Because updataView runs last, the zeroed time is replaced
     * by the current file's length when a file is selected.
     */
    fun resetTimeRuler() {
        playerPosition=0
        iv_bt_stop?.visibility = View.GONE
        iv_bt_play?.visibility = View.VISIBLE
        iv_bt_play_pause?.visibility = View.GONE
        tv_state_right?.text = getString(R.string.text_control_play)
        trv_time_ruler?.resetTimeRuler(minSpace)
        tv_record_time?.text = "00:00:00.0"
        updataView()
    }

    /**
     * 底部滚动条拖动监听
     */
    private var mScrollingListener: ValvoliaHorizontalScrollView.ScrollingListener = object : ValvoliaHorizontalScrollView.ScrollingListener {
        override fun onScrollChanged(x: Int, y: Int, oldx: Int, oldy: Int) {
            start_X = x
        }

        // Zoom only works with a file selected and nothing recording, paused, playing or paused in
        // playback. A scale of 1.2 makes spaceAdd true; 0.8 makes it false.
        override fun onZoom(mScale: Float) {
            // 若当前已选择播放文件，则可放大缩小尺子,录音和播放状态不可操作
            if (mPlayerSetting?.curentFilebean != null && recordState != RecordState.RECORDING  && recordState != RecordState.RECORD_PAUSE && playState != ControlFragment.PlayState.PLAYING  && playState != ControlFragment.PlayState.PLAY_PAUSE) {
                spaceAdd = mScale > 1
                trv_time_ruler?.setRulesMultiple(spaceAdd, minSpace)
            }
        }

        // The file waveform is redrawn once the gesture ends, under the same conditions as
        // zooming.
        override fun onZoomFinished() {
            // 若当前已选择播放文件，则可放大缩小尺子,录音和播放状态不可操作
            if (mPlayerSetting?.curentFilebean != null && recordState != RecordState.RECORDING  && recordState != RecordState.RECORD_PAUSE && playState != ControlFragment.PlayState.PLAYING  && playState != ControlFragment.PlayState.PLAY_PAUSE) {
                trv_time_ruler?.showFileWave()
            }
        }
    }

    /**
     * Opened by a double tap on the waveform; offers details, share and delete for the current
     * file.
     */
    private fun showOprateDialog() {
        val dialog = Dialog(activity)
        val diaView = layoutInflater.inflate(R.layout.dialog_oprate3, null)
        dialog.setContentView(diaView)
        val dialog_oprate_details = diaView.findViewById<RelativeLayout>(R.id.dialog_oprate_details)
        val dialog_oprate_share = diaView.findViewById<RelativeLayout>(R.id.dialog_oprate_share)
        val dialog_oprate_delete = diaView.findViewById<RelativeLayout>(R.id.dialog_oprate_delete)
        dialog_oprate_details.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val bundle = Bundle()
                // The current FileBean is passed to FileLookActivity as a Serializable extra.
                bundle.putSerializable("FileBean", mPlayerSetting?.curentFilebean)
                startActivity(FileLookActivity::class.java, bundle)
                dialog.cancel()
            }
        })
        dialog_oprate_share.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val share_intent = Intent(Intent.ACTION_SEND)
                share_intent.type = "*/*"
                // A content Uri from the app's FileProvider, readable by the app the user picks.
                share_intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".fileprovider", File(mPlayerSetting?.curentFilebean?.filePath)))
                share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(Intent.createChooser(share_intent, getString(R.string.share_to)))
                dialog.cancel()
            }
        })
        dialog_oprate_delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // This dialog closes before the delete confirmation opens.
                dialog.cancel()
                showdeleteFileDialog()
            }
        })
        // A Dialog builds its window when it is constructed, so the window is there.
        val window = dialog.window!!
        val lp = window.attributes
        window.setGravity(Gravity.CENTER_HORIZONTAL)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Moves the dialog above center by a ninth of the screen height; on an 1800 px screen y is
        // -200. The width is fixed at 600 px.
        lp.y = -windowHigh / 9
        lp.width = 600
        window.attributes = lp
        dialog.show()
    }

    /**
     * Asks for confirmation; on yes, playback stops before the file is deleted, then the ruler,
     * title, times and seekbar go back to the empty state.
     */
    private fun showdeleteFileDialog() {
        val dialog = AlertDialog.Builder(activity).create()
        DialogUtils.showDialogConfig(activity, dialog,
                getString(R.string.tip_warning),
                getString(R.string.tip_sure_when_delete),
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        dialog.cancel()
                        mainActivity?.stopPlay()
                        mainActivity?.deleteCurentFile()
                        trv_time_ruler?.resetTimeRuler(minSpace)
                        mainActivity?.setcontrolTile(getString(R.string.text_control_title))
                        //刷新控制器状态
                        updataView()
                        //刷新seekbar为空
                        trv_time_ruler?.drawSeekbar(-2, 1, true)
                        tv_record_time?.text = "00:00:00.0"
                    }
                })
    }

    /**
     * Renames the mark at position_x on the ruler with the entered name; the old name is shown in
     * the edit field.
     */
    private fun showReNameMark(position_x: Int, mark: AudioMark?) {
        val dialog = AlertDialog.Builder(activity).create()
        DialogUtils.showDialogEdit(activity, dialog, resources.getString(R.string.mark_rename), mark?.name, object : DialogUtils.onMyClickListener {
            override fun onClick(name: String?, content: String?) {
                trv_time_ruler?.reNameMarkPiont(activity, position_x, name)
            }
        })
    }

    private var mOnDrawWareClick: OnDrawWareClick = object : OnDrawWareClick {
        // While playing or paused the live player seeks; otherwise only the start point for the
        // next play is set.
        override fun onSeekPositon(position: Float, position_X: Float) {
            if (playState === ControlFragment.PlayState.PLAYING || playState === ControlFragment.PlayState.PLAY_PAUSE) {
                mainActivity?.seekPosition(position)
            } else {
                mainActivity?.seekToPlay(position)
            }
        }

        override fun onDoubleClick() {
            showOprateDialog()
        }

        // The mark popup opens first; a click_X of -1 skips the seek, and any other value seeks as
        // in onSeekPositon and moves the drawn seekbar.
        override fun onPositionClick(position_x: Int, start_x: Float, click_X: Float, mark: AudioMark) {
            showDeleteMakeDialog(position_x, start_x.toInt(), mark)
            if (click_X != -1f) {
                if (playState === ControlFragment.PlayState.PLAYING || playState === ControlFragment.PlayState.PLAY_PAUSE) {
                    mainActivity?.seekPosition(click_X)
                    trv_time_ruler?.drawSeekbar(click_X)
                } else {
                    mainActivity?.seekToPlay(click_X)
                    trv_time_ruler?.drawSeekbar(click_X)
                }
            }
        }
    }
    private val onBarMoveListener = object : OnBarMoveListener {
        override fun onMaxScale() {
            showMaxorMinDialog(getString(R.string.dialog_max_tip))
        }

        override fun onMinScale() {
            showMaxorMinDialog(getString(R.string.dialog_mix_tip))
        }
    }
    /**
     * Dragging only moves the slider's limit; the gain and the bubble change when OnSeekBar fires.
     * voice is a percent, so 75 gives a rate of 0.75.
     */
    private var mOnSeekBarMoveListener = object : OnSeekBarMoveListener {
        override fun OnSeekBarMove(voice: Int, pos_X: Float, view_Y: Float) {
            jsb_voice_volum?.setMaxSeek(voice.toDouble() / 100.0)
        }

        override fun OnSeekBar(voice: Int, pos_X: Float, view_Y: Float) {
            showVoiceDialog(voice, pos_X.toInt(), view_Y)
            mainActivity?.setGainRate(voice.toDouble() / 100.0)
        }
    }

    //显示mark点击弹框
    private fun showDeleteMakeDialog(position_x: Int, pos_X: Int, mark: AudioMark) {
        // Ruler seeking is turned off while the popup is open and back on in its dismiss listener,
        // so a tap outside closes it without seeking.
        val mPopupWindow = PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        val view = layoutInflater.inflate(R.layout.dialog_delete, null)
        mPopupWindow.contentView = view
        //  will be dismissed by a click
        mPopupWindow.isOutsideTouchable = true
        mPopupWindow.isTouchable = true
        mPopupWindow.update()
        trv_time_ruler?.setEnableSeek(false)
        // Turns the ruler coordinate into an offset from screen center: with pos_X 1500, start_X
        // 1000 and width 1080, x is 1500 - 1000 - 540 + 4 = -36. It is shown 100 px up.
        mPopupWindow.showAtLocation(tv_record_time, Gravity.CENTER, pos_X - start_X - windowWith / 2 + 4, -100)
        //分别获取到View视图中的对应的组件
        val rl_dialog_delete = view.findViewById<RelativeLayout>(R.id.rl_dialog_delete)
        // Deletes the mark and closes the popup; tapping the name opens the rename dialog instead.
        rl_dialog_delete.setOnClickListener { trv_time_ruler?.removeMarkPiont(position_x); mPopupWindow.dismiss() }
        mPopupWindow.setOnDismissListener { trv_time_ruler?.setEnableSeek(true) }
        val dialog_mark_name = view.findViewById<TextView>(R.id.dialog_mark_name)
        dialog_mark_name.text = mark.name
        dialog_mark_name.setOnClickListener { showReNameMark(position_x, mark); mPopupWindow.dismiss() }
    }

    //获取屏幕宽度
    private val windowWith: Int
        get() {
            // Read from the resources' display metrics on each access.
            return resources.displayMetrics.widthPixels
        }

    //获取屏幕高度
    private val windowHigh: Int
        get() {
            return resources.displayMetrics.heightPixels
        }

    //显示最大值最小范围在屏幕中间
    private fun showMaxorMinDialog(str: String) {
        // Cancels any pending close before showing a new bubble, so a quick second hit keeps the
        // newest one on screen the full 800 ms.
        if (timerMaxorMinDialog != null) timerMaxorMinDialog!!.cancel()
        if (mTimerMaxorMinDialog != null) mTimerMaxorMinDialog!!.cancel()
        val view = layoutInflater.inflate(R.layout.toast_max_mix, null)
        if (mPopupWindowMaxorMinDialog != null) {
            if (mPopupWindowMaxorMinDialog!!.isShowing) {
                if (mPopupWindowMaxorMinDialog != null) mPopupWindowMaxorMinDialog!!.dismiss()
                mPopupWindowMaxorMinDialog = null
            }
        }
        // A new popup is made on each call, 130 px high and as wide as its text.
        mPopupWindowMaxorMinDialog = PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, 130)
        if (mPopupWindowMaxorMinDialog != null) mPopupWindowMaxorMinDialog!!.contentView = view
        val tv_toast_str = view.findViewById<TextView>(R.id.tv_toast_str)
        tv_toast_str.text = str
        if (mPopupWindowMaxorMinDialog != null) mPopupWindowMaxorMinDialog!!.update()
        // Centered horizontally and raised by an eleventh of the screen height.
        if (mPopupWindowMaxorMinDialog != null) mPopupWindowMaxorMinDialog!!.showAtLocation(id_text_total, Gravity.CENTER, 0, -windowHigh / 11)
        timerMaxorMinDialog = Timer()
        mTimerMaxorMinDialog = object : TimerTask() {
            override fun run() {
                mHandle.sendEmptyMessage(MAX_MIN_DIALOG)
            }
        }
        if (timerMaxorMinDialog != null) timerMaxorMinDialog!!.schedule(mTimerMaxorMinDialog, 800)

    }

    //显示当前音量大小(可调音量)的大小
    private fun showVoiceDialog(voice: Int, pos_X: Int, view_Y: Float) {
        // Same pattern as showMaxorMinDialog: cancel the pending close, replace the bubble, and
        // post GAIN_DIALOG after 800 ms.
        if (timerVoiceDialog != null) timerVoiceDialog!!.cancel()
        if (mTimerTaskVoiceDialog != null) mTimerTaskVoiceDialog!!.cancel()
        val view = layoutInflater.inflate(R.layout.dialog_voice, null)
        if (mPopupWindowVoiceDialog != null) {
            if (mPopupWindowVoiceDialog!!.isShowing) {
                if (mPopupWindowVoiceDialog != null) mPopupWindowVoiceDialog!!.dismiss()
                mPopupWindowVoiceDialog = null
            }
        }
        // A fixed 100 by 130 px bubble.
        mPopupWindowVoiceDialog = PopupWindow(100, 130)
        if (mPopupWindowVoiceDialog != null) mPopupWindowVoiceDialog!!.contentView = view
        val tv_dialog_voice = view.findViewById<TextView>(R.id.tv_dialog_voice)
        // A voice of 75 shows as "75 %".
        tv_dialog_voice.text = voice.toString() + " %"
        if (mPopupWindowVoiceDialog != null) mPopupWindowVoiceDialog!!.update()
        // Placed below the slider at the touch x, then raised by the touch y plus 150 px.
        if (mPopupWindowVoiceDialog != null) mPopupWindowVoiceDialog!!.showAsDropDown(jsb_voice_volum, pos_X, (-view_Y - 150).toInt())
        //800ms后结束气泡
        timerVoiceDialog = Timer()
        mTimerTaskVoiceDialog = object : TimerTask() {
            override fun run() {
                mHandle.sendEmptyMessage(GAIN_DIALOG)
            }
        }
        if (timerVoiceDialog != null) timerVoiceDialog!!.schedule(mTimerTaskVoiceDialog, 800)

    }

    /**
     * Loads a chosen file: playback stops and the seekbar, marks and ruler are cleared before
     * drawing starts. Type 1002 is drawn directly; other types show the loading dialog first.
     */
    fun drawWave(mFileBean: FileBean) {
        trv_time_ruler?.isDrawingFile(true)
        mainActivity?.seekToPlay(0f)
        trv_time_ruler?.drawSeekbar(0, 1, true)
        mainActivity?.stopPlay()
        trv_time_ruler?.drawRecordStop()
        trv_time_ruler?.clearMark()
        trv_time_ruler?.resetTimeRuler(minSpace)
        if (mFileBean.fileType == 1002) {
            mHandle.sendEmptyMessage(DRAW_FILE)
        } else {
            mLoadingDialog?.show()
            mHandle.sendEmptyMessage(PCM_LOADING_DIALOG)
        }
        // Position, duration, buttons and labels return to play-ready, and the title becomes the
        // file name if it has one.
        playerPosition = 0
        playerDration = 0
        iv_bt_start?.visibility = View.VISIBLE
        iv_bt_pause?.visibility = View.GONE
        iv_bt_stop?.visibility = View.GONE
        iv_bt_play?.visibility = View.VISIBLE
        iv_bt_play_pause?.visibility = View.GONE
        tv_state_midle?.text = getString(R.string.text_control_start)
        tv_state_right?.text = getString(R.string.text_control_play)
        if (mFileBean.fileName != null) mainActivity?.setcontrolTile(mFileBean.fileName)
        updataView()
    }

    /**
     * Shows the current file's length as the elapsed time and as the centered total; with no file,
     * zero and an empty total.
     */
    fun updataView() {
        if (mPlayerSetting?.curentFilebean != null) {
            if(tv_record_time!=null) tv_record_time?.text = TimeformatUtils.formatTime_ms(mPlayerSetting?.curentFilebean?.fileTime)
            if(id_text_total!=null)id_text_total?.text = TimeformatUtils.formatTimeCenter(mPlayerSetting?.curentFilebean?.fileTime)
        } else {
            if(tv_record_time!=null)tv_record_time?.text = "00:00:00.0"
            if(id_text_total!=null)id_text_total?.text = ""
        }
    }

    override fun onResume() {
        super.onResume()
        // The ruler canvas is redrawn in full every time the fragment resumes.
        trv_time_ruler?.refreshCanvas(true)
    }

    /**
     * When shown, the title comes from the current file first, then from toolbarText during an
     * active or paused recording, and otherwise is the default title.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (mPlayerSetting?.curentFilebean != null) {
                if (mPlayerSetting?.curentFilebean?.fileName != null)
                    mainActivity?.setcontrolTile(mPlayerSetting?.curentFilebean?.fileName!!)
            } else if (recordState != RecordState.RECORD_STOP && recordState != RecordState.IDLE) {
                if (mainActivity?.toolbarText != null)
                    mainActivity?.setcontrolTile(mainActivity?.toolbarText!!)
            } else {
                mainActivity?.setcontrolTile(getString(R.string.text_control_title))
            }
        }
    }

    /**
     * This pairs with the registration in onCreateView. Clearing the current file here means a
     * recreated fragment starts with no file selected. The popups' timer threads end here too.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPlayerSetting?.saveCurentFilebean(null)
        activity?.unregisterReceiver(mDeviceConnetReceiver)
        timerVoiceDialog?.cancel()
        timerMaxorMinDialog?.cancel()
    }
}
