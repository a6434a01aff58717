/*
 * Adds swipe-to-reveal rows to a RecyclerView by scrolling the touched row's own content sideways.
 * On ACTION_DOWN the intercept method picks the row under the finger, closes any other open row
 * and measures the row's delete button. Once a move is clearly horizontal it intercepts, and
 * onTouchEvent then drags the row; on release it animates the row open or shut with a Scroller
 * driven by computeScroll. mFlingView, mIsSlide and the velocity tracker are shared between the
 * two touch methods.
 */
package com.valvolia.libraryjiayzsdk.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.valvolia.libraryjiayzsdk.R;

/**
 * 条目可左滑露出删除按钮的 RecyclerView。
 * The row's root view is scrolled: its delete button (id delete_file) must sit to the right of the row,
 * outside its width (e.g. a horizontal LinearLayout: content match_parent, then the button).
 * Only a horizontal drag is taken from the row, so taps and long presses still reach the row's listeners.
 */
public class SlideRecyclerView extends RecyclerView {

    private static final int SNAP_VELOCITY = 600;//快速滑动的速度阈值 px/s

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    /**
     * mFirstX and mFirstY are the down point used for the slop test; mLastX is the previous x,
     * used to move the row during a drag.
     */
    private float mFirstX, mFirstY, mLastX;
    private boolean mIsSlide;//是否正在左右滑动条目
    private View mFlingView;//当前滑动的条目
    private int mMenuViewWidth;//删除按钮宽度

    public SlideRecyclerView(Context context) {
        this(context, null);
    }

    public SlideRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        obtainVelocity(e);
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 结束未完成的动画，停在终点
                if (!mScroller.isFinished()) {
                    // abortAnimation stops the Scroller but does not move the view, so the row is
                    // set to the end position by hand.
                    mScroller.abortAnimation();
                    if (mFlingView != null) {
                        mFlingView.scrollTo(mScroller.getFinalX(), 0);
                    }
                }
                mFirstX = mLastX = x;
                mFirstY = y;
                View view = findChildViewUnder(x, y);
                // 按下其它条目时，已打开的条目直接关闭
                if (mFlingView != null && mFlingView != view && mFlingView.getScrollX() != 0) {
                    mFlingView.scrollTo(0, 0);
                }
                mFlingView = view;
                // Reset on every touch; a row without a delete_file view keeps 0, which later
                // blocks the slide.
                mMenuViewWidth = 0;
                if (mFlingView != null) {
                    View menu = mFlingView.findViewById(R.id.delete_file);
                    if (menu != null) {
                        mMenuViewWidth = menu.getWidth();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - mFirstX;
                float dy = y - mFirstY;
                // 横向滑动超过阈值才拦截
                if (mMenuViewWidth > 0 && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mIsSlide = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releases the tracker for gestures that were not intercepted; obtainVelocity
                // makes a fresh one on the next event.
                releaseVelocity();
                break;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!mIsSlide || mFlingView == null) {
            return super.onTouchEvent(e);
        }
        float x = e.getX();
        obtainVelocity(e);
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // 跟随手指，限制在 0..按钮宽度
                int scrollX = (int) (mFlingView.getScrollX() + mLastX - x);
                scrollX = Math.max(0, Math.min(scrollX, mMenuViewWidth));
                mFlingView.scrollTo(scrollX, 0);
                mLastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float xVelocity = mVelocityTracker.getXVelocity();
                int startX = mFlingView.getScrollX();
                boolean open;
                // A fast fling decides the direction on its own; a negative x velocity means a
                // leftward swipe, which opens the row.
                if (xVelocity < -SNAP_VELOCITY) {
                    open = true;
                } else if (xVelocity > SNAP_VELOCITY) {
                    open = false;
                } else {
                    // Example: with a button 200 px wide and a slow release at 120, 120 >= 100, so
                    // the row opens and animates the last 80 px.
                    open = startX >= mMenuViewWidth / 2;//过半则打开
                }
                int endX = open ? mMenuViewWidth : 0;
                // The duration equals the distance in ms, so the 80 px above takes 80 ms, and a
                // row already in place takes 0.
                mScroller.startScroll(startX, 0, endX - startX, 0, Math.abs(endX - startX));
                invalidate();
                // Clearing the flag here hands the next gesture back to the intercept test.
                mIsSlide = false;
                releaseVelocity();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Runs on each redraw; invalidate keeps the frames coming until the Scroller reports it is
        // done.
        if (mScroller.computeScrollOffset() && mFlingView != null) {
            mFlingView.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        }
    }

    /**
     * 把打开的条目滑回去
     */
    public void closeMenu() {
        if (mFlingView != null && mFlingView.getScrollX() != 0) {
            // Animates back to 0 over a fixed 300 ms, whatever the distance.
            mScroller.startScroll(mFlingView.getScrollX(), 0, -mFlingView.getScrollX(), 0, 300);
            invalidate();
        }
    }

    private void obtainVelocity(MotionEvent e) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(e);
    }

    private void releaseVelocity() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
