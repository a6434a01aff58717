/*
 * Base fragment that records whether it is the page visible to the user, as reported through
 * setUserVisibleHint. Its helpers build explicit intents to a given class, with optional Bundle or
 * String-map extras, and start them either normally or for a result.
 */
package com.valvolia.smart.record.base

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment

abstract class BaseFragment : Fragment() {

    protected var mIsVisible: Boolean = false //是否对用户可见

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The hint is read back after super stores it, so mIsVisible always matches
        // userVisibleHint.
        mIsVisible = this.userVisibleHint
    }

    fun startActivityForResult(cls: Class<*>, requestCode: Int) {
        startActivityForResult(cls, null, requestCode)
    }

    fun startActivityForResult(cls: Class<*>, bundle: Bundle?, requestCode: Int) {
        val intent = Intent()
        // activity!! throws when the fragment is not attached, so call these helpers only while
        // attached.
        intent.setClass(activity!!, cls)
        if (null != bundle) {
            intent.putExtras(bundle)
        }
        startActivityForResult(intent, requestCode)
    }

    @JvmOverloads
    protected fun startActivity(cls: Class<*>, bundle: Bundle? = null) {
        val intent = Intent()
        // Like the result variant, this needs an attached activity.
        intent.setClass(activity!!, cls)
        if (null != bundle) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    protected fun setIntentActivity(activity: Class<*>, map: Map<String, String>?) {
        val intent = Intent(this.activity, activity)
        if (map != null && map.size > 0) {
            for ((key, value) in map) {
                intent.putExtra(key, value)
            }
        }
        startActivity(intent)
    }

    protected fun loadData() {

    }
}
