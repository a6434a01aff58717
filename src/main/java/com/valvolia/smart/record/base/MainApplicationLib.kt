/*
 * Application subclass that stores itself in a companion field during onCreate so other code can
 * reach it.
 */
package com.valvolia.smart.record.base

import com.valvolia.libraryjiayzsdk.base.LibSDKBaseApplication

open class MainApplicationLib : LibSDKBaseApplication() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    override fun setAPPName() {
    }

    companion object {
        var instance: MainApplicationLib? = null

        fun getApp(): MainApplicationLib {
            // Throws if called before onCreate has set instance.
            return instance!!
        }
    }

}
