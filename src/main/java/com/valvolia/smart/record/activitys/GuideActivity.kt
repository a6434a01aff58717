/*
 * Shows three guide pages in a ViewPager with a row of indicator dots. It opens MainActivity and
 * finishes itself when the user taps either start control or drags past the last page. onCreate
 * wires the start controls first, then builds the pages, then the dots; the pages must come before
 * the dots because the dot row is sized from viewLists. onPageSelected moves the highlighted dot
 * and records whether the last page is showing. onPageScrollStateChanged records whether a drag is
 * in progress, and onPageScrolled reads both flags to decide when to leave.
 */
package com.valvolia.smart.record.activitys

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.valvolia.libraryjiayzsdk.db.AppConfig
import com.valvolia.libraryjiayzsdk.utils.LogUtil
import com.valvolia.libraryjiayzsdk.utils.StatusBarUtils
import com.valvolia.smart.record.R
import com.valvolia.smart.record.adapters.GuidePageAdapter
import com.valvolia.smart.record.base.BaseActivity

class GuideActivity : BaseActivity(), ViewPager.OnPageChangeListener {

    private var firstPage: View? = null
    private var secondPage: View? = null
    private var thirdPage: View? = null
    private var vp: ViewPager? = null
    private var ib_start: ImageButton? = null
    private var tv_guide_start: TextView? = null

    private var iv_point: ImageView? = null
    private var ivPointArray: Array<ImageView?>? = null //小圆点图片的集合
    private var vg: ViewGroup? = null
    /**
     * The order of pages here fixes both the pager's page order and the dot indices, so index 0 is
     * the first page and also the first dot.
     */
    private val viewLists = ArrayList<View>()
    var isLastPage = false//判断当前页是不是最后页
    var isDragPage = false//判断是否拖动页面了

    override fun getLayoutResID(): Int {
        return R.layout.activity_guide
    }

    override fun onDestroyBase() {

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBar(this, false, true)
        ib_start = findViewById<View>(R.id.guide_ib_start) as ImageButton
        tv_guide_start = findViewById<View>(R.id.tv_guide_start) as TextView
        tv_guide_start!!.setOnClickListener { v ->
            setIntentActivity(MainActivity::class.java)
            finish()
        }
        ib_start!!.setOnClickListener { v ->
            setIntentActivity(MainActivity::class.java)
            finish()
        }
        // initViewPager must run before initPoint, which reads viewLists.size; in the other order
        // no dots would be created.
        initViewPager()
        initPoint()
    }

    private fun initPoint() {
        vg = findViewById<View>(R.id.guide_ll_point) as ViewGroup
        // The array has one slot per page, so it holds three dots; onPageSelected indexes it by
        // page position.
        ivPointArray = arrayOfNulls<ImageView>(viewLists.size)

        for (i in 0 until viewLists.size) {
            iv_point = ImageView(this)
            // ViewGroup.LayoutParams takes pixels, so each dot is 30 by 30 pixels whatever the
            // screen density.
            iv_point!!.layoutParams = ViewGroup.LayoutParams(30, 30)
            ivPointArray!![i] = iv_point
            if (i == 0) {
                iv_point!!.setBackgroundResource(R.drawable.icon_point_select)
            } else {
                iv_point!!.setBackgroundResource(R.drawable.icon_point_noselect)
            }
            vg!!.addView(ivPointArray!![i])
        }
    }

    private fun initViewPager() {
        // Only language value 1 selects the English layouts; any other value uses the Chinese
        // ones.
        val mode = if (AppConfig().language == 1) {
            "en"
        } else {
            "zh"
        }
        LogUtil.e("当前语言环境：$mode")
        if (mode == "en") {
            firstPage = View.inflate(this, R.layout.view_guide0, null)
            secondPage = View.inflate(this, R.layout.view_guide1, null)
            thirdPage = View.inflate(this, R.layout.view_guide3, null)
        } else {
            firstPage = View.inflate(this, R.layout.view_guide0_ch, null)
            secondPage = View.inflate(this, R.layout.view_guide1_ch, null)
            thirdPage = View.inflate(this, R.layout.view_guide3_ch, null)
        }

        viewLists.add(firstPage!!)
        viewLists.add(secondPage!!)
        viewLists.add(thirdPage!!)

        vp = findViewById<View>(R.id.guide_vp) as ViewPager
        vp!!.adapter = GuidePageAdapter(viewLists)
        vp!!.setOnPageChangeListener(this)
    }


    /**
     * 当页面滑动到最后一页，再拖动一点距离，就认为要进入首页
     *
     * @param position
     * @param positionOffset
     * @param positionOffsetPixels
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // On the last page the pager cannot move any further, so a continued drag reports an
        // offset of 0 pixels. That combination leads to the same exit as the start controls.
        if (isLastPage && isDragPage && positionOffsetPixels == 0) {
            setIntentActivity(MainActivity::class.java)
            finish()
        }
    }

    override fun onPageSelected(position: Int) {
        val size = viewLists.size
        // With three pages, position 2 sets this flag to true, while positions 0 and 1 clear it,
        // so swiping back off the last page disarms the exit in onPageScrolled.
        isLastPage = position == size - 1

        // Every dot except the selected one is reset to the unselected drawable, which leaves
        // exactly one dot highlighted.
        for (i in 0 until size) {
            ivPointArray!![position]!!.setBackgroundResource(R.drawable.icon_point_select)
            if (position != i) {
                ivPointArray!![i]!!.setBackgroundResource(R.drawable.icon_point_noselect)
            }
        }
    }


    /**
     * 1、如果一个viewpager已经滑动到了最后一页
     *
     * 2、当前是在拖动页面
     *
     * 3、positionOffsetPixels = 0
     *
     * @param state
     * 在onPageScrolled回调中满足上面三个条件就可以跳转了
     */
    override fun onPageScrollStateChanged(state: Int) {
        // Settling and idle clear the flag, so only an active drag counts.
        isDragPage = state == ViewPager.SCROLL_STATE_DRAGGING
    }
}
