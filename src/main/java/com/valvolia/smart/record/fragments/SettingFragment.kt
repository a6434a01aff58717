/*
 * Runs the settings screen. It inflates fragment_setting, points ten rows at one click handler,
 * and sends each tap by view id. Five of the rows flip a boolean on mAppConfig and then call
 * updataView, which repaints every toggle row and icon from those flags. The other rows open an
 * activity, or show the exit confirmation. Only the record-play toggle also broadcasts an intent,
 * so other components can react to it.
 */
package com.valvolia.smart.record.fragments

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.valvolia.libraryjiayzsdk.db.AppConfig
import com.valvolia.libraryjiayzsdk.utils.DialogUtils
import com.valvolia.libraryjiayzsdk.utils.ExitAppUtils
import com.valvolia.smart.record.R
import com.valvolia.smart.record.activitys.JiangZaoActivity
import com.valvolia.smart.record.activitys.LanguageActivity
import com.valvolia.smart.record.activitys.MainActivity
import com.valvolia.smart.record.activitys.MicSetActivity
import com.valvolia.smart.record.activitys.RenShengActivity
import com.valvolia.smart.record.base.BaseFragment

class SettingFragment : BaseFragment(), View.OnClickListener {


    /**
     * These clickable rows stay null until initView finds them, so later code reaches them only
     * through safe calls.
     */
    private var rl_voice_input_origin: RelativeLayout? = null
    private var rl_record_play: RelativeLayout? = null
    private var rl_add_tip: RelativeLayout? = null
    private var rl_long_pause: RelativeLayout? = null
    private var rl_band_luck: RelativeLayout? = null
    private var rl_show_guide: RelativeLayout? = null
    private var rl_select_lauguage: RelativeLayout? = null
    private var rl_jianzao: RelativeLayout? = null
    private var rl_rensheng: RelativeLayout? = null
    private var rl_exit: RelativeLayout? = null

    /**
     * These are the icons for the five toggle rows. updataView paints each one together with its
     * row.
     */
    private var iv_record_play: ImageView? = null
    private var iv_add_tip: ImageView? = null
    private var iv_long_pause: ImageView? = null
    private var iv_band_luck: ImageView? = null
    private var iv_show_guide: ImageView? = null
    /**
     * Each fragment instance creates its own AppConfig. All the !! uses below depend on this field
     * never being set to null, and no code here reassigns it.
     */
    private var mAppConfig: AppConfig? = AppConfig()
    /**
     * This is the intent action that sendtoUI broadcasts. A receiver must register for exactly
     * this action to get the record-play change.
     */
    private val TAG_ACTION: String = "android.intent.action.record.service"

    /**
     * A null view, or an id not listed here, matches no branch and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_select_lauguage -> {
                // This cast requires the host activity to be MainActivity, and it throws
                // otherwise.
                val mainActivity = activity as MainActivity
                // Changing the language is blocked while recording, and a dialog explains why
                // instead of opening LanguageActivity.
                if (mainActivity.isRecording()) {
                    val message = getString(R.string.tip_cannot_when_recording)
                    mainActivity.showOprateDialog(message)
                } else
                    startActivity(LanguageActivity::class.java)
            }
            R.id.rl_record_play -> {
                // The flag is flipped first, then the broadcast is sent and the rows are
                // repainted. This is the only toggle that notifies anything outside this screen.
                mAppConfig!!.isRecordPlay = !mAppConfig!!.isRecordPlay
                sendtoUI("RecordPlay")
                updataView()
            }
            R.id.rl_add_tip -> {
                mAppConfig!!.addVoiceTip = !mAppConfig!!.addVoiceTip
                updataView()
            }
            R.id.rl_long_pause -> {
                mAppConfig!!.longPause = !mAppConfig!!.longPause
                updataView()
            }
            R.id.rl_band_luck -> {
                // The flag is flipped and the row repainted before MainActivity.bandLuck() is
                // called.
                mAppConfig!!.bandLuck = !mAppConfig!!.bandLuck
                updataView()
                (activity as MainActivity).bandLuck()
            }
            R.id.rl_show_guide -> {
                mAppConfig!!.showGuide = !mAppConfig!!.showGuide
                updataView()
            }
            R.id.rl_rensheng -> {
                startActivity(RenShengActivity::class.java)
            }
            R.id.rl_jianzao -> {
                startActivity(JiangZaoActivity::class.java)
            }
            R.id.rl_exit -> {
                showExitDialog()
            }
            R.id.rl_voice_input_origin -> {
                startActivity(MicSetActivity::class.java)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated with a null root, so the root element's layout_ attributes are
        // ignored and container is unused.
        val view: View = View.inflate(activity, R.layout.fragment_setting, null)
        initView(view)
        return view
    }

    /**
     * All rows are looked up and given this fragment as their click listener. updataView then
     * paints the starting state, so the toggles match the config before any tap.
     */
    private fun initView(view: View) {
        rl_voice_input_origin = view.findViewById<RelativeLayout>(R.id.rl_voice_input_origin)
        rl_select_lauguage = view.findViewById<RelativeLayout>(R.id.rl_select_lauguage)
        rl_record_play = view.findViewById<RelativeLayout>(R.id.rl_record_play)
        rl_add_tip = view.findViewById<RelativeLayout>(R.id.rl_add_tip)
        rl_long_pause = view.findViewById<RelativeLayout>(R.id.rl_long_pause)
        rl_band_luck = view.findViewById<RelativeLayout>(R.id.rl_band_luck)
        rl_show_guide = view.findViewById<RelativeLayout>(R.id.rl_show_guide)
        rl_jianzao = view.findViewById<RelativeLayout>(R.id.rl_jianzao)
        rl_rensheng = view.findViewById<RelativeLayout>(R.id.rl_rensheng)
        rl_exit = view.findViewById<RelativeLayout>(R.id.rl_exit)
        rl_jianzao?.setOnClickListener(this)
        rl_rensheng?.setOnClickListener(this)
        rl_exit?.setOnClickListener(this)
        rl_voice_input_origin?.setOnClickListener(this)
        rl_select_lauguage?.setOnClickListener(this)
        rl_record_play?.setOnClickListener(this)
        rl_add_tip?.setOnClickListener(this)
        rl_long_pause?.setOnClickListener(this)
        rl_band_luck?.setOnClickListener(this)
        rl_show_guide?.setOnClickListener(this)

        iv_record_play = view.findViewById<ImageView>(R.id.iv_record_play)
        iv_add_tip = view.findViewById<ImageView>(R.id.iv_add_tip)
        iv_long_pause = view.findViewById<ImageView>(R.id.iv_long_pause)
        iv_band_luck = view.findViewById<ImageView>(R.id.iv_band_luck)
        iv_show_guide = view.findViewById<ImageView>(R.id.iv_show_guide)
        updataView()
    }

