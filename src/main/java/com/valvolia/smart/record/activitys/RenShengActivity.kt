/*
 * Lets the user pick one of four options, stores the pick as an integer from 0 to 3 through
 * AppConfig, and highlights the matching row. onCreate looks up the views in initView, then
 * updataView paints the stored value. Each row click writes its value, sends a broadcast whose
 * "app_config" extra is "rensheng", and repaints. The click handler and the painter share only the
 * AppConfig instance.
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

class RenShengActivity : BaseActivity(), View.OnClickListener {

    private var rl_no_rs: RelativeLayout? = null
    private var rl_one_rs: RelativeLayout? = null
    private var rl_two_rs: RelativeLayout? = null
    private var rl_three_rs: RelativeLayout? = null
    private var iv_no_rs: ImageView? = null
    private var iv_one_rs: ImageView? = null
    private var iv_two_rs: ImageView? = null
    private var iv_three_rs: ImageView? = null

    /**
     * One instance is made when the activity is built. onClick writes to it and updataView reads
     * it back.
     */
    private var mAppConfig: AppConfig? = AppConfig()

    /**
     * Action string for the broadcast in sendtoUI. Only receivers registered for this exact action
     * get the notice.
     */
    private val TAG_ACTION = "android.intent.action.record.service"

    override fun getLayoutResID(): Int {
        return R.layout.activity_rensheng
    }

    /**
     * initView must run before updataView: until it does, the view fields are null and every safe
     * call in updataView is skipped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        updataView()
    }

    /**
     * The toolbar fields come from BaseActivity. Only the back area is left visible, and all four
     * rows send their clicks to this activity's onClick.
     */
    fun initView() {

        toolbar_txt?.setText(getString(R.string.tv_rensheng))//设置toolbar中间的title
        tv_about?.visibility = View.GONE
        toolbar_setting?.visibility = View.GONE
        tv_help?.visibility = View.GONE
        tv_more_select?.visibility = View.GONE
        rl_toolbar_back?.visibility = View.VISIBLE
        rl_no_rs = this.findViewById(R.id.rl_no_rs)
        rl_one_rs = this.findViewById(R.id.rl_one_rs)
        rl_two_rs = this.findViewById(R.id.rl_two_rs)
        rl_three_rs = this.findViewById(R.id.rl_three_rs)
        rl_no_rs?.setOnClickListener(this)
        rl_one_rs?.setOnClickListener(this)
        rl_two_rs?.setOnClickListener(this)
        rl_three_rs?.setOnClickListener(this)
        iv_no_rs = this.findViewById(R.id.iv_no_rs)
        iv_one_rs = this.findViewById(R.id.iv_one_rs)
        iv_two_rs = this.findViewById(R.id.iv_two_rs)
        iv_three_rs = this.findViewById(R.id.iv_three_rs)
    }

    /**
     * Each row id maps to one value: no → 0, one → 1, two → 2, three → 3. Any other id, or a null
     * view, writes nothing but still broadcasts and repaints.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.rl_no_rs -> {
                mAppConfig?.setRenSheng(0)
            }
            R.id.rl_one_rs -> {
                mAppConfig?.setRenSheng(1)
            }
            R.id.rl_two_rs -> {
                mAppConfig?.setRenSheng(2)
            }
            R.id.rl_three_rs -> {
                mAppConfig?.setRenSheng(3)
            }
        }
        // The broadcast goes out after the new value is written, so a receiver that reads
        // AppConfig sees the new choice.
        sendtoUI("rensheng")
        updataView()
    }

    /**
     * Each branch marks exactly one row with the orange background and the selected icon, and
     * resets the other three. For example, a stored 2 highlights rl_two_rs and iv_two_rs. A value
     * outside 0 to 3, or a null config, matches no branch and leaves the backgrounds as they were.
     */
    fun updataView() {
        when (mAppConfig?.getRenSheng()) {
            0 -> {
                rl_no_rs?.setBackgroundResource(R.drawable.bg_item_list_orange)
                rl_one_rs?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
                rl_two_rs?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
                rl_three_rs?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
                iv_no_rs?.setBackgroundResource(R.drawable.bt_item_select)
                iv_one_rs?.setBackgroundResource(R.drawable.bt_item_noselect)
                iv_two_rs?.setBackgroundResource(R.drawable.bt_item_noselect)
                iv_three_rs?.setBackgroundResource(R.drawable.bt_item_noselect)
            }
            1 -> {
                rl_no_rs?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
                rl_one_rs?.setBackgroundResource(R.drawable.bg_item_list_orange)
                rl_two_rs?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
                rl_three_rs?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
                iv_no_rs?.setBackgroundResource(R.drawable.bt_item_noselect)
                iv_one_rs?.setBackgroundResource(R.drawable.bt_item_select)
                iv_two_rs?.setBackgroundResource(R.drawable.bt_item_noselect)
                iv_three_rs?.setBackgroundResource(R.drawable.bt_item_noselect)
            }
            2 -> {
                rl_no_rs?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
                rl_one_rs?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
                rl_two_rs?.setBackgroundResource(R.drawable.bg_item_list_orange)
                rl_three_rs?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
                iv_no_rs?.setBackgroundResource(R.drawable.bt_item_noselect)
                iv_one_rs?.setBackgroundResource(R.drawable.bt_item_noselect)
                iv_two_rs?.setBackgroundResource(R.drawable.bt_item_select)
                iv_three_rs?.setBackgroundResource(R.drawable.bt_item_noselect)
            }
            3 -> {
                rl_no_rs?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
                rl_one_rs?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
                rl_two_rs?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
                rl_three_rs?.setBackgroundResource(R.drawable.bg_item_list_orange)
                iv_no_rs?.setBackgroundResource(R.drawable.bt_item_noselect)
                iv_one_rs?.setBackgroundResource(R.drawable.bt_item_noselect)
                iv_two_rs?.setBackgroundResource(R.drawable.bt_item_noselect)
                iv_three_rs?.setBackgroundResource(R.drawable.bt_item_select)
            }
        }
    }

    /**
     * The reason string travels under the "app_config" extra. The only caller passes "rensheng".
     */
    private fun sendtoUI(reason: String) {
        val intent = Intent(TAG_ACTION)
        intent.putExtra("app_config", reason)
        sendBroadcast(intent)
    }

    /**
     * The cleanup hook from BaseActivity is left empty, because this screen holds nothing that
     * needs releasing.
     */
    override fun onDestroyBase() {}

}
