/*
 * Shows a portrait splash screen that fades in over one second, then asks for storage and
 * audio-recording permissions before moving on to the guide or main screen. Once permission
 * passes, it prepares the recording folders, clears the saved playback item, sends a stop action
 * to AudioService and checks that the microphone is free. If the microphone is busy, a one-button
 * dialog exits the app. Otherwise defaults may be applied, AudioService, DevListenerService and
 * PhoneListenService are started, and the next activity opens before this one finishes. The
 * system's permission result is passed back through PermissionUtil, which holds the shared
 * callback object.
 */
package com.valvolia.smart.record.activitys

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import com.valvolia.libraryjiayzsdk.db.AppConfig
import com.valvolia.libraryjiayzsdk.db.PlayerSetting
import com.valvolia.libraryjiayzsdk.services.AudioService
import com.valvolia.libraryjiayzsdk.services.DevListenerService
import com.valvolia.libraryjiayzsdk.utils.DialogUtils
import com.valvolia.libraryjiayzsdk.utils.ExitAppUtils
import com.valvolia.libraryjiayzsdk.utils.LogUtil
import com.valvolia.libraryjiayzsdk.utils.PermissionUtil
import com.valvolia.libraryjiayzsdk.utils.StatusBarUtils
import com.valvolia.opensdk.utils.FileUtil
import com.valvolia.opensdk.utils.RecordSetting
import com.valvolia.opensdk.utils.ToolUtils
import com.valvolia.smart.record.R
import com.valvolia.smart.record.base.BaseActivity
import com.valvolia.smart.record.services.PhoneListenService
import java.util.Locale

