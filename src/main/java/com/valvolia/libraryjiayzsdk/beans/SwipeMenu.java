package com.valvolia.libraryjiayzsdk.beans;

/**
 * 侧滑菜单，由滑动菜单的监听接口传递
 */
public class SwipeMenu {
}
