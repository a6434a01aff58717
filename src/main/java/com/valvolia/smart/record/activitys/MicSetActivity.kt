/*
 * Lets the user pick the recording input among the phone microphone, a wired earphone microphone,
 * a USB/data-cable microphone, a Bluetooth microphone and a WiFi entry. The chosen source and each
 * device's availability live in the shared mAppConfig fields currentMIC, earphoneMIC, lightingMIC
 * and bleMIC. A tap in onClick checks those flags, reroutes audio through AudioSystemUtil or
 * Bluetooth SCO, stores the new currentMIC and broadcasts it on TAG_ACTION, then updataView
 * redraws the rows. The receiver registered in onCreate listens on that same action, so the screen
 * is redrawn both by its own broadcasts and by any other sender of it until onDestroyBase
 * unregisters it.
 */
package com.valvolia.smart.record.activitys

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.valvolia.libraryjiayzsdk.db.AppConfig
import com.valvolia.libraryjiayzsdk.utils.AudioSystemUtil
import com.valvolia.libraryjiayzsdk.utils.BluetoothUtil
import com.valvolia.libraryjiayzsdk.utils.DialogUtils
import com.valvolia.libraryjiayzsdk.utils.LogUtil
import com.valvolia.smart.record.R
import com.valvolia.smart.record.base.BaseActivity

class MicSetActivity : BaseActivity(), View.OnClickListener {
    /**
     * Codes 0 to 4 are the values compared against mAppConfig.currentMIC in onClick and
     * updataView; the log in updataView lists the same mapping.
     */
    private var PHONE_MIC: Int = 0
    private val EAREPHONE_MIC: Int =1 //耳机mic
    private val LIGHTING_MIC: Int=2 //数据线mic
    private val BLE_MIC: Int = 3//蓝牙mic
    private val WIFI_MIC: Int=4 //WIFI设备
    private var rl_phone_mic: RelativeLayout? = null
    private var rl_earphone_mic: RelativeLayout? = null
    private var rl_lighting_mic: RelativeLayout? = null
    private var rl_ble_mic: RelativeLayout? = null
    private var rl_wifi_mic: RelativeLayout? = null

    /**
     * Only three of these labels are recoloured in updataView: earphone, lighting and Bluetooth.
     * The phone row has no label field.
     */
    private var tv_earphone_mic: TextView?= null
    private var tv_lighting_mic: TextView?= null
    private var tv_ble_mic: TextView?= null
    private var tv_wifi_mic: TextView?= null

    private var iv_phone_mic: ImageView? = null
    private var iv_earphone_mic: ImageView? = null
    private var iv_lighting_mic: ImageView? = null
    private var iv_ble_mic: ImageView? = null
    private var iv_wifi_mic: ImageView? = null

    /**
     * Every read and write of the current source and of the availability flags goes through this
     * one instance; bleName and getUSBName() supply the labels that get broadcast.
     */
    private var mAppConfig: AppConfig= AppConfig()
    /**
     * One action string serves as both the outgoing broadcast action (sendtoUI, sendtoChanged) and
     * the filter of mDeviceConnetReceiver.
     */
    private val TAG_ACTION = "android.intent.action.record.service"

