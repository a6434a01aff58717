/*
 * Shows and edits the recording options held in a RecordSetting: file name, sample rate, bit
 * depth, file type and input channel. A file name typed in the edit dialog reaches mHandler as a
 * Message, which stores it and refreshes the labels. Each of the other four rows fills ListItems
 * with label/value pairs tagged by setting and opens ItemListActivity with them in a Bundle.
 * updataView rereads mRecordSetting on every onResume, so labels are current after returning from
 * ItemListActivity. The show_ functions map stored numbers back to labels through parallel
 * keyword/value arrays.
 */
package com.valvolia.smart.record.activitys

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.valvolia.libraryjiayzsdk.db.RecordDBUtils
import com.valvolia.libraryjiayzsdk.utils.DialogUtils
import com.valvolia.libraryjiayzsdk.utils.LogUtil
import com.valvolia.opensdk.utils.RecordSetting
import com.valvolia.smart.record.R
import com.valvolia.smart.record.base.BaseActivity
import com.valvolia.smart.record.beans.ListItem

class RecordSettingActivity : BaseActivity(), View.OnClickListener {
    /**
     * This single list is reused for every picker. It is cleared before each fill so that only the
     * tapped setting's options are sent.
     */
    private var ListItems = ArrayList<ListItem>()
    private var tv_file_name: TextView? = null
    private var tv_sampling_rate: TextView? = null
    private var tv_bit_size: TextView? = null
    private var tv_file_class: TextView? = null
    private var tv_input_chennl: TextView? = null
    private var rl_file_name: RelativeLayout? = null
    private var rl_sampling_rate: RelativeLayout? = null
    private var rl_bit_size: RelativeLayout? = null
    private var rl_file_class: RelativeLayout? = null
    private var rl_input_chennl: RelativeLayout? = null

    private val mRecordSetting = RecordSetting()

    /**
     * This is paired by index with sampling_rate_values, e.g. index 3 joins "44.1kHz" with 44100.
     * The click loop walks the keyword array and indexes the value array, so the value array must
     * be at least as long.
     */
    private var sampling_rate_keywords = arrayOf("96kHz", "88.2kHz", "48kHz", "44.1kHz", "22.05kHz")
    private var sampling_rate_values = arrayOf(96000, 88200, 48000, 44100, 22050)

    /**
     * This is paired by index with bit_values, so "24bit" stands for 24.
     */
    private var bit_keywords = arrayOf("16bit", "24bit", "32bit")
    private var bit_values = arrayOf(16, 24, 32)

    /**
     * This is paired by index with file_class_values; show_file_type relies on the same pairing.
     */
    private var file_class_keywords = arrayOf("WAV", "MP3")
    private var file_class_values = arrayOf(1002, 1004)

    /**
     * This is lateinit because the labels are localized string resources that need the Activity's
     * resources. It is filled in initView, so reading it before onCreate runs initView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var input_channel_keywords: Array<String>
    /**
     * These five codes pair by index with the five channel labels built in initView.
     */
    private var input_channel_values_show = arrayOf(10001, 10002, 10003, 10004, 10005)