    /**
     * Each flag picks a matching pair of drawables for its row and icon. For example, isRecordPlay
     * true gives bg_item_list_orange and bt_item_select, and false gives bg_item_list_nocolor and
     * bt_item_noselect. Every toggle is repainted on each call, not just the one that changed.
     */
    private fun updataView() {
        if (mAppConfig!!.isRecordPlay) {
            rl_record_play?.setBackgroundResource(R.drawable.bg_item_list_orange)
            iv_record_play?.setBackgroundResource(R.drawable.bt_item_select)
        } else {
            rl_record_play?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            iv_record_play?.setBackgroundResource(R.drawable.bt_item_noselect)
        }

        if (mAppConfig!!.addVoiceTip) {
            rl_add_tip?.setBackgroundResource(R.drawable.bg_item_list_orange)
            iv_add_tip?.setBackgroundResource(R.drawable.bt_item_select)
        } else {
            rl_add_tip?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            iv_add_tip?.setBackgroundResource(R.drawable.bt_item_noselect)
        }

        if (mAppConfig!!.longPause) {
            rl_long_pause?.setBackgroundResource(R.drawable.bg_item_list_orange)
            iv_long_pause?.setBackgroundResource(R.drawable.bt_item_select)
        } else {
            rl_long_pause?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            iv_long_pause?.setBackgroundResource(R.drawable.bt_item_noselect)
        }

        if (mAppConfig!!.bandLuck) {
            rl_band_luck?.setBackgroundResource(R.drawable.bg_item_list_orange)
            iv_band_luck?.setBackgroundResource(R.drawable.bt_item_select)
        } else {
            rl_band_luck?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            iv_band_luck?.setBackgroundResource(R.drawable.bt_item_noselect)
        }

        if (mAppConfig!!.showGuide) {
            rl_show_guide?.setBackgroundResource(R.drawable.bg_item_list_orange)
            iv_show_guide?.setBackgroundResource(R.drawable.bt_item_select)
        } else {
            rl_show_guide?.setBackgroundResource(R.drawable.bg_item_list_nocolor)
            iv_show_guide?.setBackgroundResource(R.drawable.bt_item_noselect)
        }
    }

    private fun showExitDialog() {
        // The dialog comes from the builder, but DialogUtils.showDialogConfig sets its title,
        // message and confirm action.
        val builder = AlertDialog.Builder(activity)
        val dialog = builder.create()
        DialogUtils.showDialogConfig(
            activity, dialog, getString(R.string.tip_warning), getString(
                R.string.tip_sure_exit
            )
        ) { v ->
            dialog.cancel()
            // Confirming cancels the dialog first and then calls ExitAppUtils.exit(true).
            ExitAppUtils.getInstance().exit(true)
        }
    }

    /**
     * The text goes under the "app_config" extra, so sendtoUI("RecordPlay") broadcasts TAG_ACTION
     * with app_config=RecordPlay. If the fragment is detached and activity is null, nothing is
     * sent.
     */
    private fun sendtoUI(text: String) {
        val intent = Intent(TAG_ACTION)
        intent.putExtra("app_config", text)
        activity?.sendBroadcast(intent)
    }

}
