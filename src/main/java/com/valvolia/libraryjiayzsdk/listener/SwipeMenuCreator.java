/*
 * Hands a SwipeMenu to the implementer in createMenu, returning nothing.
 */
package com.valvolia.libraryjiayzsdk.listener;

import com.valvolia.libraryjiayzsdk.beans.SwipeMenu;

public interface SwipeMenuCreator {

    void createMenu(SwipeMenu menu);

}