    override fun onDestroyBase() {

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_file_name -> {
                var mDialog = AlertDialog.Builder(this).create()
                // The dialog is seeded with the current name. Its callback does not set the name
                // directly; it posts the chosen name as a what=0 Message and ignores edit_name.
                DialogUtils.showDialogEdit(this, mDialog, getString(R.string.tv_file_name), mRecordSetting.getFileName(), object : DialogUtils.onMyClickListener {
                    override fun onClick(name: String?, edit_name: String?) {
                        var msg = Message()
                        msg.obj = name
                        msg.what = 0

                        mHandler.sendMessage(msg)
                    }
                })
            }
            R.id.rl_sampling_rate -> {
                ListItems.clear()
                for (i in 0..sampling_rate_keywords.size - 1) {
                    var mListItem = ListItem()
                    mListItem.setKeyWord(sampling_rate_keywords[i])
                    mListItem.setValue(sampling_rate_values[i])
                    // Each item carries a class tag naming the setting it belongs to, alongside
                    // its display label and numeric value.
                    mListItem.setClass("sampling_rate")
                    ListItems.add(mListItem)
                }
                var bundle = Bundle()
                // "KeyWord" carries the screen title and "dataList" the items. These key names
                // must match what the receiving activity reads.
                bundle.putString("KeyWord", getString(R.string.tv_sampling_rate))
                bundle.putSerializable("dataList", ListItems)
                LogUtil.e("ListItems=${ListItems.size}")
                setIntentActivity(ItemListActivity::class.java, bundle)
            }
            R.id.rl_bit_size -> {
                ListItems.clear()
                for (i in 0..bit_keywords.size - 1) {
                    var mListItem = ListItem()
                    mListItem.setClass("bit_size")
                    mListItem.setKeyWord(bit_keywords[i])
                    mListItem.setValue(bit_values[i])
                    ListItems.add(mListItem)
                }
                var bundle = Bundle()
                bundle.putString("KeyWord", getString(R.string.tv_bit_size))
                bundle.putSerializable("dataList", ListItems)
                setIntentActivity(ItemListActivity::class.java, bundle)
            }
            R.id.rl_file_class -> {
                ListItems.clear()
                for (i in 0..file_class_keywords.size - 1) {
                    var mListItem = ListItem()
                    mListItem.setClass("file_class")
                    mListItem.setKeyWord(file_class_keywords[i])
                    mListItem.setValue(file_class_values[i])
                    ListItems.add(mListItem)
                }
                var bundle = Bundle()
                bundle.putString("KeyWord", getString(R.string.tv_file_class))
                bundle.putSerializable("dataList", ListItems)
                setIntentActivity(ItemListActivity::class.java, bundle)
            }
            R.id.rl_input_chennl -> {
                ListItems.clear()
                for (i in 0..input_channel_keywords.size - 1) {
                    var mListItem = ListItem()
                    mListItem.setClass("input_channel")
                    mListItem.setKeyWord(input_channel_keywords[i])
                    mListItem.setValue(input_channel_values_show[i])
                    ListItems.add(mListItem)
                }
                var bundle = Bundle()
                bundle.putString("KeyWord", getString(R.string.tv_input_chennl))
                bundle.putSerializable("dataList", ListItems)
                setIntentActivity(ItemListActivity::class.java, bundle)
            }
            else -> {

            }
        }
    }

    private fun initView() {
        // The label order here must match input_channel_values_show: auto, stereo, left, right,
        // double mono.
        input_channel_keywords = arrayOf(getString(R.string.chanell_auto), getString(R.string.chanell_stereo), getString(R.string.chanell_left), getString(R.string.chanell_right), getString(R.string.chanell_double_mono))

        getToolbar_txt()?.setText(getString(R.string.files_setting))
        getTv_about()?.visibility = View.GONE
        getToolbar_setting()?.visibility = View.GONE
        getTv_help()?.visibility = View.GONE
        getTv_more_select()?.visibility = View.GONE
        getRl_toolbar_back()?.visibility = View.VISIBLE

        tv_file_name = findViewById(R.id.tv_file_name)
        tv_sampling_rate = findViewById(R.id.tv_sampling_rate)
        tv_bit_size = findViewById(R.id.tv_bit_size)
        tv_file_class = findViewById(R.id.tv_file_class)
        tv_input_chennl = findViewById(R.id.tv_input_chennl)


        rl_file_name = findViewById(R.id.rl_file_name)
        rl_sampling_rate = findViewById(R.id.rl_sampling_rate)
        rl_bit_size = findViewById(R.id.rl_bit_size)
        rl_file_class = findViewById(R.id.rl_file_class)
        rl_input_chennl = findViewById(R.id.rl_input_chennl)

        rl_file_name?.setOnClickListener(this)
        rl_sampling_rate?.setOnClickListener(this)
        rl_bit_size?.setOnClickListener(this)
        rl_file_class?.setOnClickListener(this)
        rl_input_chennl?.setOnClickListener(this)
    }

    private fun setFileNameDef(context: Context): Boolean {
        var rtn = false
        val results = RecordDBUtils.queryFileByName(context, mRecordSetting.getFileName(), mRecordSetting.getFileType().toString())
        if (results != null) {
            rtn = true
        }
        return rtn
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    // Applies the file name entered in the edit dialog
    private var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // The only code handled is 0, which is the one the name dialog sends; others are
            // ignored.
            when (msg.what) {
                0 -> {
                    // obj is cast to String, so anything else placed in a what=0 message fails
                    // here.
                    LogUtil.e("name=${msg.obj as String}")
                    mRecordSetting.setFileName(msg.obj as String)
                    updataView()
                }
                else -> {

                }
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Runs after onCreate and after every return to this screen, so the labels reflect
        // mRecordSetting at that moment.
        updataView()
    }

    private fun updataView() {
        tv_file_name?.setText(mRecordSetting.getFileName())
        tv_sampling_rate?.setText(show_sampling_rate(mRecordSetting.getSampleRateInHz()))
        tv_bit_size?.setText(show_file_bit(mRecordSetting.getFormat()))
        tv_file_class?.setText(show_file_type(mRecordSetting.getFileType()))
        tv_input_chennl?.setText(show_channel(mRecordSetting.getChannelConfig()))
    }

    /**
     * Returns the label whose paired value equals the input, or null if none matches. For example,
     * 44100 matches index 3 and gives "44.1kHz", while 16000 matches nothing and gives null.
     */
    fun show_sampling_rate(sampling_rate: Int): String? {
        var rtn: String? = null

        if (sampling_rate == sampling_rate_values[0]) {
            rtn = sampling_rate_keywords[0]
        } else if (sampling_rate == sampling_rate_values[1]) {
            rtn = sampling_rate_keywords[1]
        } else if (sampling_rate == sampling_rate_values[2]) {
            rtn = sampling_rate_keywords[2]
        } else if (sampling_rate == sampling_rate_values[3]) {
            rtn = sampling_rate_keywords[3]
        } else if (sampling_rate == sampling_rate_values[4]) {
            rtn = sampling_rate_keywords[4]
        }

        return rtn
    }

    /**
     * The format is compared with bit_values, so it must be stored as the bit count itself. For
     * example, 24 gives "24bit" and any other number gives null.
     */
    fun show_file_bit(format: Int): String? {
        var rtn: String? = null
        if (format == bit_values[0]) {
            rtn = bit_keywords[0]
        } else if (format == bit_values[1]) {
            rtn = bit_keywords[1]
        } else if (format == bit_values[2]) {
            rtn = bit_keywords[2]
        }
        return rtn
    }

    /**
     * Only the two codes in file_class_values produce a label; any other file type yields null.
     */
    fun show_file_type(filetype: Int): String? {
        var rtn: String? = null
        if (filetype == file_class_values[0]) {
            rtn = file_class_keywords[0]
        } else if (filetype == file_class_values[1]) {
            rtn = file_class_keywords[1]
        }
        return rtn
    }

    /**
     * The code is matched against input_channel_values_show and the localized label at the same
     * index is returned, so this needs initView to have run first. For example, 10002 gives the
     * stereo label.
     */
    fun show_channel(channelConfig: Int): String? {
        var rtn: String? = null
        if (channelConfig == input_channel_values_show[0]) {
            rtn = input_channel_keywords[0]
        } else if (channelConfig == input_channel_values_show[1]) {
            rtn = input_channel_keywords[1]
        } else if (channelConfig == input_channel_values_show[2]) {
            rtn = input_channel_keywords[2]
        } else if (channelConfig == input_channel_values_show[3]) {
            rtn = input_channel_keywords[3]
        } else if (channelConfig == input_channel_values_show[4]) {
            rtn = input_channel_keywords[4]
        }
        return rtn
    }

    /**
     * BaseActivity inflates this layout, so the view ids looked up in initView must exist in it.
     */
    override fun getLayoutResID(): Int {
        return R.layout.activity_record_setting
    }
}