class WelcomeActivity : BaseActivity() {
    private var splash_view: View? = null
    /**
     * The three settings objects are created once per activity and shared by the permission
     * callback and setDataDef; they are read with safe calls, except the two flags, which use !!.
     */
    private  var mAppConfig: AppConfig? = AppConfig()
    private var mRecordSetting: RecordSetting? = RecordSetting()
    private var mPlayerSetting: PlayerSetting? = PlayerSetting()
    /**
     * Both permissions are requested together in one chekPermissions call when the fade-in ends.
     */
    private var permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO )
    override fun getLayoutResID(): Int {
        return 0
    }
    /**
     * The status bar is set before flash inflates the layout, and nothing further runs until the
     * animation ends.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBar(this, false, true)
        flash()
    }

    override fun onDestroyBase() {
    }

    private fun flash(){
        //强制为竖屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // The layout is inflated by hand and kept in splash_view so the same view can be animated;
        // getLayoutResID returns 0 instead of naming it.
        splash_view = LayoutInflater.from(this).inflate(R.layout.activity_welcome, null)
        setContentView(splash_view)
        //添加动画效果
        val fadeIn = AlphaAnimation(0.1f, 1.0f)
        fadeIn.duration = 1000
        splash_view?.startAnimation(fadeIn)
        // The permission check waits for onAnimationEnd, so the request appears only after the
        // one-second fade from 10% to full opacity.
        fadeIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                PermissionUtil.getInstance().chekPermissions(
                    this@WelcomeActivity, permissions, mIPermissionsResult
                )
            }
        })
    }

    /**
     * 设置app所需的默认值
     */
    private fun  setDataDef(){
        //获取当前语言
        val locale = Locale.getDefault()
            .toString()
        // setDataDef applies a fixed set of recording and app defaults; the locale string is only
        // logged, and the language is always set to 1 whatever the locale is.
        mRecordSetting?.fileType = 1002
        mRecordSetting?.fileName = "File"
        // The path is built from the name set just above, so fileName must be assigned before this
        // call.
        mRecordSetting?.setFilePath(
            FileUtil.setFileName(mRecordSetting?.getFileName(), true)
        )
        // Sample rate of 48000 Hz.
        mRecordSetting?.setSampleRateInHz(48000)
        mRecordSetting?.setFormat(
            16
        )
        //声道
        mRecordSetting?.getChannel()
        //保存app语言
        mAppConfig?.setLanguage(
            1
        )
        LogUtil.i("当前语言=$locale")
        //保存通道数配置
        mRecordSetting?.setChannelConfig(10001)
        //保存麦克来源
        mAppConfig?.setMicOrigin(MediaRecorder.AudioSource.MIC)
        //保存加躁等级
        mAppConfig?.setJiazaoGrad(0)
        //保存混响
        mAppConfig?.setRenSheng(0)
        //保存的直接回放的状态
        mAppConfig?.setIsRecordPlay(false)
        //设置语音提示开关
        mAppConfig?.setAddVoiceTip(false)
        //设置原声预览开启状态
        mAppConfig?.setLongPause(false)
        //设置蓝牙耳机开启状态
        mAppConfig?.setBandLuck(true)
        //设置第一次启动
        mAppConfig?.setFirstRun(false)
        //设置初始化通话状态
        mAppConfig?.setCallState(0)
    }

    //权限回调
    private var mIPermissionsResult: PermissionUtil.IPermissionsResult = object : PermissionUtil.IPermissionsResult {
        // With external storage at /storage/emulated/0, the record folder becomes
        // /storage/emulated/0/SmartRecorder/, and the temp folder and its draw.pcm file are placed
        // under it.
        override fun passPermissons() {
            LogUtil.d("申请权限成功")
            val mAudioPath = String.format(
                Locale.getDefault(),
                "%s/SmartRecorder/",
                Environment.getExternalStorageDirectory().absolutePath
            )
            val mAudioTemPath = String.format(
                Locale.getDefault(),
                mAudioPath + "/temp/",
                Environment.getExternalStorageDirectory().absoluteFile
            )
            // A failed folder creation is only logged; the earlier directory setting stays
            // unchanged and startup goes on.
            if (FileUtil.createOrExistsDir(mAudioPath)) {
                mRecordSetting?.setRecordDir(mAudioPath)
            } else {
                LogUtil.e("文件夹创建失败：$mAudioPath")
            }
            if (FileUtil.createOrExistsDir(mAudioTemPath)) {
                mRecordSetting?.setRecordTempDir(mAudioTemPath)
                mRecordSetting?.setRecordTempPath(
                    mAudioTemPath + "draw.pcm"
                )
            } else {
                LogUtil.e("文件夹创建失败：$mAudioTemPath")
            }
            //同时清除播放状态
            mPlayerSetting?.saveCurentFilebean(null)
            //先停止服务的所有任务
            val stopIntent = Intent(this@WelcomeActivity, AudioService::class.java)
            // The stop action is sent on every pass, before the microphone check and before any
            // init action reaches AudioService.
            stopIntent.action = "com.valvolia.smart.record.audio.ACTION_REC_STOP"
            this@WelcomeActivity.startService(stopIntent)
            //判断麦克风是否可用
            //不可用提示并退出
            if (!ToolUtils.validateMicAvailability()) {
                // A busy microphone leaves this activity open behind the dialog, and no service is
                // started or activity opened here.
                showMicbeUsedDialog()
            } else {
                // A null firstRun throws here because of !!. First-run path: setDataDef also sets
                // firstRun to false, the services start and the guide always opens, whatever
                // showGuide holds.
                if (mAppConfig?.firstRun!!) {
                    //重置默认值
                    setDataDef()
                    //进去后需要引导的
                    //开启对讲机的录音软件服务
                    val intent = Intent(
                        this@WelcomeActivity,
                        AudioService::class.java
                    )
                    intent.action = "com.valvolia.smart.record.audio.ACTION_REC_INIT"
                    startService(intent)
                    val devListenerIntent = Intent(
                        this@WelcomeActivity,
                        DevListenerService::class.java
                    )
                    startService(devListenerIntent)
                    setIntentActivity(GuideActivity::class.java)
                    //开启检测通话电话状态的服务
                    val phoneListenIntent = Intent(
                        this@WelcomeActivity,
                        PhoneListenService::class.java
                    )
                    startService(phoneListenIntent)
                } else {
                    //文件类型为0时重置默认值
                    if (mRecordSetting?.getFileType() == 0) {
                        setDataDef()
                    }
                    //将播放状态保存为无
                    mPlayerSetting?.saveCurentFilebean(null)
                    //开启对讲机的录音软件服务
                    val intent = Intent(
                        this@WelcomeActivity,
                        AudioService::class.java
                    )
                    intent.action = "com.valvolia.smart.record.audio.ACTION_REC_INIT"
                    startService(intent)
                    val devListenerIntent = Intent(
                        this@WelcomeActivity,
                        DevListenerService::class.java
                    )
                    startService(devListenerIntent)
                    //开启检测通话电话状态的服务
                    val phoneListenIntent = Intent(
                        this@WelcomeActivity,
                        PhoneListenService::class.java
                    )
                    startService(phoneListenIntent)
                    // showGuide is also forced with !!: true opens GuideActivity, false opens
                    // MainActivity.
                    if (mAppConfig?.showGuide!!) {
                        //进去后需要引导的
                        setIntentActivity(GuideActivity::class.java)
                    } else {
                        //进去后不需要引导的
                        setIntentActivity(MainActivity::class.java)
                    }
                }
                // finish runs in both branches after the next activity is requested, so going back
                // from there does not return to the splash.
                this@WelcomeActivity.finish()
            }
        }
        // A denial ends the splash without creating folders or starting any service.
        override fun forbitPermissons() {
            LogUtil.d("申请权限失败")
            //申请权限失败直接退出
            this@WelcomeActivity.finish()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // The system result is handed, with this activity, to the same PermissionUtil instance
        // whose chekPermissions call started the request in flash.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionUtil.getInstance()
            .onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    /**
     * 监听Back键按下事件,关闭当前页面
     */
    override fun onBackPressed() {
        // Back closes the splash at any stage, including while the fade or permission request is
        // still pending.
        super.onBackPressed()
        finish()
    }
    /**
     * 麦克风被占用提示对话框
     */
    private fun showMicbeUsedDialog() {
        // The dialog is created empty and passed to DialogUtils along with the title, message and
        // listener; the listener keeps this reference so it can cancel the same dialog.
        val alertDialog = AlertDialog.Builder(this).create()
        DialogUtils.showDialogConfigOneButton(this, alertDialog, getString(R.string.tip_warning),
            getString(R.string.tip_sure_when_mic_used), object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The activity is finished and the dialog cancelled before the app-wide exit
                    // call is made with true.
                    finish()
                    alertDialog.cancel()
                    ExitAppUtils.getInstance().exit(true)
                }
            })
    }
}
