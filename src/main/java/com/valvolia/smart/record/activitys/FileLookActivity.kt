/*
 * Shows the details of one recording passed in the launching intent and lets the user rename it.
 * onCreate reads the FileBean, then updataView fills the labels with its name, sampling rate,
 * format, channel count, date, duration and on-disk size. Tapping the name or the arrow icon opens
 * an edit dialog, and the entered text is posted to mHandler. mHandler builds the new name and
 * path, updates the database, then updates the bean and label. If the renamed file is the one the
 * player currently holds, the updated bean is saved to PlayerSetting and a broadcast announces the
 * change.
 */
package com.valvolia.smart.record.activitys

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valvolia.libraryjiayzsdk.db.PlayerSetting
import com.valvolia.libraryjiayzsdk.db.RecordDBUtils
import com.valvolia.libraryjiayzsdk.utils.DialogUtils
import com.valvolia.libraryjiayzsdk.utils.LogUtil
import com.valvolia.libraryjiayzsdk.utils.SumUtils
import com.valvolia.opensdk.bean.FileBean
import com.valvolia.opensdk.utils.FileUtil
import com.valvolia.smart.record.R
import com.valvolia.smart.record.base.BaseActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class FileLookActivity : BaseActivity(), View.OnClickListener {
    private var mContext: Context? = null
    private var tv_file_name: TextView? = null
    private var icon_into_right: ImageView? = null

    private var tv_sampling_rate: TextView? = null
    private var tv_bit_size: TextView? = null
    private var tv_chennl: TextView? = null
    private var tv_file_date: TextView? = null
    private var tv_file_time: TextView? = null
    private var tv_file_size: TextView? = null
    private var mFileBean: FileBean? = null
    /**
     * Set during a rename when the edited file is the player's current file, and cleared after the
     * player settings are saved.
     */
    private var isCutentFileBean: Boolean = false;
    /**
     * Used both to read which file the player currently holds and to store the renamed bean back.
     */
    private var mPlayerSetting = PlayerSetting()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        initView()

        if (intent != null) {
            val bundle = intent!!.extras
            // The caller must put a FileBean under the key "FileBean". With no extras the !!
            // throws here, and a missing bean makes updataView throw at its !! reads.
            mFileBean = bundle!!.getSerializable("FileBean") as FileBean?

        }
        updataView()
    }

    private fun initView() {
        if (tv_about != null) {
            tv_about?.setVisibility(View.GONE)
        }
        if (toolbar_setting != null) {
            toolbar_setting?.setVisibility(View.GONE)
        }

        if (tv_help != null) {
            tv_help?.setVisibility(View.GONE)
        }
        if (tv_more_select != null) {
            tv_more_select?.setVisibility(View.GONE)
        }
        if (rl_toolbar_back != null) {
            rl_toolbar_back?.setVisibility(View.VISIBLE)
        }


        icon_into_right = findViewById(R.id.icon_into_right)
        if (icon_into_right != null) {
            icon_into_right?.setOnClickListener(this)
        }


        tv_file_name = findViewById(R.id.tv_file_name)
        tv_sampling_rate = findViewById(R.id.tv_sampling_rate)
        tv_bit_size = findViewById(R.id.tv_bit_size)
        tv_chennl = findViewById(R.id.tv_chennl)
        tv_file_date = findViewById(R.id.tv_file_date)
        tv_file_time = findViewById(R.id.tv_file_time)
        tv_file_size = findViewById(R.id.tv_file_size)

        if (tv_file_name != null) {
            tv_file_name?.setOnClickListener(this)
        }
    }

    /**
     * Requires initView to have run first, since it writes into the views found there. Each !!
     * assumes the bean supplies that field.
     */
    private fun updataView() {
        if (toolbar_txt != null) {
            toolbar_txt?.setText(getString(R.string.files_for_details))
        }
        if (tv_file_name != null) {
            tv_file_name?.setText(mFileBean?.getFileName())
        }
        if (tv_sampling_rate != null) {
            tv_sampling_rate?.setText(SumUtils.show_sample_rate(mFileBean?.getSamplingRate()!!))
        }

        if (tv_bit_size != null) {
            tv_bit_size?.setText(SumUtils.show_file_format(mFileBean?.getFormat()!!))
        }
        if (tv_chennl != null) {
            tv_chennl?.setText("" + mFileBean?.getChanell()!!)
        }

        // getFileDate is read as epoch milliseconds and shown in the device's default time zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val dateLong = mFileBean?.getFileDate()
        val date = Date(dateLong!!)
        if (tv_file_date != null) {
            tv_file_date?.setText(sdf.format(date))
        }

        // The duration is formatted as a time of day in GMT+0 so no zone offset is added. For
        // example, 3,723,000 ms shows as 01:02:03.
        val durationFormat = SimpleDateFormat("HH:mm:ss")
        durationFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"))
        val time = mFileBean?.getFileTime()
        val duration = Date(time!!)
        if (tv_file_time != null) {
            tv_file_time?.setText(durationFormat.format(duration))
        }

        // The size comes from the file on disk at the bean's path, not from the bean.
        // File.length() gives 0 if the file does not exist, which shows as 0.00 KB.
        val file = File(mFileBean?.getFilePath())

        val len = file.length()
        var showFileSize = ""
        // len_dou starts in KB and picks the unit: below 1024 KB stays KB, below 1024*1024 KB
        // becomes MB, and anything larger becomes GB. For example, 5,242,880 bytes is 5120 KB, so
        // it shows 5.00 MB.
        var len_dou = len.toDouble() / 1024.0
        if (len_dou < 1024) {
            showFileSize = String.format("%.2f", len_dou) + " KB"
        } else if (len_dou < 1024 * 1024) {
            len_dou = len.toDouble() / 1024 / 1024
            showFileSize = String.format("%.2f", len_dou) + " MB"
        } else {
            len_dou = len.toDouble() / 1024 / 1024 / 1024
            showFileSize = String.format("%.2f", len_dou) + " GB"
        }

        if (tv_file_size != null) {
            tv_file_size?.setText(showFileSize)
        }
    }

    override fun onClick(v: View?) {
        when (v?.getId()) {
            R.id.tv_file_name -> {//更改名称
                changeFileName()
            }

            R.id.icon_into_right -> {//更改名称
                changeFileName()
            }
        }
    }

    private fun changeFileName() {
        val dialog = AlertDialog.Builder(mContext).create()
        LogUtil.e("mFileBean=" + mFileBean?.getFileType())
        var titleStr = resources.getString(R.string.file_rename)
        // Removes the text SumUtils.show_file_type returns for this file type from the name, so
        // the dialog starts with the name without that suffix.
        var fileName = mFileBean?.getFileName()?.replace(
                SumUtils.show_file_type(
                        mFileBean?.getFileType()!!, true
                ), ""
        )
        DialogUtils.showDialogEdit(
                mContext,
                dialog,
                titleStr,
                fileName,
                object : DialogUtils.onMyClickListener {

                    // The typed text goes through mHandler as message 0 rather than being applied
                    // here; key is not used.
                    override fun onClick(text: String?, key: String?) {
                        var msg = Message()
                        msg.obj = text
                        msg.what = 0
                        mHandler.sendMessage(msg)
                    }
                })
    }

    /**
     * Does the rename on the thread that owns this Handler, the main thread, because it updates
     * tv_file_name.
     */
    var mHandler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                0 -> {//更改名称
                    // newFilename is the new name with its extension, used for the database and the
                    // label. The no-suffix form below builds the new path.
                    var newFilename = FileUtil.resetFileName(
                            msg.obj as String,
                            mFileBean, false
                    )//新文件名-包括后缀名
                    var newFilenameNoSuffix = FileUtil.resetFileName(
                            msg.obj as String,
                            mFileBean, true
                    )//新文件名-不包括后缀名

                    val oldName = mFileBean?.getFileName();
                    // The match is by file name only, so it must be read before the bean's name is
                    // changed below.
                    var playingName = mPlayerSetting.getCurentFilebean()?.getFileName();//当前播放的文件
                    //播放中更改名称,保存设置
                    if (oldName == playingName) {
                        isCutentFileBean = true
                    }
                    var newPath = FileUtil.FixFileName(mFileBean?.getFilePath(), newFilenameNoSuffix)
                    // If the new name gives the same path, nothing was changed, so neither the
                    // database nor the UI is touched.
                    if (mFileBean?.getFilePath() == newPath) {//无修改，不刷新
                        return
                    }
                    // The database is updated first. The bean, label and player settings change
                    // only if it reports success, so a failed update leaves them as they were.
                    if (RecordDBUtils.changeFileName(mContext, mFileBean, newFilename)) {//修改数据库信息

                        mFileBean?.setFileName(newFilename)//修改文件信息
                        mFileBean?.setFilePath(newPath)//修改文件信息
                        tv_file_name?.setText(newFilename)//刷新ui
                        if (isCutentFileBean) {
                            // Saving the updated bean keeps the player's stored current file
                            // pointing at the new name and path.
                            mPlayerSetting?.saveCurentFilebean(mFileBean)//保存播放的文件
                            sendtoUI("filename")
                            isCutentFileBean = false//复原
                        }
                    }

                }
            }
        }
    }

    private val TAG_ACTION: String = "android.intent.action.record.service"

    /**
     * Broadcasts on TAG_ACTION with the extra "filename" set to key, which is always "filename"
     * here, to signal the name change to receivers of that action.
     */
    private fun sendtoUI(key: String) {
        val intent = Intent(TAG_ACTION)
        intent.putExtra("filename", key)
        sendBroadcast(intent)

    }


    override fun getLayoutResID(): Int {
        return R.layout.actvity_file_look
    }

    override fun onDestroyBase() {
    }
}
