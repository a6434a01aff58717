/*
 * Shows the recordings stored in the database as a swipeable list and handles searching,
 * multi-select, deleting and sharing them. The list `files` is loaded once in initData from
 * RecordDBUtils.queryAll and passed to InventoryAdapter. Every later operation changes that same
 * list in place, never replacing it, and then calls updataListView so the adapter redraws. A
 * delete removes the file on disk, its database row and the list entry. When the deleted entry's
 * fileName matches the file saved in PlayerSetting, the saved file is cleared and MainActivity is
 * told to reset its time ruler. updataList reloads from the database on resume and whenever the
 * fragment is shown again.
 */
package com.valvolia.smart.record.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.FileProvider
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.valvolia.libraryjiayzsdk.db.PlayerSetting
import com.valvolia.libraryjiayzsdk.db.RecordDBUtils
import com.valvolia.libraryjiayzsdk.utils.LogUtil
import com.valvolia.libraryjiayzsdk.utils.SoftKeyboardStateWatcher
import com.valvolia.opensdk.utils.ToolUtils
import com.valvolia.libraryjiayzsdk.views.CustomEditText
import com.valvolia.libraryjiayzsdk.views.SlideRecyclerView
import com.valvolia.opensdk.bean.FileBean
import com.valvolia.opensdk.utils.FileUtil
import com.valvolia.smart.record.R
import com.valvolia.smart.record.activitys.FileLookActivity
import com.valvolia.smart.record.activitys.MainActivity
import com.valvolia.smart.record.adapters.InventoryAdapter
import com.valvolia.smart.record.base.BaseFragment

import java.io.File

/**
 * Acts as its own click listener. onClick dispatches on view id for the search icon and the
 * delete, share and select-all controls that initView registers.
 */
class MainFragment : BaseFragment(), View.OnClickListener {

    private var iv_file_delete: ImageView? = null
    private var iv_file_share: ImageView? = null
    private var sl_file_item_list: SlideRecyclerView? = null
    private var rl_more_opration: RelativeLayout? = null
    /**
     * This is null until initData runs from onCreateView, so the `!!` accesses below throw if they
     * are reached before the view has been created.
     */
    private var files: ArrayList<FileBean>? = null
    private var ce_search: CustomEditText? = null
    private var rl_fm_main: ConstraintLayout? = null
    private var tv_file_select_all: TextView? = null
    private var iv_search: ImageView? = null
    /**
     * Changed only by selectMode and exposed through getModeSelect.
     */
    private var isModeSelect: Boolean? = false
    /**
     * Holds the saved current file. Its fileName is compared with list entries to decide whether a
     * delete must also clear playback state.
     */
    private var mPlayerSetting: PlayerSetting? = PlayerSetting()
    private var mFileListAdapter: InventoryAdapter? = null

