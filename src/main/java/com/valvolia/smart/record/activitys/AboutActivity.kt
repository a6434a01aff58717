/*
 * Shows the app's about page: a toolbar title, a row that opens the vendor site in a browser, and
 * a version label. On creation, initView wires the views, then checkVersion reads the local
 * version name and asks the server for the latest one on a background thread. The network callback
 * never touches views itself. It sends message 0 (a newer version exists) or 1 (up to date or
 * request failed) to mhandle, which rewrites the label on the main thread. Tapping the label
 * starts a separate update check through APPVersionUpdate.
 */
package com.valvolia.smart.record.activitys

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.annotation.RequiresApi
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.valvolia.libraryjiayzsdk.listener.HttpCallBack
import com.valvolia.libraryjiayzsdk.utils.APPVersionUpdate
import com.valvolia.libraryjiayzsdk.utils.HttpUtils
import com.valvolia.libraryjiayzsdk.utils.LogUtil
import com.valvolia.opensdk.utils.ToolUtils
import com.valvolia.smart.record.R
import com.valvolia.smart.record.base.BaseActivity

class AboutActivity : BaseActivity() {
    var localVersion: String? = null
    var ServerVersion: String? = null
    private var tv_app_version: TextView? = null

    var mHttpUtils = HttpUtils()


    private var rl_more_about_produce: RelativeLayout? = null

    /**
     * Time of the last accepted tap on the version label, in epoch milliseconds. It is 0 until the
     * first tap, so the first tap always passes the 2000 ms guard.
     */
    private var firstTime: Long = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        checkVersion()
    }

    private fun initView() {
        if (rl_toolbar_back != null) {
            rl_toolbar_back?.setVisibility(View.VISIBLE)
        }
        if (toolbar_txt != null) {
            toolbar_txt?.setText(getString(R.string.setting_about_skill))
        }
        tv_app_version = findViewById(R.id.tv_app_version)
        rl_more_about_produce = findViewById(R.id.rl_more_about_produce)
        rl_more_about_produce?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent()
                // An implicit VIEW intent with an http URI lets the system choose a browser to
                // open the page.
                intent.setAction("android.intent.action.VIEW")
                intent.setData(Uri.parse("http://www.recorder-vendor.example"))
                startActivity(intent)
            }
        })

        tv_app_version?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Debounces taps: a tap counts only if more than 2000 ms have passed since the
                // last accepted one. For example, taps at 10,000 and 11,500 start one check, and a
                // third tap at 12,100 starts another.
                if (System.currentTimeMillis() - firstTime > 2000) {
                    APPVersionUpdate(this@AboutActivity).checkVersion(true)
                    firstTime = System.currentTimeMillis()
                }


            }

        })


    }

    /**
     * Must run after initView, because the handler it triggers writes to tv_app_version.
     * localVersion is set before the thread starts, so both result branches can show it.
     */
    private fun checkVersion() {
        localVersion = ToolUtils.getVersionName(this)
        // The HTTP call runs off the main thread, and any result is handed back through mhandle
        // rather than touching views here.
        val thread = Thread(object : Runnable {
            override fun run() {
                mHttpUtils.Http_check_Updata(object : HttpCallBack {
                    override fun onSuccess(resultdata: String?) {
                        LogUtil.e("获取成功：" + "服务端版本v " + resultdata!!)
                        if (resultdata == "") {

                        } else {
                            ServerVersion = resultdata
                            // Compared part by part as numbers, e.g. "2.1" is newer than "2.0.0.7".
                            LogUtil.i("当前版本 " + localVersion + ",服务器版本号" + ServerVersion)
                            if (APPVersionUpdate.compareVersion(localVersion, ServerVersion) < 0) {/*有新版本*/
                                mhandle.sendEmptyMessage(0)
                            } else {/*已是最新版本不提示*/
                                mhandle.sendEmptyMessage(1)
                            }
                        }
                    }

                    override fun onFailed(errorCode: Int, errorMsg: String) {
                        LogUtil.e("获取失败errorMsg=" + errorMsg)
                        // A failed request is shown the same way as being up to date (message 1).
                        mhandle.sendEmptyMessage(1)
                    }

                })


            }
        })
        thread.start()
    }

    /**
     * This is created while the activity is constructed on the main thread, so a Handler with no
     * Looper argument delivers there, where views may be changed.
     */
    var mhandle: Handler = object : Handler() {
        // Context.getColor(int), used below, exists only from API 23.
        @RequiresApi(Build.VERSION_CODES.M)
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                0 -> {//有新版本
                    tv_app_version?.setText("V " + localVersion + " (" + getString(R.string.have_a_new_version) + ")")

                    tv_app_version?.setTextColor(this@AboutActivity.getColor(R.color.dodgerblue))
                }
                1 -> {
                    tv_app_version?.setText("V " + localVersion + " (" + 2019 + ")")
                    tv_app_version?.setTextColor(this@AboutActivity.getColor(R.color.colorAccent))
                }


            }
        }

    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_about
    }

    override fun onDestroyBase() {
    }
}
