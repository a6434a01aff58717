/*
 * Base for portrait-only screens. onCreate applies the configured language, fixes the orientation,
 * sets the status bar text colour, and registers with ExitAppUtils before setting the subclass
 * layout. It then binds the shared toolbar views and wires them. Subclasses give the layout id and
 * an onDestroyBase hook. onDestroy runs that hook before unregistering from EventBus and
 * ExitAppUtils. Helpers start other activities with optional extras.
 */
package com.valvolia.smart.record.base

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.valvolia.libraryjiayzsdk.db.AppConfig
import com.valvolia.libraryjiayzsdk.utils.ExitAppUtils
import com.valvolia.libraryjiayzsdk.utils.StatusBarUtils
import com.valvolia.smart.record.R
import com.valvolia.smart.record.activitys.AboutActivity
import com.valvolia.smart.record.activitys.HelpActivity

import java.util.Locale

import org.greenrobot.eventbus.EventBus

abstract class BaseActivity : AppCompatActivity() {

    @JvmField
    protected var tv_help: TextView? = null
    @JvmField
    protected var tv_more_select: TextView? = null
    @JvmField
    protected var tv_about: TextView? = null
    @JvmField
    protected var rl_toolbar_back: RelativeLayout? = null
    @JvmField
    protected var toolbar_setting: ImageView? = null
    @JvmField
    protected var toolbar_txt: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The locale is set before setContentView, so the layout inflates with the chosen
        // language's resources.
        changeAppLanguage()//语言切换
        // 显示竖屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        StatusBarUtils.setStatusTextColor(true, this)
        // A layout id of zero or less skips both ExitAppUtils registration and setContentView. Any
        // toolbar id missing from the content leaves its field null, hence the safe calls below.
        if (getLayoutResID() > 0) {
            ExitAppUtils.getInstance()?.addActivity(this)
            setContentView(getLayoutResID())
        }
        rl_toolbar_back = findViewById(R.id.rl_toolbar_back)
        tv_help = findViewById(R.id.tv_help)
        tv_about = findViewById(R.id.tv_about)
        toolbar_setting = findViewById(R.id.toolbar_setting)
        tv_more_select = findViewById(R.id.tv_more_select)
        tv_more_select?.setOnClickListener {
        }
        //关于该应用
        tv_about?.setOnClickListener { setIntentActivity(AboutActivity::class.java) }
        //帮助页面
        tv_help?.setOnClickListener { setIntentActivity(HelpActivity::class.java) }
        toolbar_txt = findViewById(R.id.toolbar_txt)
        rl_toolbar_back?.setOnClickListener {
            finish()
        }
    }

    protected abstract fun getLayoutResID(): Int

    // Subclasses reach the toolbar views through these.
    fun getTv_help(): TextView? = tv_help
    fun getTv_more_select(): TextView? = tv_more_select
    fun getTv_about(): TextView? = tv_about
    fun getRl_toolbar_back(): RelativeLayout? = rl_toolbar_back
    fun getToolbar_setting(): ImageView? = toolbar_setting
    fun getToolbar_txt(): TextView? = toolbar_txt

    /**
     * Runs from onDestroy after super.onDestroy and before the EventBus and ExitAppUtils cleanup.
     */
    protected abstract fun onDestroyBase()

    override fun onDestroy() {
        super.onDestroy()
        onDestroyBase()
        EventBus.getDefault().unregister(this)
        // This runs even when addActivity was skipped because the layout id was not positive.
        ExitAppUtils.getInstance()?.delActivity(this)
    }

    fun setIntentActivity(activity: Class<*>) {
        startActivity(Intent(this.applicationContext, activity))
    }

    /**
     * Every entry of the bundle is copied into the intent's extras.
     */
    fun setIntentActivity(activity: Class<*>, mBundle: Bundle) {
        val intent = Intent(this.applicationContext, activity)
        intent.putExtras(mBundle)
        startActivity(intent)
    }

    protected fun setIntentActivity(activity: Class<*>, map: Map<String, String>?) {
        val intent = Intent(this.applicationContext, activity)
        // A null or empty map starts the activity with no extras. Otherwise each entry becomes a
        // String extra under its key.
        if (map != null && map.size > 0) {
            for ((key, value) in map) {
                intent.putExtra(key, value)
            }
        }
        startActivity(intent)
    }

    /**
     * 切换语言
     */
    fun changeAppLanguage() {
        // Config value 0 maps to "zh" and 1 to "en". Any other value, for example 2, keeps the
        // "zh" default.
        val language = AppConfig().language  //从配置文件中获取
        var lan = "zh"
        if (language == 0) {
            lan = "zh"
        } else if (language == 1) {
            lan = "en"
        }
        val locale = Locale(lan)
        val metrics = resources.displayMetrics
        val config = resources.configuration
        // This changes the Resources configuration in place and applies it with
        // updateConfiguration, so resources loaded afterwards use the new locale.
        config.locale = locale
        resources.updateConfiguration(config, metrics)
    }

}
