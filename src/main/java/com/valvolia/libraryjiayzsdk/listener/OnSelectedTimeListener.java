/*
 * Reports hitting maximum or minimum time, and the start and end range while dragging.
 */
package com.valvolia.libraryjiayzsdk.listener;

public interface OnSelectedTimeListener {
    void onMaxTime();
    void onMinTime();
    void onDragging(long startTime, long endTime);
}
