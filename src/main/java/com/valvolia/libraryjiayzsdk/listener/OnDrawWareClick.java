package com.valvolia.libraryjiayzsdk.listener;

import com.valvolia.opensdk.bean.AudioMark;

/**
 * Click, double-click and seek events; a position click also passes the AudioMark found for it.
 */
public interface OnDrawWareClick {
    void onPositionClick(int position, float j, float i, AudioMark data);
    void onDoubleClick();
    void onSeekPositon(float j, float i);
}
