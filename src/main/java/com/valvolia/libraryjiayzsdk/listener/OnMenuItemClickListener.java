package com.valvolia.libraryjiayzsdk.listener;

import com.valvolia.libraryjiayzsdk.beans.SwipeMenu;

/**
 * Called for each menu tap with the list position, the SwipeMenu and its side.
 */
public interface OnMenuItemClickListener {
    /**
     * 菜单项单击事件.
     *
     * @param position  the position.
     * @param menu      the menu.
     * @param direction left or right.
     */
    void onMenuItemClick(int position, SwipeMenu menu, int direction);

}
