package com.valvolia.libraryjiayzsdk.listener;

/**
 * Both callbacks take the same position, j, i arguments; implementers tell them apart only by
 * which method is called.
 */
public interface OnSeekBarMoveListener {
    void OnSeekBarMove(int position, float j, float i);
    void OnSeekBar(int position, float j, float i);
}
