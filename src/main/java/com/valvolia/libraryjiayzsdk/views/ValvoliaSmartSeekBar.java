/*
 * Draws an audio level meter onto a TextureView: a translucent gradient background, bars whose
 * length follows each channel's level, and an optional draggable two-piece handle whose position
 * is reported to a listener as a percentage. The size comes from a layout listener that copies
 * width and height into fields, which every drawing and touch calculation reads. Nothing redraws
 * by itself: the first frame is painted when the surface becomes available, and afterwards each
 * drawVoice call locks the canvas, repaints the whole view and posts it. Touch input only moves
 * seek_x, so the handle appears at its new place on the next drawVoice.
 */
package com.valvolia.libraryjiayzsdk.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.ViewTreeObserver;

import com.valvolia.libraryjiayzsdk.R;
import com.valvolia.libraryjiayzsdk.db.PlayerSetting;
import com.valvolia.libraryjiayzsdk.listener.OnSeekBarMoveListener;

public class ValvoliaSmartSeekBar extends TextureView implements TextureView.SurfaceTextureListener {

    private OnSeekBarMoveListener mOnSeekBarMoveListener;
    private Paint vLinesPain;
    private Paint hLinesPain;
    private Paint leftvoicePain;
    private Paint bgPaint;
    private Paint movePian;
    private int viewBackgroundColor = 0xFFFFFFFF;//view背景色
    private int greenColor = Color.argb(220, 32, 178, 170);
    private int widthPixels;
    private int heightPixels;
    private boolean isSeekbarclick = false;
    private boolean showMove = false;
    /**
     * Left edge of the 100-pixel handle in view pixels; dragging keeps it between 0 and
     * widthPixels-100.
     */
    private float seek_x = 0;
    /**
     * Multiplies every bar length in drawVoice, so 0.5 halves the bars and values above 1 lengthen
     * them.
     */
    private Double max_seek = 1.0;
    /**
     * Guards refreshCanvas against nesting; inside drawVoice the bar loops run only while it is
     * false.
     */
    private Boolean isDrawFinished = true;
    private PlayerSetting mPlayerSetting= new PlayerSetting();
    public ValvoliaSmartSeekBar(Context context) {
        this(context, null);
    }

