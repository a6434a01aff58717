/*
 * Callback pair for a list view's refresh and load-more requests.
 */
package com.valvolia.libraryjiayzsdk.listener;

public interface IXListViewListener {
    void onRefresh();

    void onLoadMore();
}
