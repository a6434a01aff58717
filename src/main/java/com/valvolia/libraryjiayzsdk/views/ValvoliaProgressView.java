/*
 * Draws a ring that fits the smaller side of the view: first a full grey circle, then a coloured
 * arc from the top whose sweep follows mCurrent, with the percentage text in the middle. Paints
 * and stroke width are set once from screen density in the constructor. onDraw recomputes the ring
 * from the current width and height on every pass.
 */
package com.valvolia.libraryjiayzsdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：灰色底环，按进度画彩色圆弧，中间写百分比。
 */
public class ValvoliaProgressView extends View {

    private Paint mBgPaint;
    private Paint mArcPaint;
    private Paint mTextPaint;
    /**
     * Reused by every onDraw so no rectangle is allocated per frame.
     */
    private RectF mRect = new RectF();
    private int mCurrent = 0;//当前进度 0..100
    private float mStrokeWidth;
    private int mColor = Color.argb(220, 32, 178, 170);//进度和文字颜色

    public ValvoliaProgressView(Context context) {
        this(context, null);
    }

    public ValvoliaProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ValvoliaProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // 4 dp in pixels, for example 8 px at density 2. It is also how far the ring is inset from
        // the edges.
        mStrokeWidth = 4 * density;

        mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setStrokeWidth(mStrokeWidth);
        mBgPaint.setColor(Color.LTGRAY);

        mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(mStrokeWidth);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(mColor);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(mColor);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(14 * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // A 100 px view with an 8 px stroke gives radius 42, so the stroke stays inside the
        // smaller side.
        float radius = size / 2f - mStrokeWidth;
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(mRect, 0, 360, false, mBgPaint);
        // 从12点方向顺时针画
        canvas.drawArc(mRect, -90, 360f * mCurrent / 100, false, mArcPaint);
        // 文字基线居中
        float baseline = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyphs' middle sits on cy.
        canvas.drawText(mCurrent + "%", cx, baseline, mTextPaint);
    }

    /**
     * 设置进度 0..100 并重绘
     */
    public void setmCurrent(int current) {
        // The arc sweep is 360 * value / 100, so 25 draws a quarter ring starting at 12 o'clock.
        this.mCurrent = current;
        invalidate();
    }
}