    public ValvoliaSmartSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ValvoliaSmartSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs on every layout pass, so the sizes follow resizes; until the first layout both are
        // 0.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                widthPixels = getWidth();
                heightPixels = getHeight();
            }
        });
        initAttr(attrs, defStyleAttr);
        setSurfaceTextureListener(this);
        initPaint();
    }



    private void initAttr(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().getTheme().
                obtainStyledAttributes(attrs, R.styleable.TimeRulerView, defStyleAttr, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec sizes as given, so wrap_content takes all the space the parent offers.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private void refreshCanvas() {
        if(isDrawFinished) {
            isDrawFinished=false;
            Canvas canvas = lockCanvas();
            if (canvas != null)//必须锁定画布成功后才进行绘制,然后必须调用unlockCanvasAndPost()将画布显示出来
            {
                canvas.drawColor(viewBackgroundColor);
                drawSeekbarBG(canvas);

            }
            isDrawFinished=true;
            unlockCanvasAndPost(canvas);
        }

    }


    private void initPaint() {
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setFilterBitmap(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setStrokeWidth(5);

        vLinesPain = new Paint();
        vLinesPain.setAntiAlias(true);
        vLinesPain.setFilterBitmap(true);
        vLinesPain.setStyle(Paint.Style.FILL);
        vLinesPain.setStrokeWidth(2);


        hLinesPain = new Paint();
        hLinesPain.setAntiAlias(true);
        hLinesPain.setFilterBitmap(true);
        hLinesPain.setStyle(Paint.Style.FILL);
        hLinesPain.setColor(viewBackgroundColor);
        hLinesPain.setStrokeWidth(2);

        leftvoicePain = new Paint();
        leftvoicePain.setAntiAlias(true);
        leftvoicePain.setFilterBitmap(true);
        leftvoicePain.setStyle(Paint.Style.FILL);
        leftvoicePain.setStrokeWidth(2);

        movePian = new Paint();
        movePian.setAntiAlias(true);
        movePian.setFilterBitmap(true);
        movePian.setStyle(Paint.Style.FILL);
        movePian.setColor(greenColor);
        movePian.setStrokeWidth(2);

    }

    @SuppressLint("NewApi")
    private void drawMove(Canvas canvas){
        if(showMove) {
            Path mpath = new Path();
            float rx1[]= {20,20,5,5,5,5,20,20};
            float rx2[]= {5,5,20,20,20,20,5,5};
            mpath.addRoundRect(seek_x, 0,seek_x+45, heightPixels,rx1, Path.Direction.CCW);
            mpath.addRoundRect(seek_x+55, 0,seek_x+100, heightPixels,rx2, Path.Direction.CCW);
            canvas.drawPath(mpath, movePian);
        }
    }


    public void setDrawMove(boolean isShow){
        showMove=isShow;
    }

    private void drawSeekbarBG(Canvas canvas) {

        // The gradient runs from x=50 to the right edge with stops at 0, 0.3, 0.6 and 0.9; CLAMP
        // repeats the first colour left of x=50 and the last after 90 percent, and alpha 100 keeps
        // it faint beside the opaque bars.
        LinearGradient mLinearGradient = new LinearGradient(50, heightPixels / 2, widthPixels, heightPixels / 2, new int[]{Color.argb(100, 23, 192, 234)/*左蓝*/, Color.argb(100, 106, 90, 205)/*右蓝*/,Color.argb(100, 138, 43, 226),Color.argb(100, 236, 38, 101)}, new float[]{0, 0.3f, 0.6f, 0.9f}, Shader.TileMode.CLAMP);
        bgPaint.setShader(mLinearGradient);//设置渐变
        canvas.drawRect(0, 0, widthPixels, heightPixels, bgPaint);

        drawMove(canvas);

    }

    /**
     * 设置音量条长度的缩放系数
     *
     * @param scaleDistance
     */
    public void setMaxSeek(Double scaleDistance) {
        this.max_seek = scaleDistance;
    }


    /**
     * Puts the handle back at the right end and restores the unscaled bar length.
     */
    public void resetMove_x() {
        seek_x=widthPixels-100;
        max_seek=1.0;
    }

    /**
     * Levels are scaled against 80: length = level/80 * widthPixels * max_seek, so level 40 on an
     * 800-pixel view with max_seek 1.0 gives 400 pixels. Bars are 12 pixels wide on a 15-pixel
     * pitch, so that length gives bars at 0, 15, ... 390, 27 in all; lengths past the width are
     * clipped by the canvas.
     */
    public void drawVoice(int leftvoice, int rightVoice,int voice,boolean isStereo) {

        isDrawFinished=true;
        isDrawFinished=false;
        Canvas canvas = lockCanvas();
        if (canvas != null)//必须锁定画布成功后才进行绘制,然后必须调用unlockCanvasAndPost()将画布显示出来
        {
            canvas.drawColor(viewBackgroundColor);
            drawSeekbarBG(canvas);
            drawMove(canvas);
            Double let_len = Double.valueOf(leftvoice)/80.0*widthPixels*max_seek;
            Double right_len = Double.valueOf(rightVoice)/80.0*widthPixels*max_seek;
            Double voice_len = Double.valueOf(voice)/80.0*widthPixels*max_seek;
            LinearGradient mLinearGradient = new LinearGradient(50, heightPixels / 2, widthPixels, heightPixels / 2,  new int[]{Color.rgb(23, 192, 234)/*左蓝*/, Color.rgb(106, 90, 205)/*右蓝*/,Color.rgb(138, 43, 226),Color.rgb(236, 38, 101)}, new float[]{0, 0.3f, 0.6f, 0.9f}, Shader.TileMode.CLAMP);
            leftvoicePain.setShader(mLinearGradient);//设置渐变

            // Mono fills the full height with the voice level; stereo puts the left level on top
            // and the right below, with a 4-pixel gap around the middle.
            if (!isStereo) {//单声道

                for (int j = 0; j < voice_len && !isDrawFinished; j += 15) {
                    canvas.drawRect(j, 0, j + 12, heightPixels, leftvoicePain);
                }

            } else {
                for (int i = 0; i < let_len && !isDrawFinished; i += 15) {
                    canvas.drawRect(i, 0, i + 12, heightPixels / 2 - 2, leftvoicePain);
                }

                for (int j = 0; j < right_len && !isDrawFinished; j += 15) {
                    canvas.drawRect(j, heightPixels / 2 + 2, j + 12, heightPixels, leftvoicePain);
                }


            }

        }

        isDrawFinished=true;
        unlockCanvasAndPost(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();

        // With the handle hidden the event is left unconsumed, so touches fall through to views
        // underneath.
        if(!showMove){
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A drag only starts when the press lands inside the handle's 100-pixel span.
            if (x > seek_x && x < seek_x + 100) {
                isSeekbarclick = true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (isSeekbarclick) {
                // A move past widthPixels-100 is not applied, so the handle keeps its last
                // position. A move left of the view puts the handle at 0.
                if(x<=widthPixels-100)
                    seek_x=Math.max(x,0);

                if(mOnSeekBarMoveListener!=null){
                    // The percentage is seek_x over the handle's travel, e.g. seek_x 250 on a
                    // 600-pixel view gives 250/500*100 = 50; it is reported on every move, even
                    // one past the right limit.
                    mOnSeekBarMoveListener.OnSeekBarMove((int)((seek_x/(widthPixels-100))*100),seek_x,heightPixels);
                }


            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (isSeekbarclick) {

                if(mOnSeekBarMoveListener!=null){
                    // The same percentage is reported once on release (or when a parent takes the
                    // gesture over), and only if the drag began on the handle.
                    mOnSeekBarMoveListener.OnSeekBar((int)((seek_x/(widthPixels-100))*100),seek_x,heightPixels);
                }
            }
            isSeekbarclick = false;
        }
        // Consuming every event while the handle is shown keeps the following MOVE and UP events
        // coming to this view.
        return true;

    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // 当TextureView就绪后，可以开始使用该SurfaceTexture来进行绘制。

        refreshCanvas();
        // Set after the first frame, so that frame draws any shown handle at the previous seek_x
        // and the right-end position appears from the next drawVoice; widthPixels comes from the
        // layout listener, not the width argument.
        seek_x=widthPixels - 100;
        //初始移动
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Nothing else holds the SurfaceTexture, so returning true lets the view release it.
        return true;
    }
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
    /**
     * Replaces any earlier listener; null stops the callbacks, since onTouchEvent checks before
     * each call.
     */
    public void setOnSeekBarMoveListener(OnSeekBarMoveListener mOnSeekBarMoveListener) {
        this.mOnSeekBarMoveListener = mOnSeekBarMoveListener;
    }
}
