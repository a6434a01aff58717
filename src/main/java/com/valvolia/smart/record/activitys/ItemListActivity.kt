/*
 * Displays the ListItem entries passed by the launching intent through an ItemListAdapter, with
 * the toolbar titled from the intent's "KeyWord" extra. The adapter is given a listener that asks
 * AudioService to restart recording when a recording setting changes. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroyBase, refreshes the list whenever a
 * broadcast with the record-service action carries a "change" extra.
 */
package com.valvolia.smart.record.activitys

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ListView
import com.valvolia.libraryjiayzsdk.services.AudioService
import com.valvolia.smart.record.R
import com.valvolia.smart.record.adapters.ItemListAdapter
import com.valvolia.smart.record.base.BaseActivity
import com.valvolia.smart.record.beans.ListItem
import com.valvolia.smart.record.listeners.OnRecordSettingChang

class ItemListActivity : BaseActivity() {
    private var lv_item_list: ListView? = null
    private var mItemListAdapter: ItemListAdapter? = null
    private var items: ArrayList<ListItem>? = null
    /**
     * The receiver registration and the check in onReceive both use this string, so they stay
     * matched.
     */
    private val TAG_ACTION = "android.intent.action.record.service"


    override fun getLayoutResID(): Int {
        return R.layout.activty_item_list
    }

    override fun onDestroyBase() {
        this.unregisterReceiver(mDeviceConnetReceiver);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = getIntent()
        if (intent != null) {
            toolbar_txt?.text = intent.getStringExtra("KeyWord")

            // The launching intent must carry extras with a serializable ArrayList of ListItem
            // under "dataList"; if the extras are missing, !! throws.
            items = intent.extras!!.getSerializable("dataList") as ArrayList<ListItem>
        }

        initView()
        // mOnRecordSettingChang is declared further down, but as a property initializer it is
        // already set by the time onCreate runs.
        mItemListAdapter = ItemListAdapter(this, items, mOnRecordSettingChang)
        lv_item_list?.setAdapter(mItemListAdapter)

        //点击监听事件
        mItemListAdapter?.setOnItemSlectClickListener(object : ItemListAdapter.OnItemSlectClickListener {
            override fun onClick(v: View?, mListItem: ListItem?, postion: Int) {

            }
        })


        val filter = IntentFilter()
        filter.addAction(TAG_ACTION);
        this.registerReceiver(this.mDeviceConnetReceiver, filter);

    }

    val mDeviceConnetReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            var action = intent?.getAction();
            // The nullable String equals extension returns false for a null action, so broadcasts
            // without an action are ignored.
            if (action.equals(TAG_ACTION)) {
                var change = intent?.getStringExtra("change");
                // Only the presence of "change" matters here; its value is never read.
                if (null != change) {
                    //界面刷新
                    mItemListAdapter?.notifyDataSetChanged()
                }

            }
        }
    }


    /**
     * 录制参数设置监听
     */
    private var mOnRecordSettingChang = object : OnRecordSettingChang() {
        override fun RecordSettingChanged() {
            //录制参数设置发生改变，重新启动录制服务
            val restartIntent = Intent(this@ItemListActivity, AudioService::class.java)
            // startService delivers this action to AudioService, starting the service first if it
            // is not running.
            restartIntent.action = "com.valvolia.smart.record.audio.ACTION_RECORD_RESTART"
            startService(restartIntent)
        }
    }


    private fun initView() {
        tv_about?.visibility = View.GONE
        toolbar_setting?.visibility = View.GONE
        tv_help?.visibility = View.GONE
        tv_more_select?.visibility = View.GONE
        rl_toolbar_back?.visibility = View.VISIBLE
        lv_item_list = findViewById(R.id.lv_item_list)
    }

}
