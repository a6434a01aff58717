/*
 * Lets the user pick one of six levels for the jiazaoGrad setting of an AppConfig instance, and
 * shows which level is current. Each of the six rows in the layout is wired to onClick. onClick
 * stores the level mapped to that row, broadcasts a notice and then calls updatView to repaint the
 * rows. updatView reads jiazaoGrad back, gives the matching row the orange background and the
 * selected icon, and clears the other five. initView must run before updatView, because the
 * repaint works through the view fields that initView fills in.
 */
package com.valvolia.smart.record.activitys

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.valvolia.libraryjiayzsdk.db.AppConfig
import com.valvolia.smart.record.R
import com.valvolia.smart.record.base.BaseActivity

/**
 * Acts as its own click listener, so one onClick handles every row and tells the rows apart by
 * view id.
 */
class JiangZaoActivity : BaseActivity(), View.OnClickListener {
    override fun getLayoutResID(): Int = R.layout.activity_jiazao

    /**
     * Row containers, one per level; each stays null until initView looks it up, and the safe
     * calls that use them do nothing while it is null.
     */
    private var rl_no_jz: RelativeLayout? = null
    private var rl_low_jz: RelativeLayout? = null
    private var rl_low_mid_jz: RelativeLayout? = null
    private var rl_mid_jz: RelativeLayout? = null
    private var rl_high_mid_jz: RelativeLayout? = null
    private var rl_high_jz: RelativeLayout? = null
    /**
     * Marker icons inside the rows; updatView switches their background between the selected and
     * unselected drawables.
     */
    private var iv_no_jz: ImageView? = null
    private var iv_low_jz: ImageView? = null
    private var iv_low_mid_jz: ImageView? = null
    private var iv_mid_jz: ImageView? = null
    private var iv_high_mid_jz: ImageView? = null
    private var iv_high_jz: ImageView? = null


    /**
     * The level is read and written only through this instance, so the highlighted row follows
     * whatever jiazaoGrad it returns.
     */
    private val mAppConfig: AppConfig? = AppConfig()

