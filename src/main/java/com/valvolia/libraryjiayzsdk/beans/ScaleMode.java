/*
 * Integer codes for the minute-based and hour-based display scale.
 */
package com.valvolia.libraryjiayzsdk.beans;

/**
 * 显示模式
 */
public class ScaleMode {

    public static final int KEY_MINUTE = 1;  //分钟模式

    public static final int KEY_HOUR = 2;  //小时模式
}
