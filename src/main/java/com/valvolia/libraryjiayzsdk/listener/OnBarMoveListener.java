/*
 * Notifies when a bar reaches its minimum or maximum scale.
 */
package com.valvolia.libraryjiayzsdk.listener;

public interface OnBarMoveListener {
    void onMinScale();
    void onMaxScale();
}
