/*
 * A LinearLayout subclass with no behaviour of its own. Both constructors end in LinearLayout's
 * (Context, AttributeSet) constructor, and the attributes are null when the view is built from
 * code.
 */
package com.valvolia.libraryjiayzsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 侧滑菜单的视图类型，OnSwipeItemClickListener 以它作为回调参数；本身只是一个普通的 LinearLayout。
 */
public class SwipeMenuView extends LinearLayout {

    public SwipeMenuView(Context context) {
        this(context, null);
    }

    public SwipeMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
