/*
 * Receives right and left volume levels plus a clipping flag.
 */
package com.valvolia.libraryjiayzsdk.listener;

/**
 * dB 监听
 */
public interface OnFileDBListner {
    void currentDB(double rightVolume, double leftVolume,boolean isClipping);
}