    /**
     * Action string of the broadcast built in sendtoUI; a receiver must register for exactly this
     * action to hear about changes.
     */
    private val TAG_ACTION = "android.intent.action.record.service"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Views are looked up before the first repaint; in the reverse order updatView would find
        // null fields and highlight nothing.
        initView()
        // Paints the starting selection from the stored level, so the screen opens showing the
        // current choice.
        updatView()
    }

    /**
     * Nothing to release here, since the activity holds only views and the config object.
     */
    override fun onDestroyBase() {}

    override fun onClick(v: View?) {
        // rl_no_jz maps to 0, and the rows from rl_low_jz to rl_high_jz map to -40, -35, -30, -25
        // and -20, rising in steps of 5; an id not listed changes nothing but still reaches the
        // broadcast and repaint below.
        when (v?.id) {
            R.id.rl_no_jz -> {
                mAppConfig?.jiazaoGrad = 0
            }

            R.id.rl_low_jz -> {
                mAppConfig?.jiazaoGrad = -40
            }

            R.id.rl_low_mid_jz -> {
                mAppConfig?.jiazaoGrad = -35
            }

            R.id.rl_mid_jz -> {
                mAppConfig?.jiazaoGrad = -30
            }

            R.id.rl_high_mid_jz -> {
                mAppConfig?.jiazaoGrad = -25
            }

            R.id.rl_high_jz -> {
                mAppConfig?.jiazaoGrad = -20
            }
        }

        // The intent carries only the label "jiazao" and not the new number, so a receiver has to
        // read the level from somewhere other than this intent.
        sendtoUI("jiazao")

        // Repainting after the store moves the highlight to the tapped row; for example, tapping
        // rl_mid_jz sets -30, and updatView then lights only rl_mid_jz.
        updatView()
    }


    /**
     * 初始化界面
     */
    fun initView() {
        // Uses the shared toolbar fields from BaseActivity to set the title; of the toolbar
        // controls touched here, only the back button stays visible.
        toolbar_txt?.text = getString(R.string.tv_jianzao)
        tv_about?.visibility = View.GONE
        toolbar_setting?.visibility = View.GONE
        tv_help?.visibility = View.GONE
        tv_more_select?.visibility = View.GONE
        rl_toolbar_back?.visibility = View.VISIBLE

        // These lookups depend on the layout from getLayoutResID already being in place after
        // super.onCreate.
        rl_no_jz = findViewById(R.id.rl_no_jz)
        rl_low_jz = findViewById(R.id.rl_low_jz)
        rl_low_mid_jz = findViewById(R.id.rl_low_mid_jz)
        rl_mid_jz = findViewById(R.id.rl_mid_jz)
        rl_high_mid_jz = findViewById(R.id.rl_high_mid_jz)
        rl_high_jz = findViewById(R.id.rl_high_jz)
        iv_no_jz = findViewById(R.id.iv_no_jz)
        iv_low_jz = findViewById(R.id.iv_low_jz)
        iv_low_mid_jz = findViewById(R.id.iv_low_mid_jz)
        iv_mid_jz = findViewById(R.id.iv_mid_jz)
        iv_high_mid_jz = findViewById(R.id.iv_high_mid_jz)
        iv_high_jz = findViewById(R.id.iv_high_jz)

        // Registering this activity on all six rows sends every row tap to the single onClick.
        rl_no_jz?.setOnClickListener(this)
        rl_low_jz?.setOnClickListener(this)
        rl_low_mid_jz?.setOnClickListener(this)
        rl_mid_jz?.setOnClickListener(this)
        rl_high_jz?.setOnClickListener(this)
        rl_high_mid_jz?.setOnClickListener(this)
    }


    /**
     * Each branch sets all twelve backgrounds, not just the new selection, so the old highlight is
     * cleared without tracking which row was lit before; a value outside the six listed, or a null
     * from the config, matches no branch and leaves the backgrounds unchanged.
     */
    fun updatView() {
        when (mAppConfig?.jiazaoGrad) {
        // Level 0 lights rl_no_jz; each later branch follows the same pattern and moves the orange
        // background and selected icon to its own row.
        0 -> {
            rl_no_jz?.setBackgroundResource(R.drawable.bg_item_list_orange)
            rl_low_jz?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_low_mid_jz?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_mid_jz?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_high_mid_jz?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_high_jz?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            iv_no_jz?.setBackgroundResource(R.drawable.bt_item_select)
            iv_low_jz?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_low_mid_jz?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_mid_jz?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_high_mid_jz?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_high_jz?.setBackgroundResource(R.drawable.bt_item_noselect)
        }
        -40 -> {
            rl_no_jz?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_low_jz?.setBackgroundResource(R.drawable.bg_item_list_orange)
            rl_low_mid_jz?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_mid_jz?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_high_mid_jz?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_high_jz?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            iv_no_jz?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_low_jz?.setBackgroundResource(R.drawable.bt_item_select)
            iv_low_mid_jz?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_mid_jz?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_high_mid_jz?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_high_jz?.setBackgroundResource(R.drawable.bt_item_noselect)
        }
        -35 -> {
            rl_no_jz?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_low_jz?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_low_mid_jz?.setBackgroundResource(R.drawable.bg_item_list_orange)
            rl_mid_jz?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_high_mid_jz?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_high_jz?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            iv_no_jz?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_low_jz?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_low_mid_jz?.setBackgroundResource(R.drawable.bt_item_select)
            iv_mid_jz?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_high_mid_jz?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_high_jz?.setBackgroundResource(R.drawable.bt_item_noselect)
        }
        -30 -> {
            rl_no_jz?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_low_jz?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_low_mid_jz?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_mid_jz?.setBackgroundResource(R.drawable.bg_item_list_orange)
            rl_high_mid_jz?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_high_jz?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            iv_no_jz?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_low_jz?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_low_mid_jz?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_mid_jz?.setBackgroundResource(R.drawable.bt_item_select)
            iv_high_mid_jz?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_high_jz?.setBackgroundResource(R.drawable.bt_item_noselect)
        }
        -25 -> {
            rl_no_jz?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_low_jz?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_low_mid_jz?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_mid_jz?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_high_mid_jz?.setBackgroundResource(R.drawable.bg_item_list_orange)
            rl_high_jz?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            iv_no_jz?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_low_jz?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_low_mid_jz?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_mid_jz?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_high_mid_jz?.setBackgroundResource(R.drawable.bt_item_select)
            iv_high_jz?.setBackgroundResource(R.drawable.bt_item_noselect)
        }
        -20 -> {
            rl_no_jz?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_low_jz?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_low_mid_jz?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_mid_jz?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_high_mid_jz?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            rl_high_jz?.setBackgroundResource(R.drawable.bg_item_list_orange)
            iv_no_jz?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_low_jz?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_low_mid_jz?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_mid_jz?.setBackgroundResource(R.drawable.bt_item_noselect)
            iv_high_mid_jz?.setBackgroundResource(R.drawable.bt_item_noselect)
            // -20 is the last level handled; a value between steps, such as -22, or above -20
            // matches no branch and causes no repaint.
            iv_high_jz?.setBackgroundResource(R.drawable.bt_item_select)
        }
    }

}

    /**
     * 想录音服务发送
     */
    private fun sendtoUI(content: String) {
        // Builds the broadcast with TAG_ACTION so it reaches receivers registered for that action,
        // and puts content under the extra key "app_config".
        val intents = Intent(TAG_ACTION)
        intents.putExtra("app_config", content)
        // sendBroadcast returns before any receiver runs, so onClick goes on to updatView without
        // waiting for the notice to be handled.
        sendBroadcast(intents)
    }

}
