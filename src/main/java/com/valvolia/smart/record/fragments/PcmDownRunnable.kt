package com.valvolia.smart.record.fragments

import android.os.Looper

class PcmDownRunnable(private val fragment: ControlFragment) : Runnable {
    override fun run() {
        // Looper.prepare throws if this thread already has a looper.
        Looper.prepare()
        fragment.mHandle.sendEmptyMessage(fragment.DRAW_FILE)
    }
}