    /**
     * The view is inflated without a parent. initView must run before initData, because initData
     * sets the adapter on the RecyclerView that initView looks up.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = View.inflate(activity, R.layout.fragment_main, null)
        initView(view)
        initData()
        return view
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_search -> {
                LogUtil.e("点击了")
                val imm: InputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                //设置可以获取到焦点
                ce_search?.setInputMode()
                //弹出键盘
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
            }
            R.id.iv_file_delete -> {
                var mIsHaveSelect: Boolean = false
                // Entries are removed through the iterator so that files can shrink while it is
                // being walked; calling remove on the list directly inside this loop would throw
                // ConcurrentModificationException.
                val iterator = files?.iterator()
                while (iterator!!.hasNext()) {
                    val fileBean = iterator.next()
                    if (fileBean.getisChiose()) {
                        val fileBeanName = fileBean.fileName
                        val curentFileName = mPlayerSetting?.curentFilebean?.fileName
                        // When a selected file is the saved current one, playback is stopped, the
                        // current file cleared and the time ruler reset, so playback state does not
                        // point at a deleted file.
                        if (fileBeanName == curentFileName) {
                            FileUtil.deleteSingleFile(fileBean.filePath)
                            RecordDBUtils.deleteFileByName(activity, fileBean.filePath)
                            iterator.remove()
                            mPlayerSetting?.saveCurentFilebean(null)
                            val mActivity = activity as MainActivity
                            mActivity.stopPlay()
                            mActivity.resetControlFlagmentTimeRuler()
                            updataListView()
                        } else {
                            FileUtil.deleteSingleFile(fileBean.filePath)
                            RecordDBUtils.deleteFileByName(activity, fileBean.filePath)
                            iterator.remove()
                            updataListView()
                        }
                        mIsHaveSelect = true
                    }
                }
                // After any deletion the list is reloaded from the database by updataList, which
                // also asks MainActivity to refresh when nothing is left. With nothing selected,
                // only a toast is shown and nothing is deleted.
                if (mIsHaveSelect) {
                    updataList()
                } else {
                    Toast.makeText(activity, resources.getString(R.string.tip_no_select), Toast.LENGTH_SHORT).show()
                }

            }
            R.id.iv_file_share -> {
                val fileUris = ArrayList<Uri>()
                var mIsHaveSelect: Boolean = false
                for (fileBean in files!!) {
                    if (fileBean.getisChiose()) {
                        val filePath = fileBean.filePath
                        // Content Uris from the app's FileProvider, readable by the app the user picks.
                        fileUris.add(FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".fileprovider", File(filePath)))
                        mIsHaveSelect = true
                    }
                }
                if (mIsHaveSelect) {
                    // With exactly one Uri, ACTION_SEND takes it as a single EXTRA_STREAM value.
                    // With two or more, ACTION_SEND_MULTIPLE takes an ArrayList of Uris, because
                    // the two actions expect different extra types.
                    if (fileUris.size == 1) {
                        val share = Intent(Intent.ACTION_SEND)
                        share.type = "*/*"
                        share.putExtra(Intent.EXTRA_STREAM, fileUris[0])
                        // Gives the receiving app temporary read access to the content Uri, which
                        // it could not open otherwise.
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        startActivity(Intent.createChooser(share, "分享到："))
                    } else {
                        val shareMultiple = Intent(Intent.ACTION_SEND_MULTIPLE)
                        shareMultiple.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris)
                        shareMultiple.type = "*/*"
                        shareMultiple.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        activity?.startActivity(android.content.Intent.createChooser(shareMultiple, "分享到："))
                    }
                } else {
                    Toast.makeText(activity, resources.getString(R.string.tip_no_select), Toast.LENGTH_SHORT).show()
                }

            }
            R.id.tv_file_select_all -> {
                // The label text doubles as the toggle state. If it reads the select-all string,
                // every file is selected and the label switches to the other string; any other
                // text clears every choice and sets the label back to select-all.
                val str = tv_file_select_all?.getText()
                if (str?.equals(resources.getString(R.string.tv_file_select_all))!!) {
                    for (fileBean in files!!) {
                        fileBean.setChiose(true)
                    }
                    tv_file_select_all?.setText(resources.getString(R.string.tv_file_select_election))
                } else {
                    for (fileBean in files!!) {
                        fileBean.setChiose(false)
                    }
                    tv_file_select_all?.setText(resources.getString(R.string.tv_file_select_all))
                }
                updataListView()
            }
        }
    }

    /**
     * 删除当前正在播放/选中的文件
     */
    fun deleteCurentFile() {
        // Precondition: a current file must be saved, or the `!!` throws. The list entry and the
        // saved file are updated only when deleteFileByName returns 0. Unlike the other delete
        // paths, this one does not call stopPlay.
        val delectBean = mPlayerSetting?.curentFilebean!!
        FileUtil.deleteSingleFile(delectBean.filePath)
        val index = RecordDBUtils.deleteFileByName(activity, delectBean.filePath)
        if (index == 0) {
            files?.remove(delectBean)
            mPlayerSetting?.saveCurentFilebean(null)
            val mActivity = activity as MainActivity
            mActivity.resetControlFlagmentTimeRuler()
            updataListView()
        }
    }

    private fun initView(view: View) {
        rl_fm_main = view.findViewById(R.id.rl_fm_main)
        sl_file_item_list = view.findViewById(R.id.sl_file_item_list)
        sl_file_item_list?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        ce_search = view.findViewById(R.id.ce_search)
        ce_search?.setTextColor(R.color.black55)
        tv_file_select_all = view.findViewById(R.id.tv_file_select_all)
        rl_more_opration = view.findViewById(R.id.rl_more_opration)
        // Stays hidden until selectMode(true) makes it visible.
        rl_more_opration?.visibility = View.GONE
        iv_file_delete = view.findViewById(R.id.iv_file_delete)
        iv_file_share = view.findViewById(R.id.iv_file_share)
        iv_search = view.findViewById(R.id.iv_search)
        iv_search?.setOnClickListener(this)
        iv_file_share?.setOnClickListener(this)
        iv_file_delete?.setOnClickListener(this)
        tv_file_select_all?.setOnClickListener(this)
        // Setting the text to empty also fires the watcher below, whose empty-text branch hides
        // this icon and reloads the full list.
        ce_search?.setFirstHandleIconClick(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ce_search?.setText("")
            }
        })
        ce_search?.addInputTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                /**
                 * 文字为空时直接重新加载列表；只在开头插入文字（start、before 为零）时在当前列表中筛选；
                 * 其余修改（删改开头的字、整段替换、start 不为零）到数据库取值重新筛选
                 */
                if ((start == 0 && before == 0) || s.isNullOrEmpty()) {
                    // A count of 0 means nothing was inserted, as when the box has just been
                    // emptied. In that case the clear icon is hidden and the unfiltered list is
                    // reloaded from the database.
                    if (count == 0) {
                        ce_search?.setFirstHandleIconVisibility(View.GONE)
                        updataList()
                    } else {//筛选操作
                        ce_search?.setFirstHandleIconVisibility(View.VISIBLE)
                        // Filters only the entries already shown, because typing at the start can
                        // only narrow the matches. Example: the box holds "b" and "a" is typed
                        // before it, so only entries that already matched "B" are kept, and only
                        // if their names also contain "AB".
                        val tempBeans = ArrayList<FileBean>()
                        files?.let { tempBeans.addAll(it) }
                        files?.clear()
                        for (bean in tempBeans) {
                            // The match is a case-insensitive substring test: both the name and
                            // the whole current search text are upper-cased before indexOf.
                            if (bean.fileName.toUpperCase().indexOf(ce_search?.getText()?.toUpperCase()!!) != -1) {
                                files?.add(bean)
                            }
                        }
                        updataListView()
                        tempBeans.clear()
                    }
                } else {//修改操作
                    // Any other edit may widen the matches, so the whole table is queried again
                    // and filtered. Example: deleting the last character of "abc" gives start 2
                    // and before 1, which lands here and matches on "AB" against every stored
                    // record.
                    val datas = RecordDBUtils.queryAll(activity, "valvolia", "SmartRecorder")
                    ce_search?.setFirstHandleIconVisibility(View.VISIBLE)
                    files?.clear()
                    for (bean in datas!!) {
                        if (bean.fileName.toUpperCase().indexOf(ce_search?.getText()?.toUpperCase()!!) != -1) {
                            files?.add(bean)
                        }
                    }
                    updataListView()
                    datas.clear()
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        //初始化SoftKeyboardStateWatcher对象，并且设置监听器
        val softKeyboardStateWatcher = SoftKeyboardStateWatcher(rl_fm_main, activity)
        softKeyboardStateWatcher.setSoftKeyboardStateListener(object : SoftKeyboardStateWatcher.SoftKeyboardStateListener {
            override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {

            }

            override fun onSoftKeyboardClosed() {
                ce_search?.isSelected = false
                ce_search?.clearFocus()
            }
        })
    }

    //切换更多操作模式
    fun selectMode(isSet: Boolean): String {
        // Returns the label the caller shows on its mode toggle: the cancel text when entering
        // select mode, and the multi-select text when leaving it. The `!!` on the return throws if
        // no string was obtained.
        var text: String? = null
        if (isSet) {
            rl_more_opration?.visibility = View.VISIBLE
            text = activity?.getResources()?.getString(R.string.cancle_select)
            this.isModeSelect = true
        } else {
            // Leaving select mode clears every file's choice and resets the select-all label, so
            // the next time the mode is entered nothing is selected.
            this.isModeSelect = false
            rl_more_opration?.visibility = View.GONE
            tv_file_select_all?.setText(resources.getString(R.string.tv_file_select_all))
            text = activity?.getResources()?.getString(R.string.text_more_select)
            val tempBeans = ArrayList<FileBean>()
            for (bean in files!!) {
                bean.setChiose(false)
                tempBeans.add(bean)
            }
            files?.clear()
            files?.addAll(tempBeans)
            tempBeans.clear()
        }
        updataListView()
        return text!!
    }

    /**
     * Only redraws from the current list contents; unlike updataList, it does not query the
     * database.
     */
    fun updataListView() {
        mFileListAdapter?.notifyDataSetChanged()
    }

    fun getModeSelect(): Boolean? {
        return isModeSelect
    }

    /**
     * Returns the field itself rather than a copy, so callers see and can change the entries the
     * adapter was given. It throws before initData has run.
     */
    fun getFileBeans(): ArrayList<FileBean> {
        return files!!
    }

    private fun initData() {
        //获取数据库中的录音文件，查询以显示
        files = RecordDBUtils.queryAll(activity, "valvolia", "SmartRecorder")
        //绑定适配器
        mFileListAdapter = InventoryAdapter(this, activity, files!!)
        sl_file_item_list?.setAdapter(mFileListAdapter)
        // The adapter reports row taps, long presses, the per-row operation button and swipe
        // deletes through the two listener objects below.
        mFileListAdapter?.setOnItemOprationClickListener(mOnItemOprationClickListener)
        mFileListAdapter?.setOnDeleteClickListener(mDeleteClickListener)
    }

    private val mOnItemOprationClickListener = object : InventoryAdapter.OnItemOprationClickListener {
        // While recording, a tap only opens a dialog. Otherwise the tapped entry is saved as
        // current and handed to MainActivity with a flag. The flag is true only when the entry's
        // fileName equals that of the previously saved file. Example: tapping "a.wav" while
        // "a.wav" is saved passes true, tapping "b.wav" passes false, and with no saved file it is
        // false.
        override fun onItemClick(v: View?, mFileBean: FileBean?, postion: Int) {
            val mActivity = activity as MainActivity
            if (mActivity.isRecording()) {
                val tipDeleteMsg = getString(R.string.tip_cannot_draw_when_recording)
                mActivity.showOprateDialog(tipDeleteMsg)
            } else {
                if (mPlayerSetting?.curentFilebean?.fileName == null) {//说明根本就没有播放过空文件
                    mPlayerSetting?.saveCurentFilebean(files?.get(postion))
                    mActivity.onFileClickForPlayer(files?.get(postion)!!, false)
                    sl_file_item_list?.closeMenu()
                } else {
                    var mIsChangeFilePlay: Boolean = false
                    val curentFileName = mPlayerSetting?.curentFilebean?.fileName
                    val newClickFileName = files?.get(postion)?.fileName
                    if (curentFileName?.equals(newClickFileName)!!) {
                        mIsChangeFilePlay = true
                    }
                    mPlayerSetting?.saveCurentFilebean(files?.get(postion))
                    mActivity.onFileClickForPlayer(files?.get(postion)!!, mIsChangeFilePlay)
                    sl_file_item_list?.closeMenu()
                }
            }
        }

        override fun onLongClick(v: View?, mFileBean: FileBean?, postion: Int) {
            LogUtil.e("$postion,longclick")
        }

        // Passes the row's bean as a Serializable extra under the key "FileBean" to
        // FileLookActivity, then closes the open swipe menu.
        override fun onClickOpration(v: View?, mFileBean: FileBean?, postion: Int) {

            val bundle = Bundle()
            bundle.putSerializable("FileBean", mFileBean)
            startActivity(FileLookActivity::class.java, bundle)
            sl_file_item_list?.closeMenu()
        }

    }
    private val mDeleteClickListener = object : InventoryAdapter.OnDeleteClickLister {
        // Applies the same rules as the multi-select delete to one row, by position: if it is the
        // saved current file, playback is stopped and the ruler reset too. Unlike that path, the
        // list is not reloaded from the database, so MainActivity is not asked to refresh when the
        // last row goes.
        override fun onDeleteClick(view: View?, position: Int) {
            val deleteFileBean = files!!.get(position)
            val delectFileBeanName = deleteFileBean.fileName
            val curentFileName = mPlayerSetting?.curentFilebean?.fileName
            if (delectFileBeanName == curentFileName) {
                FileUtil.deleteSingleFile(deleteFileBean.filePath)
                RecordDBUtils.deleteFileByName(activity, deleteFileBean.filePath)
                files?.remove(deleteFileBean)
                mPlayerSetting?.saveCurentFilebean(null)
                val mActivity = activity as MainActivity
                mActivity.stopPlay()
                mActivity.resetControlFlagmentTimeRuler()
                updataListView()
            } else {
                FileUtil.deleteSingleFile(deleteFileBean.filePath)
                RecordDBUtils.deleteFileByName(activity, deleteFileBean.filePath)
                files?.remove(deleteFileBean)
                updataListView()
            }
            sl_file_item_list?.closeMenu()
        }
    }

    fun updataList() {
        // Refills the field in place from the database. The local val shadows the field, which is
        // why `this.files` is used as the target. A null query result leaves the list empty. An
        // empty list makes MainActivity refresh its view.
        files?.clear()
        //获取数据库中的录音文件，查询以显示
        val files = RecordDBUtils.queryAll(activity, "valvolia", "SmartRecorder")
        if (files != null) {
            this.files?.addAll(files)
        }
        updataListView()
        //更新界面是否显示控件默认提示
        if (this.files?.size == 0) {
            val mActivity = activity as MainActivity
            mActivity.updataView()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Becoming visible refreshes MainActivity, reloads the list and resets the search box, so
        // a filter typed earlier no longer applies. Becoming hidden only hides the soft keyboard.
        if (!hidden) {
            val mActivity = activity as MainActivity
            mActivity.updataView()
            updataList()
            ce_search?.setSelected(false)
            ce_search?.clearFocus()
            ce_search?.setText("")
            ce_search?.setHintColor(Color.GRAY)
        } else {
            ToolUtils.hideKeyboard(ce_search)
        }
    }

    override fun onResume() {
        super.onResume()
        // Does the same reload and search-box reset as becoming visible, but without asking
        // MainActivity to refresh.
        updataList()
        ce_search?.isSelected = false
        ce_search?.clearFocus()
        ce_search?.setText("")
        ce_search?.setHintColor(Color.GRAY)
    }

}
