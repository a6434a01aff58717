/*
 * Extends the list scroll listener with a per-view onXScrolling callback.
 */
package com.valvolia.libraryjiayzsdk.listener;

import android.view.View;
import android.widget.AbsListView;

public interface OnXScrollListener extends AbsListView.OnScrollListener {
    public void onXScrolling(View view);
}
