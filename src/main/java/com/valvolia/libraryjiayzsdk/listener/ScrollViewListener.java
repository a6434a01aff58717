package com.valvolia.libraryjiayzsdk.listener;

import com.valvolia.libraryjiayzsdk.views.ValvoliaHorizontalScrollView;

/**
 * Gets the ValvoliaHorizontalScrollView with its new and previous scroll offsets.
 */
public interface ScrollViewListener {

    void onScrollChanged(ValvoliaHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);

}
