/*
 * Click callbacks for a drawn view: position clicks carrying an AudioMark, double clicks and seek
 * positions.
 */
package com.valvolia.libraryjiayzsdk.listener;

import com.valvolia.opensdk.bean.AudioMark;

public interface OnDrawWareClick {
    void onPositionClick(int position, float x, float seekPosition, AudioMark data);
    void onDoubleClick();
    void onSeekPositon(float seekPosition, float x);
}
