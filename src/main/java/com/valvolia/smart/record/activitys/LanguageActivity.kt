/*
 * Lets the user switch the app between English and Chinese. When the screen opens, the row
 * matching the stored AppConfig language is highlighted. A tap checks the running locale's
 * language code, and a switch happens only when the tapped row differs from that locale. In that
 * case it writes the new code to AppConfig (1 for English, 2 for Chinese), posts the refresh event
 * on the default EventBus and closes the screen.
 */
package com.valvolia.smart.record.activitys

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.valvolia.libraryjiayzsdk.db.AppConfig
import com.valvolia.libraryjiayzsdk.utils.LogUtil
import com.valvolia.smart.record.R
import com.valvolia.smart.record.base.BaseActivity

import org.greenrobot.eventbus.EventBus

class LanguageActivity : BaseActivity(), View.OnClickListener {
    private var rl_english_show: RelativeLayout? = null
    private var iv_english_show: ImageView? = null
    private var rl_chinese_show: RelativeLayout? = null
    private var iv_chinese_show: ImageView? = null
    /**
     * The event is posted as a plain String, so EventBus delivers it only to subscribers whose
     * event parameter type accepts a String.
     */
    private var EVENT_REFRESH_LANGUAGE = "EVENT_REFRESH_LANGUAGE"
    private var mAppConfig = AppConfig()
    override fun onClick(v: View?) {
        // Only the language part of the locale is compared, so any Chinese region counts as "zh".
        var currentLanguage = resources.configuration.locale.language
        LogUtil.e("当前语言=$currentLanguage")
        when (v?.id) {
            R.id.rl_english_show -> {
                // The switch happens only when leaving Chinese; tapping English under any other
                // locale does nothing and keeps the screen open.
                if (currentLanguage == "zh") {
                    mAppConfig.language = 1
                    // Notify listeners that the app language changed
                    EventBus.getDefault().post(EVENT_REFRESH_LANGUAGE)
                    // The screen closes at once, so updataView is not rerun here.
                    finish()
                }
            }
            R.id.rl_chinese_show -> {
                // This is the mirror of the English branch: it acts only when the locale is "en".
                if (currentLanguage == "en") {
                    mAppConfig.language = 2

                    EventBus.getDefault().post(EVENT_REFRESH_LANGUAGE)
                    finish()
                }
            }
            else -> {

            }
        }
    }

    override fun onDestroyBase() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    private fun initView() {
        getToolbar_txt()?.setText(getString(R.string.tv_select_lauguage))
        // The shared toolbar's extra actions are hidden, leaving the title and back control.
        getTv_about()?.visibility = View.GONE
        getToolbar_setting()?.visibility = View.GONE
        getTv_help()?.visibility = View.GONE
        getTv_more_select()?.visibility = View.GONE
        getRl_toolbar_back()?.visibility = View.VISIBLE

        rl_english_show = findViewById(R.id.rl_english_show)
        iv_english_show = findViewById(R.id.iv_english_show)
        rl_chinese_show = findViewById(R.id.rl_chinese_show)
        iv_chinese_show = findViewById(R.id.iv_chinese_show)


        rl_english_show?.setOnClickListener(this)
        rl_chinese_show?.setOnClickListener(this)

        updataView()
    }

    private fun updataView() {
        // Any value other than 1, including 2 or an unset default, shows Chinese as selected.
        if (mAppConfig.language == 1) {
            rl_english_show?.setBackgroundResource(R.drawable.bg_item_list_orange)
            iv_english_show?.setBackgroundResource(R.drawable.icon_choise)
            rl_chinese_show?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            iv_chinese_show?.setBackgroundResource(R.color.transparent)
        } else {
            rl_chinese_show?.setBackgroundResource(R.drawable.bg_item_list_orange)
            iv_chinese_show?.setBackgroundResource(R.drawable.icon_choise)
            rl_english_show?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            iv_english_show?.setBackgroundResource(R.color.transparent)
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_language
    }
}
