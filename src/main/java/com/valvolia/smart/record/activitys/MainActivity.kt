/*
 * Hosts three fragments in one container and shows one at a time, switched by a bottom radio
 * group, with the shared toolbar reconfigured for each page. Recording and playback calls from the
 * fragments pass through this activity to the binder of a bound AudioService; each call is dropped
 * while that binder is null. The activity also holds a screen wake lock while in front when
 * AppConfig allows it, needs two back presses to exit, and recreates itself when a
 * language-refresh event arrives over EventBus. Every fragment reference is set up in onCreate and
 * cleared in onDestroyBase.
 */
package com.valvolia.smart.record.activitys

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.os.StrictMode
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import com.valvolia.libraryjiayzsdk.db.AppConfig
import com.valvolia.libraryjiayzsdk.db.PlayerSetting
import com.valvolia.libraryjiayzsdk.services.AudioService
import com.valvolia.libraryjiayzsdk.services.AudioService.MyBinder
import com.valvolia.libraryjiayzsdk.services.DevListenerService
import com.valvolia.libraryjiayzsdk.utils.APPVersionUpdate
import com.valvolia.libraryjiayzsdk.utils.DialogUtils
import com.valvolia.libraryjiayzsdk.utils.ExitAppUtils
import com.valvolia.opensdk.bean.FileBean
import com.valvolia.opensdk.listner.ValvoliaPlayerStatusListener
import com.valvolia.opensdk.listner.ValvoliaRecorderStatusListener
import com.valvolia.smart.record.R
import com.valvolia.smart.record.base.BaseActivity
import com.valvolia.smart.record.fragments.ControlFragment
import com.valvolia.smart.record.fragments.MainFragment
import com.valvolia.smart.record.fragments.SettingFragment
import com.valvolia.smart.record.services.PhoneListenService

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {
    private var mainRadioGroup: RadioGroup? = null
    private var main_pager2: RadioButton? = null
    /**
     * Stays null from onCreate until onServiceConnected runs, and again after a disconnect; the
     * forwarding methods below check it, so calls made in that gap do nothing.
     */
    private var serviceBinder: MyBinder? = null

    /**
     * Replaced on each bandLuck call and released in onPause and onDestroyBase.
     */
    private var mWakeLock: PowerManager.WakeLock? = null

    /**
     * Its curentFilebean is the file the control page plays; startPlay, Start, decodeFile and the
     * control-page title all depend on whether it is set.
     */
    private var mPlayerSetting = PlayerSetting()
    /**
     * Its bandLuck flag decides whether bandLuck takes a wake lock.
     */
    private var mAppConfig = AppConfig()

    private var mianfragment: MainFragment? = null
    private var controlfragment: ControlFragment? = null
    private var settingfragment: SettingFragment? = null
    /**
     * Shown as the control-page title only when a current file is set; otherwise SwitchTo uses the
     * default control title.
     */
    var toolbarText: String = ""

    override fun getLayoutResID(): Int {
        return R.layout.activity_main
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before any event can arrive and unregistered in onDestroyBase.
        EventBus.getDefault().register(this)
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
        initView()
        initFragment(savedInstanceState)
        // Runs the version check off the main thread; Looper.prepare gives this thread a Looper so
        // code that needs one can be created there.
        Thread {
            Looper.prepare()
            APPVersionUpdate(this@MainActivity).checkVersion(false)
        }.start()


        val serviceIntent = Intent(this, AudioService::class.java)
        // The connection arrives later through mServiceConnection, so serviceBinder is still null
        // when onCreate returns and early commands are dropped.
        bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE)

    }

    private val mServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Once the binder is stored, the control fragment is asked to setListener; listener
            // setters called before this point would have been dropped by the null check.
            serviceBinder = service as MyBinder
            this@MainActivity.controlfragment?.setListener()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            serviceBinder = null
        }
    }

    /**
     * Delivered on the main thread; any string other than EVENT_REFRESH_LANGUAGE is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(str: String) {
        if (str == EVENT_REFRESH_LANGUAGE) {
            changeAppLanguage()
            recreate()
            main_pager2?.isChecked = true
            mainRadioGroup?.check(R.id.main_pager2)
        }
    }

    /**
     * After a restore the control tab is selected again.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mainRadioGroup?.check(R.id.main_pager2)
    }

    fun startRecordSave() {
        if (serviceBinder != null) {
            serviceBinder?.startRecordSave()
        }
    }

    fun startPlayRecord() {
        if (serviceBinder != null) {
            serviceBinder?.startPlayRecord()
        }
    }

    fun stopPlayRecord() {
        if (serviceBinder != null) {
            serviceBinder?.stopPlayRecord()
        }
    }

    fun pauseRecord() {
        if (serviceBinder != null) {
            serviceBinder?.pauseRecord()
        }
    }

    fun resumeRecord() {
        if (serviceBinder != null) {
            serviceBinder?.resumeRecord()
        }
    }

    fun pauseRecordSave() {
        if (serviceBinder != null) {
            serviceBinder?.pauseRecordSave()
        }
    }

    fun resumeRecordSave() {
        if (serviceBinder != null) {
            serviceBinder?.resumeRecordSave()
        }
    }

    /**
     * Returns -1 when not bound, so callers can tell "no service" apart from a state reported by
     * the service.
     */
    fun getPlayStates(): Int {
        if (serviceBinder != null) {
            return serviceBinder?.getPlayStates()!!
        }
        return -1
    }

    fun stopRecordSave() {
        if (serviceBinder != null) {
            serviceBinder?.stopRecordSave()
        }
    }

    fun doJiangZao() {
        if (serviceBinder != null) {
            serviceBinder?.doJiangZao()
        }
    }

    fun doRenSheng() {
        if (serviceBinder != null) {
            serviceBinder?.doRenSheng()
        }
    }

    fun setGainRate(gain: Double) {
        if (serviceBinder != null) {
            serviceBinder?.setGainRate(gain)
        }
    }

    fun releaseRecord() {
        if (serviceBinder != null) {
            serviceBinder?.releaseRecord()
        }
    }

    /**
     * Needs both a binder and a current file; the file's path is what the service is told to play.
     */
    fun startPlay() {
        if (serviceBinder != null) {
            if (mPlayerSetting?.curentFilebean != null) {
                serviceBinder?.startPlay(mPlayerSetting?.curentFilebean?.filePath)
            }
        }
    }

    /**
     * Unlike startPlay it passes no path, but still does nothing unless a current file is set.
     */
    fun Start() {
        if (serviceBinder != null) {
            if (mPlayerSetting?.curentFilebean != null) {
                serviceBinder?.start()
            }
        }
    }

    /**
     * Same two checks as startPlay, then hands the current file's path to the service for
     * decoding.
     */
    fun decodeFile() {
        if (serviceBinder != null) {
            if (mPlayerSetting?.curentFilebean != null) {
                serviceBinder?.decodeFile(mPlayerSetting?.curentFilebean?.filePath)
            }
        }
    }

    fun pausePlay() {
        if (serviceBinder != null) {
            serviceBinder?.pausePlay()
        }
    }

    fun resumePlay() {
        if (serviceBinder != null) {
            serviceBinder?.resumePlay()
        }
    }

    /**
     * -1f stands for "not bound", since the binder is not there to report a position.
     */
    fun getSeekPosition(): Float {
        return if (serviceBinder != null) serviceBinder?.getSeekPosition()!! else -1f
    }

    fun resetSeek() {
        if (serviceBinder != null) {
            serviceBinder?.resetSeekPosition()
        }
    }

    fun seekPosition(position: Float) {
        if (serviceBinder != null) {
            serviceBinder?.seekTo(position)
        }

    }

    fun seekToPlay(position: Float) {
        if (serviceBinder != null) {
            serviceBinder?.seekPlay(position)
        }
    }

    fun stopPlay() {
        if (serviceBinder != null) {
            serviceBinder?.stopPlay()
        }
    }

    /**
     * Only takes effect once bound; a listener passed earlier is not kept.
     */
    fun setValvoliaPlayerStatusListener(mValvoliaPlayerStatusListener: ValvoliaPlayerStatusListener) {
        if (serviceBinder != null) {
            serviceBinder?.setValvoliaPlayerStatusListener(mValvoliaPlayerStatusListener)
        }
    }

    fun setValvoliaRecorderStatusListener(mValvoliaRecorderStatusListener: ValvoliaRecorderStatusListener) {
        if (serviceBinder != null) {
            serviceBinder?.setValvoliaRecorderStatusListener(mValvoliaRecorderStatusListener)
        }
    }

    private fun initView() {
        mainRadioGroup = findViewById(R.id.main_radioGroup)
        main_pager2 = findViewById(R.id.main_pager2)

        // Recording settings are blocked while a recording is running or paused, and a warning
        // dialog is shown instead.
        getToolbar_setting()?.setOnClickListener {
            if (controlfragment?.recordState == ControlFragment.RecordState.RECORDING || controlfragment?.recordState == ControlFragment.RecordState.RECORD_PAUSE) {
                showOprateDialog(getString(R.string.tip_cannot_when_recording))
            } else
                setIntentActivity(RecordSettingActivity::class.java)
        }

        // The label works as a toggle: when it reads the "more select" text, select mode is turned
        // on, otherwise off, and the label becomes whatever text selectMode returns.
        getTv_more_select()?.setOnClickListener {
            val isMoreSelectLabel =
                getTv_more_select()?.text?.equals(resources.getString(R.string.text_more_select))
            if (isMoreSelectLabel!!) {
                getTv_more_select()?.text = (mianfragment?.selectMode(true))
            } else {
                getTv_more_select()?.text = (mianfragment?.selectMode(false))
            }
        }
    }

    /**
     * On a restore the FragmentManager has already re-added the fragments, so they are looked up
     * by tag rather than added again, which would stack duplicates; the tags here must match the
     * ones used when adding.
     */
    private fun initFragment(savedInstanceState: Bundle?) {
        val manager = supportFragmentManager
        val beginTransaction = manager.beginTransaction()
        if (savedInstanceState != null) {
            mianfragment =
                    supportFragmentManager.findFragmentByTag("mianfragment") as MainFragment?
            controlfragment =
                    supportFragmentManager.findFragmentByTag("controlfragment") as ControlFragment?
            settingfragment =
                    supportFragmentManager.findFragmentByTag("settingfragment") as SettingFragment?

        } else {
            mianfragment = MainFragment()
            controlfragment = ControlFragment()
            settingfragment = SettingFragment()

            // All three share main_container; SwitchTo then hides two of them.
            beginTransaction.add(R.id.main_container, mianfragment!!, "mianfragment")
            beginTransaction.add(R.id.main_container, controlfragment!!, "controlfragment")
            beginTransaction.add(R.id.main_container, settingfragment!!, "settingfragment")
        }
        // This commit comes before SwitchTo, which makes and commits a separate transaction of its
        // own.
        beginTransaction.commit()
        SwitchTo(R.id.main_pager2)
        mainRadioGroup?.check(R.id.main_pager2)
        mainRadioGroup?.setOnCheckedChangeListener { _, checkedId ->
            val checkRadioButton = mainRadioGroup?.findViewById<View>(checkedId) as RadioButton?
            // Only react to changes made by the user, not programmatic checks
            if (checkRadioButton?.isPressed!!) {
                SwitchTo(checkedId)
            }
        }

    }

    /**
     * A one-button warning dialog; the button only cancels it.
     */
    fun showOprateDialog(tip: String) {
        val dialog = AlertDialog.Builder(this).create()
        DialogUtils.showDialogConfigOneButton(this, dialog,
            getString(R.string.tip_warning), tip,
            View.OnClickListener { dialog.cancel() })
    }

    /**
     * Either way the control page is shown and the file is saved as the current one; only a newly
     * chosen file is rewound to 0 and has its waveform redrawn, so picking the current file again
     * keeps its place.
     */
    fun onFileClickForPlayer(fileBean: FileBean, currentFile: Boolean) {
        if (!currentFile) {
            SwitchTo(R.id.main_pager2)
        } else
            SwitchTo(R.id.main_pager2)
        main_pager2?.isChecked = true
        getTv_about()?.visibility = View.GONE
        getToolbar_setting()?.visibility = View.VISIBLE
        getTv_help()?.visibility = View.GONE
        getTv_more_select()?.visibility = View.GONE
        getRl_toolbar_back()?.visibility = View.GONE
        mPlayerSetting?.saveCurentFilebean(fileBean)
        if (!currentFile) {
            seekToPlay(0f)
            this.controlfragment?.drawWave(fileBean)
        }


    }

    fun deleteCurentFile() {
        mianfragment?.deleteCurentFile()
    }

    fun resetControlFlagmentTimeRuler() {
        controlfragment?.resetTimeRuler()
    }

    fun setcontrolTile(text: String) {
        getToolbar_txt()?.text = text
    }

    /**
     * Each branch hides the other two fragments, shows the chosen one, sets the toolbar items for
     * that page and checks the matching radio button; an unknown id changes nothing. The !!
     * dereferences need the fragments from initFragment, so this must not run after onDestroyBase
     * clears them.
     */
    private fun SwitchTo(position: Int) {
        val beginTransaction = supportFragmentManager.beginTransaction()
        when (position) {
            R.id.main_pager1 -> {
                hideShowFragment(
                    beginTransaction,
                    settingfragment!!,
                    controlfragment!!,
                    mianfragment!!
                )
                getToolbar_txt()?.text = getString(R.string.main_fragment_text_filelist)
                getTv_about()?.visibility = View.GONE
                getToolbar_setting()?.visibility = View.GONE
                getTv_help()?.visibility = View.GONE
                getTv_more_select()?.visibility = View.VISIBLE
                getRl_toolbar_back()?.visibility = View.GONE
                mainRadioGroup?.check(R.id.main_pager1)
            }
            R.id.main_pager2 -> {
                hideShowFragment(
                    beginTransaction,
                    settingfragment!!,
                    mianfragment!!,
                    controlfragment!!
                )
                // With no current file the generic control title is shown, else the saved
                // toolbarText.
                if (mPlayerSetting.curentFilebean == null)
                    getToolbar_txt()?.text = getString(R.string.text_control_title)
                else
                    getToolbar_txt()?.text = toolbarText
                getTv_about()?.visibility = View.GONE
                getToolbar_setting()?.visibility = View.VISIBLE
                getTv_help()?.visibility = View.GONE
                getTv_more_select()?.visibility = View.GONE
                getRl_toolbar_back()?.visibility = View.GONE
                mainRadioGroup?.check(R.id.main_pager2)
            }
            R.id.main_pager3 -> {
                hideShowFragment(
                    beginTransaction,
                    mianfragment!!,
                    controlfragment!!,
                    settingfragment!!
                )
                // The settings page is the only one that shows the about and help items.
                getToolbar_txt()?.text = getString(R.string.setting_fragment_titile)
                getTv_about()?.visibility = View.VISIBLE
                getToolbar_setting()?.visibility = View.GONE
                getTv_help()?.visibility = View.VISIBLE
                getTv_more_select()?.visibility = View.GONE
                getRl_toolbar_back()?.visibility = View.GONE
                mainRadioGroup?.check(R.id.main_pager3)
            }
        }
    }

    /**
     * The last fragment is shown and the other two hidden, all in one transaction.
     */
    private fun hideShowFragment(
        transaction: FragmentTransaction,
        firstHidden: Fragment,
        secondHidden: Fragment,
        shown: Fragment
    ) {
        transaction.hide(firstHidden)
        transaction.hide(secondHidden)
        transaction.show(shown)
        // Allowing state loss lets a switch go through even after state is saved, such as when the
        // restore handler calls check.
        transaction.commitAllowingStateLoss()
    }


    /**
     * Returns true only if select mode was on and has been turned off, so callers can tell whether
     * the press was used up.
     */
    fun updataView(): Boolean {
        val isCancelLabel = getTv_more_select()?.text?.equals(resources.getString(R.string.cancle_select))
        if (isCancelLabel!!) {
            getTv_more_select()?.text = (mianfragment?.selectMode(false))
            return true
        }
        return false
    }

    /**
     * Time of the last back press that showed the toast; starting at 0 makes the first press
     * always show it.
     */
    private var firstTime: Long = 0
    override fun onBackPressed() {
        val cancle =
            getTv_more_select()?.text?.equals(resources.getString(R.string.cancle_select))
        // While in select mode, back only leaves select mode.
        if (cancle!!) {
            updataView()
        } else {
            val secondTime = System.currentTimeMillis()
            // Two presses within 1000 ms exit: a press at 5000 ms shows the toast and sets
            // firstTime to 5000; another at 5600 ms (600 ≤ 1000) exits; one at 6200 ms (1200 >
            // 1000) would only show the toast again.
            if (secondTime - firstTime > 1000) {
                runOnUiThread {
                    Toast.makeText(
                        this@MainActivity,
                        getString(R.string.tip_back_agin),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                firstTime = System.currentTimeMillis()
            } else {
                // Any recording being saved is stopped before the app exits.
                stopRecordSave()
                ExitAppUtils.getInstance().exit(true)
            }

        }

    }

    @SuppressLint("InvalidWakeLockTag")
    fun bandLuck() {
        // Releases any earlier lock first, so repeated calls from onResume never leave an old lock
        // held.
        mWakeLock?.release()
        // A new lock is taken only when the config flag is on; with it off, the screen is free to
        // turn off.
        if (mAppConfig?.bandLuck!!) {
            val powerManager: PowerManager =
                getSystemService(Context.POWER_SERVICE) as PowerManager
            mWakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK or
                        PowerManager.ON_AFTER_RELEASE,
                "WakeLock"
            )
            // Not reference-counted, so the single release above, in onPause or in onDestroyBase
            // frees it however many times it was acquired.
            mWakeLock?.setReferenceCounted(false)
            // Acquired without a timeout, so the screen stays on until the next bandLuck call,
            // onPause or onDestroyBase.
            mWakeLock?.acquire()
        }
    }

    /**
     * Has a side effect: if the control page is playing, playback is stopped before the recording
     * state is checked.
     */
    fun isRecording(): Boolean {
        if (controlfragment?.playState == ControlFragment.PlayState.PLAYING) {
            stopPlay()
        }

        return controlfragment?.recordState == ControlFragment.RecordState.RECORDING ||
                controlfragment?.recordState == ControlFragment.RecordState.RECORD_PAUSE
    }

    override fun onResume() {
        super.onResume()
        // Takes the lock again each time the activity comes back to the front, following the
        // current config flag.
        bandLuck()
    }

    // The screen is kept on only while this activity is in front; onResume takes the lock again.
    override fun onPause() {
        super.onPause()
        mWakeLock?.release()
    }

    override fun onDestroyBase() {
        mWakeLock?.release()
        // Unregistered here to pair with the register call in onCreate.
        EventBus.getDefault().unregister(this)
        // Pairs with the bindService call in onCreate.
        unbindService(mServiceConnection)
        // The current file is cleared as the activity is torn down.
        mPlayerSetting?.saveCurentFilebean(null)
        val intent = Intent(this, AudioService::class.java)
        val phoneListenIntent = Intent(this, PhoneListenService::class.java)
        val devListenerIntent = Intent(this, DevListenerService::class.java)
        // Only when leaving: a recreate (language change) keeps the services running.
        if (!isChangingConfigurations) {
            stopService(intent)
            stopService(phoneListenIntent)
            stopService(devListenerIntent)
        }
        // After this SwitchTo would fail on its !! dereferences, so no page switch may happen once
        // destroyed.
        mianfragment = null
        controlfragment = null
        settingfragment = null
    }

    /**
     * Senders must post exactly this string for onEvent to act on it.
     */
    private val EVENT_REFRESH_LANGUAGE = "EVENT_REFRESH_LANGUAGE"

}
