package com.valvolia.smart.record.services

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

import com.valvolia.libraryjiayzsdk.db.AppConfig
import com.valvolia.libraryjiayzsdk.services.AudioService
import com.valvolia.libraryjiayzsdk.utils.LogUtil

/**
 * Started (not bound) service that watches call state and outgoing calls, and forwards each
 * call-state change to AudioService as an intent action.
 */
class PhoneListenService : Service() {
    private var mTelephonyManager: TelephonyManager? = null
    private var myPhoneStateListener: MyPhoneStateListener? = null
    private var mInnerOutCallReceiver: InnerOutCallReceiver? = null
    private var mAppConfig: AppConfig

    init {
        mAppConfig = AppConfig()
    }

    /**
     * Returns null, so clients cannot bind to this service.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        mTelephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        myPhoneStateListener = MyPhoneStateListener()
        mTelephonyManager!!.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)

        //注册去电广播接收者
        mInnerOutCallReceiver = InnerOutCallReceiver()
        val intentFilter: IntentFilter = IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL)
        registerReceiver(mInnerOutCallReceiver, intentFilter)
        super.onCreate()
    }

    override fun onDestroy() {
        // LISTEN_NONE stops the callbacks; otherwise the listener would keep starting AudioService
        // after this service is destroyed.
        myPhoneStateListener?.let {
            mTelephonyManager?.listen(it, PhoneStateListener.LISTEN_NONE)  //取消监听
        }
        mInnerOutCallReceiver?.let {
            unregisterReceiver(it)
        }
        super.onDestroy()
    }

    inner class InnerOutCallReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // For ACTION_NEW_OUTGOING_CALL, resultData holds the dialed number.
            LogUtil.i("outPhone:${this.resultData}")
        }
    }

    inner class MyPhoneStateListener : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, incomingNumber: String) {
            super.onCallStateChanged(state, incomingNumber)
            when (state) {
                TelephonyManager.CALL_STATE_IDLE -> {//挂断
                    LogUtil.i("挂断")
                    // Only a change from the stored state is forwarded, so repeated reports of the
                    // same state start AudioService at most once per transition.
                    if (mAppConfig.callState != TelephonyManager.CALL_STATE_IDLE) {
                        // The new state is stored before AudioService is started, so a repeated
                        // report of this state is dropped.
                        mAppConfig.callState = TelephonyManager.CALL_STATE_IDLE;
                        val startServiceIntent: Intent = Intent(this@PhoneListenService, AudioService::class.java);
                        // The action tells AudioService which transition happened, so this string
                        // must match the action AudioService checks for.
                        startServiceIntent.action = "com.valvolia.smart.record.audio.CALL_STATE_IDLE"
                        this@PhoneListenService.startService(startServiceIntent);
                    }


                }
                TelephonyManager.CALL_STATE_OFFHOOK -> {//接听
                    LogUtil.i("接听")
                    if (mAppConfig.callState != TelephonyManager.CALL_STATE_OFFHOOK) {
                        mAppConfig.callState = TelephonyManager.CALL_STATE_OFFHOOK;
                        val startServiceIntent: Intent = Intent(this@PhoneListenService, AudioService::class.java);
                        startServiceIntent.action = "com.valvolia.smart.record.audio.CALL_STATE_OFFHOOK";
                        this@PhoneListenService.startService(startServiceIntent);
                    }

                }
                TelephonyManager.CALL_STATE_RINGING -> {//响铃
                    LogUtil.i("响铃:$incomingNumber")
                    if (mAppConfig.callState != TelephonyManager.CALL_STATE_RINGING) {
                        mAppConfig.callState = TelephonyManager.CALL_STATE_RINGING;
                        val startServiceIntent: Intent = Intent(this@PhoneListenService, AudioService::class.java);
                        startServiceIntent.action = "com.valvolia.smart.record.audio.CALL_STATE_RINGING";
                        this@PhoneListenService.startService(startServiceIntent);
                    }


                }
            }
        }
    }
}
