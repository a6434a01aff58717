/*
 * Feeds a ViewPager a fixed list of prepared views, adding a page's view to the container when
 * shown and removing it when discarded.
 */
package com.valvolia.smart.record.adapters

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

/*
 * 类描述  指引页ViewPager的适配器
 */
class GuidePageAdapter(private val viewList: List<View>?) : PagerAdapter() {

    /**
     * A null list gives zero pages, so the pager has no positions to instantiate.
     */
    override fun getCount() = viewList?.size ?: 0

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(viewList!![position])
        return viewList[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(viewList!![position])
    }

    override fun isViewFromObject(view: View, obj: Any) = view === obj
}
