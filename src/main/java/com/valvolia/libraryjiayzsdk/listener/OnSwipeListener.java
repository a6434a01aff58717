/*
 * Signals the start and end of a swipe in a given direction.
 */
package com.valvolia.libraryjiayzsdk.listener;

public interface OnSwipeListener {

    void onSwipeStart(int direction);

    void onSwipeEnd(int direction);
}
