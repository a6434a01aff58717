/*
 * Shows a help page by loading a local HTML file from the app's assets into a WebView, makes the
 * toolbar back control visible, and picks the English or Chinese file and a matching toolbar title
 * from the stored language setting.
 */
package com.valvolia.smart.record.activitys

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.valvolia.libraryjiayzsdk.db.AppConfig
import com.valvolia.libraryjiayzsdk.utils.LogUtil
import com.valvolia.smart.record.R
import com.valvolia.smart.record.base.BaseActivity

class HelpActivity : BaseActivity() {

    private var webview: WebView? = null

    private var mAppConfig = AppConfig()

    override fun getLayoutResID(): Int {
        return R.layout.activity_help
    }

    override fun onDestroyBase() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rl_toolbar_back?.visibility = View.VISIBLE
        webview = findViewById(R.id.webview)
        // Only language value 1 gives the English file and title; any other value shows the
        // Chinese ones.
        val mode = if (mAppConfig.language == 1) {
            "en"
        } else {
            "zh"
        }
        LogUtil.e("当前语言环境：$mode")

        if (mode == "en"){
            webview?.loadUrl("file:///android_asset/Pictrues_EN/SmartRecorderUserGuide_en.html") //加载asset文件夹下html
            toolbar_txt?.text = "Help"
        }else{
            webview?.loadUrl("file:///android_asset/Pictrues_ZH/SmartRecorderUserGuide_zh.html") //加载asset文件夹下html
            toolbar_txt?.text = "帮助"
        }



    }

}
