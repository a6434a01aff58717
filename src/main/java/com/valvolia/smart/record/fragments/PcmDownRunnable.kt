/*
 * Posts DRAW_FILE to the control fragment's handler, which closes the loading dialog and shows the
 * waveform.
 */
package com.valvolia.smart.record.fragments

import android.os.Looper

internal class PcmDownRunnable(private val listener: ControlFragmentPlayerStatusListener) : Runnable {
    override fun run() {
        Looper.prepare()
        listener.fragment.mHandle.sendEmptyMessage(listener.fragment.DRAW_FILE)
    }
}
