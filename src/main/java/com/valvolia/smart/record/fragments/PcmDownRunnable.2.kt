package com.valvolia.smart.record.fragments

/**
 * Runs on its own thread, which onPcmDown starts.
 */
internal class PcmDownRunnable(private val listener: ControlFragmentPlayerStatusListener) : Runnable {

    override fun run() {
    }
}
