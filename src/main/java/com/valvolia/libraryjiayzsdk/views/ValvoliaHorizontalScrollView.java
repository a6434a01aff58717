/*
 * Lets a single listener hear about scroll offsets and pinch scaling. Every touch first goes to a
 * ScaleGestureDetector, whose callbacks pass on incremental scale factors and the end of the
 * pinch. Scroll changes are passed on after the base class handles them. The intercept and touch
 * overrides cut out multi-finger events, so a pinch neither reaches the child nor scrolls the
 * view. The listener is optional, and each callback checks it for null.
 */
package com.valvolia.libraryjiayzsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.HorizontalScrollView;

/**
 * 波形区域的横向滚动容器：回调滚动位置，双指捏合时回调缩放比例。
 * While two fingers are down the touches are kept from the child and do not scroll.
 */
public class ValvoliaHorizontalScrollView extends HorizontalScrollView {

    /**
     * 滚动与缩放监听
     */
    public interface ScrollingListener {
        /**
         * Receives the new and previous scroll offsets in pixels, exactly as View reports them.
         */
        void onScrollChanged(int x, int y, int oldx, int oldy);

        /** 每次捏合变化时的比例，大于1为放大 */
        void onZoom(float scale);

        /** 捏合结束 */
        void onZoomFinished();
    }

    private ScrollingListener mScrollingListener;
    private ScaleGestureDetector mScaleGestureDetector;

    public ValvoliaHorizontalScrollView(Context context) {
        this(context, null);
    }

    public ValvoliaHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ValvoliaHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (mScrollingListener != null) {
                    mScrollingListener.onZoom(detector.getScaleFactor());
                }
                // Returning true marks the factor as consumed, so each onZoom value is relative to
                // the previous call; 1.1 twice means about 1.21 in total.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (mScrollingListener != null) {
                    mScrollingListener.onZoomFinished();
                }
            }
        });
    }

    public void setScrollViewListener(ScrollingListener listener) {
        this.mScrollingListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 所有触摸先交给缩放检测（子view会消费事件，所以在分发前处理）
        mScaleGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 双指时拦截，不再传给子view
        if (ev.getPointerCount() > 1) {
            // The detector still sees these events because dispatchTouchEvent feeds it before
            // interception happens.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 缩放中不滚动
        if (ev.getPointerCount() > 1 || mScaleGestureDetector.isInProgress()) {
            // These events are consumed without calling super, so the base class never scrolls for
            // them.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollingListener != null) {
            mScrollingListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