    private var mAudioSystem: AudioSystemUtil? = AudioSystemUtil()
    /**
     * Redraws on any intent with TAG_ACTION, whatever its extras. A null intent gives a null
     * action, and String?.equals returns false for it, so nothing is redrawn.
     */
    val mDeviceConnetReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action.equals(TAG_ACTION)) {
                updataView()
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        val intentFilter = IntentFilter()
        intentFilter.addAction(TAG_ACTION)
        // Registered after initView, so updataView can already find its views when the first
        // broadcast arrives; it must stay paired with unregisterReceiver in onDestroyBase.
        registerReceiver(mDeviceConnetReceiver, intentFilter)
        // Must run before any tap reaches changeToSpeakerMode or changeToHeadsetMode. The safe
        // call skips it only if mAudioSystem were null.
        mAudioSystem?.initAudioManager()
    }

    /**
     * dialog
     */
    private fun showDoNitiveDialog(){
        // The dialog object is handed to DialogUtils and cancelled by the confirm listener below
        // once the switch to the phone mic is done.
        val dialog = AlertDialog.Builder(this).create()
        DialogUtils.showDialogConfig(this,dialog,getString(R.string.tip_warning),getString(R.string.tip_select_native_mic),object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Bluetooth input is undone by closing SCO; any other source is undone by
                // switching to speaker mode.
                if ( mAppConfig.currentMIC == BLE_MIC) {
                   //如果处于蓝牙模式，则关闭蓝牙模式
                    BluetoothUtil.getInstance(this@MicSetActivity).closeSco()
                }else{
                    mAudioSystem?.changeToSpeakerMode()//默认扬声器
                }
                // currentMIC is changed only after the old route is undone, so the BLE_MIC test
                // above still sees the previous source.
                mAppConfig.currentMIC=PHONE_MIC

                Toast.makeText(this@MicSetActivity, resources.getString(R.string.dev_succse_tip), Toast.LENGTH_LONG).show()
                // Broadcast order: first the "mic" origin label, then the change flag, then a
                // local redraw (the receiver will redraw again).
                sendtoUI("mic")
                sendtoChanged("changed")
                updataView()
                dialog.cancel()
            }
        })
    }
    /**
     * Every branch that does not return early falls through to updataView at the end. For the
     * phone row, the dialog only opens here and the state is unchanged until it is confirmed, so
     * this final redraw shows the old selection.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_phone_mic -> {  //手机麦克风
                //如果处于有线耳机、USB或蓝牙模式才可点击
                if (mAppConfig.currentMIC == LIGHTING_MIC || mAppConfig.currentMIC == EAREPHONE_MIC||mAppConfig.currentMIC == BLE_MIC) {
                    //确认切换dialog
                    showDoNitiveDialog()
                }else{
                    // Returning here also skips the final updataView. Tapping the phone row while
                    // currentMIC is PHONE_MIC or WIFI_MIC does nothing.
                    return
                }
            }
            R.id.rl_earphone_mic -> {  //外接耳机麦克风
                // Re-tapping the active source returns before any rerouting or broadcast; the same
                // guard opens the USB and Bluetooth branches.
                if( mAppConfig.currentMIC ==EAREPHONE_MIC) return
                //如果存在外接耳机
                if(mAppConfig.earphoneMIC){
                    // Leaving Bluetooth closes SCO, as a switch to the phone mic does.
                    if (mAppConfig.currentMIC == BLE_MIC) BluetoothUtil.getInstance(this).closeSco()
                    //改变当前录音输入源设置
                    mAppConfig.currentMIC=EAREPHONE_MIC
                    sendtoUI("head")
                    mAudioSystem?.changeToHeadsetMode()
                    sendtoChanged("changed")
                    Toast.makeText(this, resources.getString(R.string.dev_succse_tip), Toast.LENGTH_LONG).show()
                }else{
                    Toast.makeText(this, resources.getString(R.string.nodev_sorry_tip), Toast.LENGTH_SHORT).show()
                }
            }
            R.id.rl_lighting_mic -> {  //lighting麦克风
                if( mAppConfig.currentMIC ==LIGHTING_MIC) return
                // A USB mic cannot be selected while the earphone mic is current. For example,
                // with currentMIC 1 and lightingMIC true, the user only sees head_unplug_first and
                // the source stays 1.
                if( mAppConfig.currentMIC == EAREPHONE_MIC){
                    Toast.makeText(this, resources.getString(R.string.head_unplug_first), Toast.LENGTH_LONG).show()
                    return;
                }
                if(mAppConfig.lightingMIC){
                    if (mAppConfig.currentMIC == BLE_MIC) BluetoothUtil.getInstance(this).closeSco()
                    mAppConfig.currentMIC = LIGHTING_MIC
                    // USB and earphone both use headset routing; they differ only in the label
                    // broadcast, "head" versus getUSBName().
                    mAudioSystem?.changeToHeadsetMode()
                    sendtoUI(mAppConfig.getUSBName())
                    sendtoChanged("changed")
                    Toast.makeText(this, resources.getString(R.string.dev_succse_tip), Toast.LENGTH_LONG).show()
                }else{  //不存在
                    Toast.makeText(this, resources.getString(R.string.nodev_sorry_tip), Toast.LENGTH_SHORT).show()
                }
            }
            R.id.rl_ble_mic -> {  //蓝牙麦克风
                if( mAppConfig.currentMIC ==BLE_MIC) return
               if(mAppConfig.bleMIC){
                   // Bluetooth is refused whenever a USB mic is present, even if it is not the
                   // current source. For example, currentMIC 0, bleMIC true and lightingMIC true
                   // gives usb_unplug_first and no change.
                   if(mAppConfig.lightingMIC) {
                       Toast.makeText(this,resources.getString(R.string.usb_unplug_first),Toast.LENGTH_SHORT).show()
                       return
                   }
                   mAppConfig.currentMIC =BLE_MIC
                   // SCO opened here is closed again by the phone, earphone and USB branches when
                   // they leave BLE_MIC.
                   BluetoothUtil.getInstance( this).openSco()
                   Toast.makeText(this, resources.getString(R.string.dev_succse_tip), Toast.LENGTH_LONG).show()
                   sendtoUI(mAppConfig.bleName)
                   sendtoChanged("changed")
                }else{
                   Toast.makeText(this, resources.getString(R.string.nodev_sorry_tip), Toast.LENGTH_SHORT).show()
               }
            }
            // No action for WiFi; a tap only reaches the final updataView.
            R.id.rl_wifi_mic -> {  //wifi麦克风
            }
        }
     updataView()
    }

    /**
     * Sends the display name of the new source under the "voice_origin" extra.
     */
    private fun sendtoUI(deivice:String) {
        val intent = Intent(TAG_ACTION)
        intent.putExtra("voice_origin", deivice)
        sendBroadcast(intent)
    }
    /**
     * Shares the action with sendtoUI, so listeners tell the two apart by the extra key
     * "originChange"; every caller here passes "changed".
     */
    private fun sendtoChanged(deivice:String) {
        val intent = Intent(TAG_ACTION)
        intent.putExtra("originChange", deivice)
        sendBroadcast(intent)
    }

    /**
     * Views are looked up into nullable fields, so a missing id leaves a null field and the safe
     * calls skip it.
     */
    private fun initView() {
        // These toolbar views come from BaseActivity. Everything except the title and back button
        // is hidden on this screen.
        toolbar_txt?.text = getString(R.string.tv_voice_input_origin)
        tv_about?.visibility = View.GONE
        toolbar_setting?.visibility = View.GONE
        tv_help?.visibility = View.GONE
        tv_more_select?.visibility = View.GONE
        rl_toolbar_back?.visibility = View.VISIBLE

        // region init
        rl_phone_mic = findViewById(R.id.rl_phone_mic)
        rl_earphone_mic = findViewById(R.id.rl_earphone_mic)
        rl_lighting_mic = findViewById(R.id.rl_lighting_mic)
        rl_ble_mic = findViewById(R.id.rl_ble_mic)
        rl_wifi_mic = findViewById(R.id.rl_wifi_mic)
        rl_phone_mic?.setOnClickListener(this)
        rl_earphone_mic?.setOnClickListener(this)
        rl_lighting_mic?.setOnClickListener(this)
        rl_ble_mic?.setOnClickListener(this)
        rl_wifi_mic?.setOnClickListener(this)

        tv_earphone_mic = findViewById(R.id.tv_earphone_mic)
        tv_lighting_mic=findViewById(R.id.tv_lighting_mic)
        tv_ble_mic=findViewById(R.id.tv_ble_mic)
        tv_wifi_mic=findViewById(R.id.tv_wifi_mic)

        iv_phone_mic = findViewById(R.id.iv_phone_mic)
        iv_earphone_mic = findViewById(R.id.iv_earphone_mic)
        iv_lighting_mic = findViewById(R.id.iv_lighting_mic)
        iv_ble_mic = findViewById(R.id.iv_ble_mic)
        iv_wifi_mic = findViewById(R.id.iv_wifi_mic)


        // endregion

        updataView()
    }

    /**
     * Label colours follow the availability flags: colorAccent when present, black33 when absent.
     * Row backgrounds and tick icons follow currentMIC: the matching row gets bg_item_list_orange
     * and bt_item_select, and the other four get the no-colour and no-select drawables. For
     * example, currentMIC 2 highlights only the lighting row. A value outside 0 to 4 matches no
     * branch and leaves the previous backgrounds in place.
     */
    private fun updataView() {
        //region 检验是否拔耳机,是否连蓝牙，改变文本颜色
        if(mAppConfig.bleMIC){
            tv_ble_mic?.setTextColor(resources.getColor(R.color.colorAccent))
        }else{
            tv_ble_mic?.setTextColor(resources.getColor(R.color.black33))
        }
        if(mAppConfig.earphoneMIC){
            tv_earphone_mic?.setTextColor(resources.getColor(R.color.colorAccent))
        }else{
            tv_earphone_mic?.setTextColor(resources.getColor(R.color.black33))
        }
        if(mAppConfig.lightingMIC){
            tv_lighting_mic?.setTextColor(resources.getColor(R.color.colorAccent))
        }else{
            tv_lighting_mic?.setTextColor(resources.getColor(R.color.black33))
        }
        //endregion

        LogUtil.e("当前麦克风"+mAppConfig.currentMIC) //0手机麦 1耳机麦 2数据线麦 3蓝牙麦 4wifi设备
        if(mAppConfig.currentMIC==PHONE_MIC){
            rl_phone_mic?.setBackgroundResource(R.drawable.bg_item_list_orange)
            rl_earphone_mic?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_lighting_mic?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_ble_mic?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_wifi_mic?.setBackgroundResource(R.drawable.bg_item_list_nocolor)

            iv_phone_mic?.setBackgroundResource(R.drawable.bt_item_select)
            iv_earphone_mic?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_lighting_mic?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_ble_mic?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_wifi_mic?.setBackgroundResource(R.drawable.bt_item_noselect)

        }else if(mAppConfig.currentMIC==EAREPHONE_MIC){
            rl_phone_mic?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_earphone_mic?.setBackgroundResource(R.drawable.bg_item_list_orange)
            rl_lighting_mic?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_ble_mic?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_wifi_mic?.setBackgroundResource(R.drawable.bg_item_list_nocolor)

            iv_phone_mic?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_earphone_mic?.setBackgroundResource(R.drawable.bt_item_select)
            iv_lighting_mic?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_ble_mic?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_wifi_mic?.setBackgroundResource(R.drawable.bt_item_noselect)
        }else if( mAppConfig.currentMIC ==LIGHTING_MIC){
            rl_phone_mic?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_earphone_mic?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_lighting_mic?.setBackgroundResource(R.drawable.bg_item_list_orange)
            rl_ble_mic?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_wifi_mic?.setBackgroundResource(R.drawable.bg_item_list_nocolor)

            iv_phone_mic?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_earphone_mic?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_lighting_mic?.setBackgroundResource(R.drawable.bt_item_select)
            iv_ble_mic?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_wifi_mic?.setBackgroundResource(R.drawable.bt_item_noselect)
        }else if( mAppConfig.currentMIC ==BLE_MIC){
            rl_phone_mic?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_earphone_mic?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_lighting_mic?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_ble_mic?.setBackgroundResource(R.drawable.bg_item_list_orange)
            rl_wifi_mic?.setBackgroundResource(R.drawable.bg_item_list_nocolor)

            iv_phone_mic?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_earphone_mic?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_lighting_mic?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_ble_mic?.setBackgroundResource(R.drawable.bt_item_select)
            iv_wifi_mic?.setBackgroundResource(R.drawable.bt_item_noselect)
        }else if( mAppConfig.currentMIC ==WIFI_MIC){
            rl_phone_mic?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_earphone_mic?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_lighting_mic?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_ble_mic?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_wifi_mic?.setBackgroundResource(R.drawable.bg_item_list_orange)

            iv_phone_mic?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_earphone_mic?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_lighting_mic?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_ble_mic?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_wifi_mic?.setBackgroundResource(R.drawable.bt_item_select)
        }
    }

    /**
     * Unregisters the receiver added in onCreate; this is the teardown hook this activity
     * overrides from BaseActivity.
     */
    override fun onDestroyBase() {
        unregisterReceiver(mDeviceConnetReceiver)
    }

    /**
     * Layout resource that holds the rows, labels and icons looked up in initView.
     */
    override fun getLayoutResID(): Int {
        return R.layout.activity_voicedev_setting
    }

}
