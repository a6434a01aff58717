package com.valvolia.libraryjiayzsdk.listener;

import com.valvolia.libraryjiayzsdk.beans.SwipeMenu;
import com.valvolia.libraryjiayzsdk.views.SwipeMenuView;

/**
 * Swipe menu item click, passing the SwipeMenuView as the closeable target along with the menu and
 * direction.
 */
public interface OnSwipeItemClickListener {

    /**
     * menu item click.
     *
     * @param closeable closeable.
     * @param menu      menu.
     * @param direction left or right.
     */
    void onItemClick(SwipeMenuView closeable, SwipeMenu menu, int direction);
}
