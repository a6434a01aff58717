package com.valvolia.libraryjiayzsdk.listener;

/**
 * Both callbacks take the same position, x, height arguments; implementers tell them apart only by
 * which method is called.
 */
public interface OnSeekBarMoveListener {
    void OnSeekBarMove(int position, float x, float height);
    void OnSeekBar(int position, float x, float height);
}
