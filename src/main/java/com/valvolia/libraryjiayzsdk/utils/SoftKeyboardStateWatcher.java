/*
 * Watches global layout changes of a root view and turns them into keyboard opened and closed
 * events. The constructor registers the watcher at once. Each layout pass compares the root height
 * with the visible window frame, and the listener is called only when the state flips, so repeated
 * passes with the keyboard up report once.
 */
package com.valvolia.libraryjiayzsdk.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘弹出/收起监听：根视图可见高度比窗口少四分之一屏以上时视为键盘已弹出
 */
public class SoftKeyboardStateWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    private View mRootView;
    private Activity mActivity;
    private boolean mIsSoftKeyboardOpened = false;
    private SoftKeyboardStateListener mListener;

    public SoftKeyboardStateWatcher(View rootView, Activity activity) {
        mRootView = rootView;
        mActivity = activity;
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        mListener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        mRootView.getWindowVisibleDisplayFrame(r);
        // The height the keyboard takes from the window.
        int heightDiff = mRootView.getRootView().getHeight() - r.height();
        // Example: on a 2000 px tall screen the threshold is 500, so a visible frame 800 px
        // shorter counts as open, with a keyboard height of 800.
        int threshold = mActivity.getResources().getDisplayMetrics().heightPixels / 4;
        if (!mIsSoftKeyboardOpened && heightDiff > threshold) {
            mIsSoftKeyboardOpened = true;
            if (mListener != null) {
                mListener.onSoftKeyboardOpened(heightDiff);
            }
        } else if (mIsSoftKeyboardOpened && heightDiff <= threshold) {
            mIsSoftKeyboardOpened = false;
            if (mListener != null) {
                mListener.onSoftKeyboardClosed();
            }
        }
    }

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }
}
