/*
 * Draws an audio timeline in record or file mode. While recording, each PCM time passed to
 * refreshCanvas adds one pixel column per ten units, keeps a level bar every tenth column and
 * scrolls ruler, bars and marks left past a fixed centre line. For a file, showFileWave reads the
 * audio on one worker thread into per-column outlines, draws them once and caches the frame as a
 * bitmap that later redraws paint marks and the seek handle over. Zooming resizes the view through
 * its layout params, and a global layout listener copies the new size into the size fields. One
 * mark list serves both modes.
 */
package com.valvolia.libraryjiayzsdk.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvolia.libraryjiayzsdk.R;
import com.valvolia.libraryjiayzsdk.db.AppConfig;
import com.valvolia.libraryjiayzsdk.db.PlayerSetting;
import com.valvolia.libraryjiayzsdk.db.RecordDBUtils;
import com.valvolia.libraryjiayzsdk.listener.OnBarMoveListener;
import com.valvolia.libraryjiayzsdk.listener.OnDrawWareClick;
import com.valvolia.libraryjiayzsdk.utils.CUtils;
import com.valvolia.libraryjiayzsdk.utils.LogUtil;
import com.valvolia.opensdk.bean.AudioMark;
import com.valvolia.opensdk.bean.FileBean;
import com.valvolia.opensdk.utils.BitConverter;
import com.valvolia.opensdk.utils.RecordSetting;
import com.valvolia.opensdk.utils.TimeformatUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The view is its own SurfaceTextureListener; lockCanvas yields a canvas only once the surface
 * texture exists, so every draw method draws nothing until onSurfaceTextureAvailable has fired.
 */
public class TimeRulerView extends TextureView implements TextureView.SurfaceTextureListener {
    /**
     * Largest tick spacing in pixels reachable by zooming in; with 25 ticks the view is then 300 ×
     * 25 = 7500 px wide.
     */
    private final int MAX_SCALE = 300; // 最大刻度比例
    /**
     * Message codes posted to mHandler when a zoom step reaches a limit; the handler forwards them
     * to onBarMoveListener.
     */
    private final int WHAT_SCALE_MAX = 1001; //达到最大刻度比例
    private final int WHAT_SCALE_MIN = 1002; // 达到最小刻度比例

    /**
     * Alpha is 0, so ticks, the divider line and recording bars, whose paints all copy this
     * colour, stay invisible unless the rulerLineColor attribute supplies a colour.
     */
    private int rulerColor = Color.argb(0x00, 0x00, 0x00, 0x00); //刻度颜色
    private int upAndDownLineColor = rulerColor; //上下线颜色
    /**
     * Also fully transparent by default, so ruler labels show only when rulerTextColor is set.
     */
    private int textColor = Color.argb(0x00, 0xFF, 0xFF, 0xFF);//字体颜色
    private int selectTimeBorderColor = 0xFFFAB764;//选择反馈边框颜色
    private int selectTimeAreaColor = 0x33FAB764;//选择反馈背景色
    /**
     * Fills the whole canvas at each full refresh and, through bgPain, the areas that partial
     * redraws erase.
     */
    private int viewBackgroundColor = Color.rgb(234, 234, 234);//默认View的背景色
    /**
     * Colour of the label band that drawTimeRuler paints across the top textSize × 1.5 pixels.
     */
    private int bg_whiteColor = Color.rgb(255, 255, 255);//默认地方背景色
    private int audioTimeTextColor = Color.rgb(50, 50, 50);  //时间文字颜色
    private int recordingDrawColor = Color.rgb(102, 102, 102);//进度条颜色
    private int seekBgColor = Color.argb(55, 102, 102, 102);//进度条下面背景颜色
    private int fileWaveColor = Color.rgb(180, 180, 180);//文件波形颜色
    private int markColor = Color.rgb(0, 0, 234);//标记颜色
    private int centRedColor = Color.rgb(255, 0, 0);//红色线条颜色


    /**
     * Source of the current FileBean: showFileWave reads path, format, length and saved marks from
     * it, and mark edits in file mode write the list back through it.
     */
    private PlayerSetting mPlayerSetting = new PlayerSetting();
    private AppConfig mAppConfig = new AppConfig();
    /**
     * View size in pixels, copied from getWidth and getHeight on every global layout; until the
     * first layout both stay 1, which keeps the divisions by widthPixels in touch and mark code
     * finite.
     */
    private int widthPixels = 1;//View宽度
    private int heightPixels = 1;//View高度

    private int rulerWidthSamll = 4;//小刻度宽度
    private int rulerHeightSamll = CUtils.dip2px(10f);//小刻度高度
    private int rulerWidthBig = 4;//大刻度宽度
    private int rulerHeightBig = CUtils.dip2px(20f);//大刻度高度
    /**
     * Pixels between ticks. In record mode it stays 10; in file mode it doubles as the zoom level,
     * since each zoom step sets the view width to rulerSpace × 25.
     */
    private int rulerSpace = 10;//刻度之间的空间
    /**
     * Time per tick: 400 in record mode and fileTatolTime / 25 in file mode, so a file's length
     * always spans 25 ticks.
     */
    private long rulerTime = 100 * 4;// 刻度时间为  xxx * 4 ms
    /**
     * Scroll offset of the ruler in pixels; drawRecordingPCM lowers it by one per new column, so
     * ticks slide left one pixel at a time.
     */
    private float moveSpace = 0f;//手指的偏移量
    /**
     * Scroll offset for marks, lowered in step with moveSpace while recording and reset to 0 for
     * file mode.
     */
    private float mark_position = 0f;//标记偏移量
    /**
     * Current input levels, clamped to 1..90 by drawRecordUpdate; dbRecording drives the mono bars
     * and the other two the stereo lanes.
     */
    private int dbRecording = 34;
    private int dbRecordingleft = 34;
    private int dbRecordingright = 34;

    private Paint smallRulerPaint = new Paint();//刻度画笔
    private Paint largeRulerPaint = new Paint();//刻度画笔
    private Paint upAndDownLinePaint = new Paint();//刻度画笔
    private TextPaint timeTextPaint = new TextPaint(); //时间刻度文字
    private int upAndDownLineWidth = 4;//上下线宽度

    private int textSize = 35; //时间刻度文字大小
    private float selectTimeStrokeWidth = CUtils.dip2px(8f);//选择反馈边框宽度


    /**
     * Y of the divider line; onMeasure replaces it with the spec height whenever the height mode
     * is EXACTLY.
     */
    private int view_height = CUtils.dip2px(200f - 34f);//该View高度
    private String rulerTimeText = "";


    /**
     * Recording bars stored as AudioMark records; start_x holds widthPixels / 2 + RecordSum at
     * creation and drawing subtracts the current RecordSum, so a bar appears at the centre and
     * then moves left.
     */
    private ArrayList<AudioMark> pcmRecordingPoints = new ArrayList<>();// 录音时候points点
    /**
     * Per-column outline for a mono file: slots readid × 4 to readid × 4 + 3 hold x, top y, x,
     * bottom y. Columns start at readid 1, so slots 0 to 3 stay 0 and drawing starts at index 4.
     */
    private float[] filePoints;
    private float[] filePoints_left; // 立体声左声道波形数组
    private float[] filePoints_right;// 立体声右声道波形数组
    /**
     * File length used by the file-mode ruler and for placing marks that carry no total time.
     */
    private long fileTatolTime = 0;

    /**
     * Multiplies the measured width in onMeasure.
     */
    private int rulesMultiple = 1;
    /**
     * Mode switch: -1 before any mode is chosen, then one of the three states below. Most draw
     * steps test it, and drawFileWave sets file mode whenever it has points to draw.
     */
    private int drawStates = -1;
    private final int DRAW_STATE_RECORD = 0; // 刻度视图进行的状态，用于区分
    private final int DRAW_STATE_FILE = 1;
    private final int DRAW_STATE_IDLE = 2; //空闲状态

    /**
     * Re-entry guard for the lockCanvas draw methods: a draw that starts while this is false
     * returns at once without drawing.
     */
    private Boolean isDrawFinished = true;// 刷新画布的时候，是否绘制完成
    /**
     * Set when a zoom step lands exactly on a limit; setRulesMultiple then skips moving the marks
     * and redrawing.
     */
    private Boolean isMaxOrMin = false;//是否达到缩放的最大和最小刻度
    /**
     * While true, drawCenterRedLine draws nothing; the decode job sets it false when it finishes.
     */
    private boolean isDrawing = false;

    /**
     * 进度管理
     */
    private float seek_x = -50.0f;
    private float mark_x = -50.0f;
    /**
     * Last playback position as a fraction 0..1; after a decode it rescales seek_x to the current
     * width.
     */
    private float positionf;
    /**
     * Marks shared by both modes. In file mode start_x is a pixel x in the view; in record mode it
     * is the RecordSum count when the mark was made, drawn with widthPixels / 2 + mark_position
     * added.
     */
    private ArrayList<AudioMark> MarkSpacesPoints = new ArrayList<>();
    /**
     * Receives the mark list whenever it changes outside file mode; it also supplies the channel
     * layout for recording bars and the temp path that showFileWave reads for non-1002 files.
     */
    RecordSetting mRecordSetting = new RecordSetting();
    /**
     * Snapshot of the fully drawn waveform frame, taken after each decode. Every redraw stretches
     * it over the view first; clearMark and resetTimeRuler drop it.
     */
    private Bitmap bitmap;
    private Paint bgPain;
    private Paint textbgPain;
    private Paint centerRedPain;
    private Paint seekbarPain;
    private Paint fileWavePaint;
    private Paint recordingPCMPain;
    private Paint markPain;
    private Paint seekbarBgPain;
    private TextPaint audioTimeTextPain;
    /**
     * pcmTime / 10 from the last drawRecordingPCM call, -1 before any. The one-argument
     * refreshCanvas passes it back × 10, which adds no columns, so a plain refresh only repaints
     * existing bars.
     */
    private long lineSumRecordtemp = -1;
    /**
     * Lowest moveSpace at which recordCount was last raised.
     */
    private float lastMoveSpace;
    /**
     * RecordSum counts recording columns added so far; recordCount is the first tick index the
     * record-mode ruler still loops over, raised as early ticks scroll off.
     */
    private long RecordSum = 0, recordCount = 0;


    /**
     * 缩放及刷新消息
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SCALE_MAX:
                    if (onBarMoveListener != null) {
                        onBarMoveListener.onMaxScale();
                    }
                    break;
                case WHAT_SCALE_MIN:
                    if (onBarMoveListener != null) {
                        onBarMoveListener.onMinScale();
                    }
                    break;
                // Message 1003 asks for a full redraw without forceDraw, so in file mode marks and
                // the centre line are left out.
                case 1003:
                    refreshCanvas(false);
                    break;
            }
        }
    };

    /**
     * One worker thread: decode jobs from showFileWave run one after another in the order they
     * were queued.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    public TimeRulerView(Context context) {
        this(context, null);
    }

    public TimeRulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数
     *
     * @param context
     * @param attrs
     */
    public TimeRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Attributes are read before initPaint because each paint copies its colour and width from
        // the fields at that moment; the texture listener is set here so the first frame is drawn
        // as soon as the surface exists.
        super(context, attrs, defStyleAttr);
        // 获取View宽高
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                widthPixels = getWidth();
                heightPixels = getHeight();
                if (drawStates == DRAW_STATE_IDLE) {
                    refreshCanvas(false);
                }
            }
        });
        initAttr(attrs, defStyleAttr);
        setSurfaceTextureListener(this);
        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height mode only decides whether view_height follows the spec; the measured height
        // is the spec size in every mode.
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpeSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            view_height = heightSpeSize;
        }
        // With rulesMultiple 1 the measured width is just the spec size.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) * rulesMultiple;
        setMeasuredDimension(widthSize, heightSpeSize);
    }

    /**
     * 刷新画布
     *
     * @param forceDraw
     */
    public void refreshCanvas(boolean forceDraw, Long pcmTime) {
        // Full redraw in layer order: background, cached bitmap, label band, divider, ruler,
        // recording bars, file outline, seek handle except in record mode, then marks and centre
        // line. pcmTime advances recording: 12345 gives lineSumRecordtemp 1234, and with RecordSum
        // at 1200 that adds 34 columns.
        if (isDrawFinished) {
            isDrawFinished = false;
            Canvas canvas = lockCanvas();
            if (canvas != null) {
                //进行绘制背景
                canvas.drawColor(viewBackgroundColor);
                //绘制画面
                if (bitmap != null) {
                    RectF dstRect = new RectF(0.0f, 0.0f, widthPixels, heightPixels);
                    canvas.drawBitmap(bitmap, null, dstRect, null);
                }
                //绘制时间刻度背景
                canvas.drawRect(0, 0, widthPixels, textSize * 1.5f + rulerHeightBig + 5, bgPain);
                //绘制上下两条分割线
                drawUpAndDownLine(canvas);
                //绘制时间刻度刻度
                drawTimeRuler(canvas);
                //绘制录音的PCM图
                drawRecordingPCM(canvas, pcmTime);
                //绘制文件波形图
                drawFileWave(canvas);
                //绘制进度条
                if (drawStates != DRAW_STATE_RECORD) {
                    drawSeekbar(canvas);
                }
                //绘制红线
                if (drawStates != DRAW_STATE_FILE || forceDraw) {
                    drawMark(canvas);
                    drawCenterRedLine(canvas);
                }
            }
            //完成绘画
            isDrawFinished = true;
            unlockCanvasAndPost(canvas);
        }
    }

    /**
     * 刷新画布
     *
     * @param forceDraw
     */
    public void refreshCanvas(boolean forceDraw) {
        // Same layering as the two-argument form, but the bars get the last PCM time again. Before
        // any recording lineSumRecordtemp is -1, so pcmTime is -10, the column count comes out -1
        // and nothing is added.
        if (isDrawFinished) {
            isDrawFinished = false;
            Canvas canvas = lockCanvas();
            if (canvas != null) {
                //进行绘制背景
                canvas.drawColor(viewBackgroundColor);
                //绘制画面
                if (bitmap != null) {
                    RectF dstRect = new RectF(0.0f, 0.0f, widthPixels, heightPixels);
                    canvas.drawBitmap(bitmap, null, dstRect, null);
                }
                //绘制时间刻度背景
                canvas.drawRect(0, 0, widthPixels, textSize * 1.5f + rulerHeightBig + 5, bgPain);
                //绘制上下两条分割线
                drawUpAndDownLine(canvas);
                //绘制时间刻度刻度
                drawTimeRuler(canvas);
                //绘制录音的PCM图
                drawRecordingPCM(canvas, lineSumRecordtemp * 10);
                //绘制文件波形图
                drawFileWave(canvas);
                //绘制进度条
                if (drawStates != DRAW_STATE_RECORD) {
                    drawSeekbar(canvas);
                }
                //绘制红线
                if (drawStates != DRAW_STATE_FILE || forceDraw) {
                    drawMark(canvas);
                    drawCenterRedLine(canvas);
                }
            }
            //完成绘画
            isDrawFinished = true;
            unlockCanvasAndPost(canvas);
        }
    }


    /**
     * 是否文件正在刷新
     *
     * @param isDrawing
     */
    public void isDrawingFile(boolean isDrawing) {
        // Only drawCenterRedLine reads this flag.
        this.isDrawing = isDrawing;
    }


    /**
     * 初始化xml属性
     *
     * @param attrs
     */
    private void initAttr(AttributeSet attrs, int defStyleAttr) {
        // Only attributes present in the XML or style are visited, so each absent one keeps its
        // field default. Dimensions are truncated to int, except the border width.
        TypedArray array = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.TimeRulerView, defStyleAttr, 0);
        for (int i = 0; i < array.getIndexCount(); i++) {
            int index = array.getIndex(i);
            if (index == R.styleable.TimeRulerView_rulerTextColor) {
                textColor = array.getColor(index, textColor);
            } else if (index == R.styleable.TimeRulerView_viewBackgroundColor) {
                viewBackgroundColor = array.getColor(index, viewBackgroundColor);
            } else if (index == R.styleable.TimeRulerView_rulerTextSize) {
                textSize = (int) array.getDimension(index, textSize);
            } else if (index == R.styleable.TimeRulerView_rulerLineColor) {
                rulerColor = array.getColor(index, rulerColor);
                // Divider and ruler share one colour; the divider has no attribute of its own.
                upAndDownLineColor = rulerColor;
            } else if (index == R.styleable.TimeRulerView_selectTimeBorderColor) {
                selectTimeBorderColor = array.getColor(index, selectTimeBorderColor);
            } else if (index == R.styleable.TimeRulerView_selectTimeAreaColor) {
                selectTimeAreaColor = array.getColor(index, selectTimeAreaColor);
            } else if (index == R.styleable.TimeRulerView_samllRulerLineWidth) {
                rulerWidthSamll = (int) array.getDimension(index, rulerWidthSamll);
            } else if (index == R.styleable.TimeRulerView_samllRulerLineHeight) {
                rulerHeightSamll = (int) array.getDimension(index, rulerHeightSamll);
            } else if (index == R.styleable.TimeRulerView_largeRulerLineWidth) {
                rulerWidthBig = (int) array.getDimension(index, rulerWidthBig);
            } else if (index == R.styleable.TimeRulerView_largeRulerLineHeight) {
                rulerHeightBig = (int) array.getDimension(index, rulerHeightBig);
            } else if (index == R.styleable.TimeRulerView_selectTimeBorderSize) {
                selectTimeStrokeWidth = array.getDimension(index, selectTimeStrokeWidth);
            }
        }
        // The TypedArray has to be recycled once its values are read.
        array.recycle();
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        //刻度画笔
        smallRulerPaint.setAntiAlias(true);
        // Paints copy the field values once here; setting a colour field afterwards does not
        // change what is drawn.
        smallRulerPaint.setColor(rulerColor);
        smallRulerPaint.setStrokeWidth(rulerWidthSamll);

        largeRulerPaint.setAntiAlias(true);
        largeRulerPaint.setColor(rulerColor);
        largeRulerPaint.setStrokeWidth(rulerWidthBig);

        //文本画笔
        timeTextPaint.setAntiAlias(true);
        timeTextPaint.setColor(textColor);
        timeTextPaint.setTextSize(textSize);
        //上下线画笔
        upAndDownLinePaint.setAntiAlias(true);
        upAndDownLinePaint.setColor(upAndDownLineColor);
        upAndDownLinePaint.setStrokeWidth(upAndDownLineWidth);
        //初始化绘制文件波形图的画笔
        fileWavePaint = new Paint();
        fileWavePaint.setColor(fileWaveColor);
        fileWavePaint.setStrokeWidth(1.0f);
        fileWavePaint.setAntiAlias(true);
        fileWavePaint.setFilterBitmap(true);
        fileWavePaint.setStyle(Paint.Style.FILL);

        //初始化绘制录音PCM图的画笔
        recordingPCMPain = new Paint();
        // Recording bars use the ruler colour, so they share its transparent default.
        recordingPCMPain.setColor(rulerColor);
        recordingPCMPain.setStrokeWidth(3.0f);
        recordingPCMPain.setAntiAlias(true);
        recordingPCMPain.setFilterBitmap(true);
        recordingPCMPain.setStyle(Paint.Style.FILL);
        seekbarPain = new Paint();
        seekbarPain.setColor(recordingDrawColor);
        seekbarPain.setStrokeWidth(5.0f);
        seekbarPain.setAntiAlias(true);
        seekbarPain.setFilterBitmap(true);
        seekbarPain.setStyle(Paint.Style.FILL);
        //标记画笔
        markPain = new Paint();
        markPain.setColor(markColor);
        markPain.setStrokeWidth(3.0f);
        markPain.setAntiAlias(true);
        markPain.setFilterBitmap(true);
        markPain.setStyle(Paint.Style.FILL);

        seekbarBgPain = new Paint();
        seekbarBgPain.setColor(seekBgColor);
        seekbarBgPain.setStrokeWidth(5.0f);
        seekbarBgPain.setAntiAlias(true);
        seekbarBgPain.setFilterBitmap(true);
        seekbarBgPain.setStyle(Paint.Style.FILL);


        //初始化副ViewBGP画笔
        bgPain = new Paint();
        // Same colour as the canvas fill, so rectangles drawn with it erase to background.
        bgPain.setColor(viewBackgroundColor);
        bgPain.setAntiAlias(true);
        bgPain.setFilterBitmap(true);
        bgPain.setStyle(Paint.Style.FILL);
        //初始化副TextViewBG到画笔
        textbgPain = new Paint();
        textbgPain.setColor(bg_whiteColor);
        textbgPain.setAntiAlias(true);
        textbgPain.setFilterBitmap(true);
        textbgPain.setStyle(Paint.Style.FILL);
        //初始化中间红线画笔
        centerRedPain = new Paint();
        centerRedPain.setColor(centRedColor);
        centerRedPain.setStrokeWidth(4.0f);
        centerRedPain.setAntiAlias(true);
        centerRedPain.setFilterBitmap(true);
        centerRedPain.setStyle(Paint.Style.FILL);

        //初始化时间文字绘制
        audioTimeTextPain = new TextPaint();
        audioTimeTextPain.setColor(audioTimeTextColor);
        audioTimeTextPain.setStrokeWidth(2.0f);
        audioTimeTextPain.setAntiAlias(true);
        audioTimeTextPain.setFilterBitmap(true);
        audioTimeTextPain.setStyle(Paint.Style.FILL);
    }

    /**
     * 绘制进度条
     *
     * @param canvas
     */
    private void drawSeekbar(Canvas canvas) {
        // Diamond 40 px wide and tall centred on the label band's lower edge at seek_x, plus a
        // line from there to the view bottom, both in the centre-line paint.
        Path path = new Path();
        //moveTo指定path的起点位置
        path.moveTo(seek_x, textSize * 1.5f - 20f);
        path.lineTo(seek_x + 20f, textSize * 1.5f);
        path.lineTo(seek_x, textSize * 1.5f + 20f);
        path.lineTo(seek_x - 20f, textSize * 1.5f);
        path.lineTo(seek_x, textSize * 1.5f - 20f);
        canvas.drawPath(path, centerRedPain);
        canvas.drawLine(seek_x, textSize * 1.5f, seek_x, heightPixels, centerRedPain);
    }

    /**
     * 绘制进度条
     *
     * @param position
     * @param duration
     */
    public float drawSeekbar(long position, long duration, boolean isdrawing) {
        // Maps playback position to the handle x: 30000 of 120000 on a 2000 px view gives 0.25 and
        // x 500; a duration of 0 gives an infinite or NaN x. seek_x and positionf change either
        // way, but the redraw runs only when asked and no drag is in progress.
        positionf = (float) (1.0 * position / (duration * 1.0));
        seek_x = (float) (widthPixels * (1.0 * position / (duration * 1.0)));
        if (isdrawing && !isSeekbarclick) {
            refreshSeekbar(false);
        }
        return seek_x;
    }

    /**
     * 绘制进度条
     *
     * @param facPostion
     */
    public void drawSeekbar(float facPostion) {
        // Unlike the position form, this changes nothing at all while the user drags the handle.
        if (!isSeekbarclick) {
            seek_x = widthPixels * facPostion;
            positionf = facPostion;
            refreshSeekbar(false);
        }
    }

    /**
     * Gates drag moves and the release callback; a touch on the handle still captures it when this
     * is false.
     */
    private boolean isEnableSeek = true;

    public void setEnableSeek(boolean isEnableSeek) {
        this.isEnableSeek = isEnableSeek;
    }

    /**
     * 刷新进度条
     */
    private void refreshSeekbar(boolean isRecording) {
        // Partial redraw that does not clear the canvas and relies on the cached bitmap
        // underneath. In file mode only marks and handle are painted over it. Otherwise the area
        // below the label band is erased and ruler, marks and centre line repainted; isRecording
        // adds the bars and leaves out the handle.
        if (isDrawFinished) {
            isDrawFinished = false;
            Canvas canvas = lockCanvas();
            if (canvas != null) {
                //绘制画面
                if (bitmap != null) {
                    RectF dstRect = new RectF(0.0f, 0.0f, widthPixels, heightPixels);
                    canvas.drawBitmap(bitmap, null, dstRect, null);
                }
                if (drawStates != DRAW_STATE_FILE) {
                    // Starts at the label band's lower edge; drawTimeRuler repaints the band
                    // itself.
                    canvas.drawRect(0, textSize * 1.5f, widthPixels, heightPixels, bgPain);
                    if (isRecording) {
                        drawRecordingPCM(canvas, lineSumRecordtemp * 10);
                    }
                    //绘制上下两条分割线
                    drawUpAndDownLine(canvas);
                    //绘制时间刻度刻度
                    drawTimeRuler(canvas);
                    //绘制标记
                    drawMark(canvas);
                    //绘制红线
                    drawCenterRedLine(canvas);
                    if (!isRecording) {
                        //除掉录音当用进度，其他均绘制
                        drawSeekbar(canvas);
                    }
                } else {
                    //绘制标记
                    drawMark(canvas);
                    //绘制进度
                    drawSeekbar(canvas);
                }
            }
            //完成绘画
            isDrawFinished = true;
            unlockCanvasAndPost(canvas);
        }
    }

    /**
     * 绘制标记
     *
     * @param canvas
     */
    private void drawMark(Canvas canvas) {
        // Each mark is a 20 × 50 px diamond whose top sits 35 px below the ticks, plus a line
        // between the y values stored in the mark. Marks left of x 0 are skipped; those past the
        // right edge fall outside the canvas.
        for (int i = 0; i < MarkSpacesPoints.size(); i++) {
            AudioMark spacesPoint = MarkSpacesPoints.get(i);
            Path path = new Path();
            float x = spacesPoint.getStart_x() + mark_position;
            float y = textSize * 1.5f + rulerHeightBig - 25f + 60f;
            if (drawStates != DRAW_STATE_FILE) {
                // In record mode a mark made at RecordSum R is stored with x R, and if recording
                // began with mark_position 0 that is then -R, so the mark appears at widthPixels /
                // 2 and moves left one pixel per later column.
                x += widthPixels / 2;
            }
            //moveTo指定path的起点位置
            path.moveTo(x, y);
            path.lineTo(x + 10f, y + 25f);
            path.lineTo(x, y + 50f);
            path.lineTo(x - 10f, y + 25f);
            path.lineTo(x, y);
            if (x >= 0) {
                canvas.drawPath(path, markPain);
                // The line spans the y range saved in the mark, from the label band edge to the
                // view height at creation.
                canvas.drawLine(x, spacesPoint.getStart_y(), x, spacesPoint.getEnd_y(), markPain);
            }

        }
    }

    /**
     * 绘制标记
     *
     * @param playpostion
     * @param duration
     */
    public void drawMark(long playpostion, long duration) {
        // Adds a mark at the current position and stores it. In file state a duration of 0
        // adds nothing but still saves and redraws. Otherwise the mark keeps playpostion and
        // duration, from which its x is later recomputed. Record-state marks go only to
        // mRecordSetting, with totaltime 0.
        if (drawStates == DRAW_STATE_FILE) {
            LogUtil.e("drawMark,pos=" + playpostion + ",dra=" + duration);
            if (duration != 0) {
                mark_x = seek_x;
                // The default name is picked in one pass: start at Mark(size + 1) and step up each
                // time a mark, in list order, already has the current candidate. Marks [Mark1,
                // Mark3] give Mark3, then Mark4.
                int k = MarkSpacesPoints.size() + 1;
                String markname = "Mark" + k;
                for (AudioMark mAudioMark : MarkSpacesPoints) {
                    if (markname.equals(mAudioMark.getName())) {
                        k++;
                        markname = "Mark" + k;
                    }
                }
                // The new mark starts and ends at the handle x and keeps the position and duration
                // for later rescaling.
                AudioMark spacesPoint = new AudioMark(mark_x, textSize * 1.5f, mark_x, heightPixels, playpostion, duration, markname);
                boolean isDuplicate = false;
                // Duplicates are matched by exact x, so a second mark at an unmoved handle is
                // dropped, though the save and redraw below still run.
                for (AudioMark existing : MarkSpacesPoints) {
                    if (existing.getStart_x() == mark_x) {
                        isDuplicate = true;
                    }
                }
                if (!isDuplicate) {
                    MarkSpacesPoints.add(spacesPoint);
                }
            }
            FileBean fileBean = mPlayerSetting.getCurentFilebean();
            if (fileBean == null) {
                return;
            }
            // The whole list is written as JSON into the FileBean, then stored through
            // PlayerSetting and the database; with no current FileBean nothing is saved and no
            // redraw happens.
            fileBean.setMarks(new Gson().toJson(MarkSpacesPoints));
            mPlayerSetting.saveCurentFilebean(fileBean);
            RecordDBUtils.updatFileMarks(getContext(), mPlayerSetting.getCurentFilebean(), MarkSpacesPoints);
            refreshCanvas(true);
        } else if (drawStates == DRAW_STATE_RECORD) {
            // In record mode x is the column count so far and the time is lineSumRecordtemp ×
            // 10000, so 1234 gives 12,340,000. Total time 0 makes a later file view place the mark
            // against fileTatolTime.
            mark_x = RecordSum;
            int k = MarkSpacesPoints.size() + 1;
            String markname = "Mark" + k;
            for (AudioMark mAudioMark : MarkSpacesPoints) {
                if (markname.equals(mAudioMark.getName())) {
                    k++;
                    markname = "Mark" + k;
                }
            }
            AudioMark spacesPoint = new AudioMark(mark_x, textSize * 1.5f, mark_x, heightPixels, lineSumRecordtemp * 10000, 0, markname);
            boolean isDuplicate = false;
            for (AudioMark existing : MarkSpacesPoints) {
                if (existing.getStart_x() == mark_x) {
                    isDuplicate = true;
                }
            }
            if (!isDuplicate) {
                MarkSpacesPoints.add(spacesPoint);
            }
            mRecordSetting.setRecordMarks(MarkSpacesPoints);
            refreshCanvas(true);
        }
    }

    /**
     * Adds one column per unit of pcmTime / 10 beyond RecordSum, then draws all stored bars. Each
     * column raises RecordSum and lowers moveSpace and mark_position by one, scrolling ruler and
     * marks. Example: pcmTime 25000 with RecordSum 2480 adds columns 2481 to 2500 and stores bars
     * at 2490 and 2500.
     */
    private void drawRecordingPCM(Canvas canvas, long pcmTime) {
        if (canvas == null) {
            return;
        }
        if (drawStates != DRAW_STATE_RECORD) {
            return;
        }
        lineSumRecordtemp = (pcmTime / 10);
        long jianshu = lineSumRecordtemp - RecordSum; //需要补绘的数量
        if (jianshu > 0) {
            for (int i = 0; i < jianshu; i++) {
                RecordSum++;
                float x = (widthPixels / 2 + RecordSum);
                mark_position--;
                moveSpace--;
                float y_up_scick_all = 0;
                float y_down_scick_all = 0;
                // Once columns pass the right edge, each new column drops the oldest entry while
                // more than widthPixels / 10 remain; for a 1000 px view the list stays near 100
                // entries.
                if (x > widthPixels) {
                    if (pcmRecordingPoints.size() > widthPixels / 10) {
                        pcmRecordingPoints.remove(0);
                    }
                }
                // Two lanes unless the channel count is 1 or the channel config equals either of
                // these two values.
                if (mRecordSetting.getChannel() != 1
                        && mRecordSetting.getChannelConfig() != 10003
                        && mRecordSetting.getChannelConfig() != 10004) {  //双声道
                    // Integer lane centres: height 600, textSize 35 and rulerHeightBig 40 give 820
                    // / 4 = 205 for the upper lane and 1905 / 4 = 476 for the lower.
                    float left_layout_voice = (heightPixels + textSize * 4 + rulerHeightBig * 2) / 4;
                    float right_layout_voice = (heightPixels + textSize) * 3 / 4;

                    int dbRecordingleft_a = 0;
                    int dbRecordingright_a = 0;

                    // Levels above 40 are stretched: 45 becomes 50 and 70 becomes 90, up to 96;
                    // anything above 96 becomes 34.
                    if (dbRecordingleft > 96) {
                        dbRecordingleft_a = 34;
                    } else if (dbRecordingleft > 50) {
                        dbRecordingleft_a = ((dbRecordingleft - 50) * 2) + 50;
                    } else if (dbRecordingleft > 40) {
                        dbRecordingleft_a = ((dbRecordingleft - 40) * 2) + 40;
                    } else {
                        dbRecordingleft_a = dbRecordingleft;
                    }
                    if (dbRecordingright > 96) {
                        dbRecordingright_a = 34;
                    } else if (dbRecordingright > 50) {
                        dbRecordingright_a = ((dbRecordingright - 50) * 2) + 50;
                    } else if (dbRecordingright > 40) {
                        dbRecordingright_a = ((dbRecordingright - 40) * 2) + 40;
                    } else {
                        dbRecordingright_a = dbRecordingright;
                    }
                    // Half bar height is level / 100 of half the upper lane, and the lower lane
                    // uses the same scale: level 90 with a 205 lane gives 92.25, so 112.75 to
                    // 297.25. Only the upper lane's top is clamped to the ruler's lower edge.
                    float left_half = (dbRecordingleft_a / 100f) * left_layout_voice / 2f;
                    y_up_scick_all = left_layout_voice - left_half;
                    if (y_up_scick_all < textSize * 1.5 + rulerHeightBig) {
                        y_up_scick_all = (float) (textSize * 1.5 + rulerHeightBig);
                    }
                    y_down_scick_all = left_layout_voice + left_half;
                    float right_half = (dbRecordingright_a / 100f) * left_layout_voice / 2f;
                    float y_up_scick_all_right = right_layout_voice - right_half;
                    float y_down_scick_all_right = right_layout_voice + right_half;
                    // Bars are stored every tenth column, as two entries in stereo.
                    if (RecordSum % 10 == 0) {
                        AudioMark pcmsticks = new AudioMark(x, y_up_scick_all, x, y_down_scick_all, RecordSum, 0, "");
                        pcmRecordingPoints.add(pcmsticks);
                        AudioMark pcmsticksRight = new AudioMark(x, y_up_scick_all_right, x, y_down_scick_all_right, RecordSum, 0, "");
                        pcmRecordingPoints.add(pcmsticksRight);
                    }
                } else {  // 单声道
                    // Mono bars centre between the ruler's lower edge and the view bottom with
                    // half height (level - 50) × 4 + 130: level 50 gives 130, 90 gives 290, 20
                    // gives 10, and below 17.5 top and bottom swap sides. Only the top is clamped.
                    float center_y = (float) ((heightPixels + textSize * 1.5 + rulerHeightBig) / 2.0);
                    y_up_scick_all = center_y - (dbRecording - 50) * 4 - 130f;
                    if (y_up_scick_all < textSize * 1.5 + rulerHeightBig) {
                        y_up_scick_all = (float) (textSize * 1.5 + rulerHeightBig);
                    }
                    y_down_scick_all = center_y + (dbRecording - 50) * 4 + 130f;
                    if (RecordSum % 10 == 0) {
                        AudioMark pcmsticks = new AudioMark(x, y_up_scick_all, x, y_down_scick_all, RecordSum, 0, "");
                        pcmRecordingPoints.add(pcmsticks);
                    }
                }
            }
        }

        // Runs on every call, even with no new columns, so any redraw repaints the bars shifted
        // left by RecordSum.
        if (pcmRecordingPoints.size() > 0) {
            for (int i = 0; i < pcmRecordingPoints.size(); i++) {
                AudioMark pcmsticks = pcmRecordingPoints.get(i);
                canvas.drawLine(pcmsticks.getStart_x() - RecordSum, pcmsticks.getStart_y(), pcmsticks.getStart_x() - RecordSum, pcmsticks.getEnd_y(), recordingPCMPain);
            }
        }
    }


    /**
     * 绘制文件波形
     *
     * @param canvas
     */
    private void drawFileWave(Canvas canvas) {
        // Draws the decoded waveform as one filled outline per channel, then drops the point
        // arrays. Each decode result is drawn once and afterwards exists only in the cached
        // bitmap. Having any points switches the view into file state. While a decode is still
        // filling the arrays, redraws leave them alone.
        if (isDecoding) {
            return;
        }
        if (filePoints != null) {
            drawStates = DRAW_STATE_FILE;
            canvas.drawRect(0, textSize * 1.5f + rulerHeightBig + 3, widthPixels, getHeight() - 3, bgPain);
            Path pathfile = new Path();
            // The outline is one polygon: the forward loop takes bottom y of columns 1, 3, 5 and
            // so on, the backward loop top y of every second column from the last, and it closes
            // at column 1's top. For width 5: (1, top), (1, bottom), (3, bottom), (5, bottom), (5,
            // top), (3, top), back to (1, top).
            pathfile.moveTo(filePoints[4], filePoints[5]); // 传入起始坐标
            for (int i = 6; i < filePoints.length; i += 8) {
                pathfile.lineTo(filePoints[i], filePoints[i + 1]);
            }
            for (int i = filePoints.length - 3; i >= 8; i -= 8) {
                pathfile.lineTo(filePoints[i - 1], filePoints[i]);
            }
            pathfile.lineTo(filePoints[4], filePoints[5]);
            canvas.drawPath(pathfile, fileWavePaint);
        }

        // The stereo pair runs the same walk on each channel array; the decode job allocates the
        // right array together with the left.
        if (filePoints_left != null) {
            drawStates = DRAW_STATE_FILE;
            canvas.drawRect(0, textSize * 1.5f + rulerHeightBig + 3, widthPixels, getHeight() - 3, bgPain);
            Path pathfile = new Path();
            pathfile.moveTo(filePoints_left[4], filePoints_left[5]); // 传入起始坐标
            for (int i = 6; i < filePoints_left.length; i += 8) {
                pathfile.lineTo(filePoints_left[i], filePoints_left[i + 1]);
            }
            for (int i = filePoints_left.length - 3; i >= 8; i -= 8) {
                pathfile.lineTo(filePoints_left[i - 1], filePoints_left[i]);
            }
            pathfile.lineTo(filePoints_left[4], filePoints_left[5]);
            canvas.drawPath(pathfile, fileWavePaint);
            Path pathfile_right = new Path();
            pathfile_right.moveTo(filePoints_right[4], filePoints_right[5]); // 传入起始坐标
            for (int i = 6; i < filePoints_right.length; i += 8) {
                pathfile_right.lineTo(filePoints_right[i], filePoints_right[i + 1]);
            }
            for (int i = filePoints_right.length - 3; i >= 8; i -= 8) {
                pathfile_right.lineTo(filePoints_right[i - 1], filePoints_right[i]);
            }
            pathfile_right.lineTo(filePoints_right[4], filePoints_right[5]);
            canvas.drawPath(pathfile_right, fileWavePaint);
        }

        resetfilePoints();
    }

    /**
     * 绘制时间文字
     *
     * @param canvas 画布
     * @param i      下标
     */
    public void drawTimeText(Canvas canvas, long i, float j) {
        // Label value is tick index × rulerTime, or index / 5 × rulerTime when rulerSpace exceeds
        // 250 because each tick is then split in five: spacing 300 and index 10 give 2 ×
        // rulerTime. Record mode passes index / 4, so tick 20 reads 5 × 400 = 2000.
        rulerTimeText = "";
        if (rulerSpace > 250) {
            rulerTimeText = TimeformatUtils.formatTimeRuler(i / 5 * rulerTime, drawStates == DRAW_STATE_FILE);
        } else {
            rulerTimeText = TimeformatUtils.formatTimeRuler(i * rulerTime, drawStates == DRAW_STATE_FILE);
        }
        float textWidth = timeTextPaint.measureText(rulerTimeText);
        // In file mode a label whose tick lies within half its width of the right edge is
        // right-aligned to the tick and blanked if longer than 8 characters; a tick at exactly x 0
        // is left-aligned; all others are centred.
        if (drawStates == DRAW_STATE_FILE) {
            if (j > widthPixels - textWidth / 2 && j < widthPixels + textWidth / 2) {
                if (rulerTimeText.length() > 8) {
                    rulerTimeText = "";
                }
                j = j - textWidth;
            } else {
                if (j != 0) {
                    j = j - textWidth / 2;
                }

            }
        } else {
            j = j - textWidth / 2;
        }

        // Baseline at CUtils.dip2px(10f) from the top, inside the white label band.
        canvas.drawText(rulerTimeText, j, CUtils.dip2px(10f), timeTextPaint);

    }

    /**
     * 绘制时间刻度
     *
     * @param canvas 画布
     */
    private void drawTimeRuler(Canvas canvas) {
        canvas.drawRect(0, 0, widthPixels, textSize * 1.5f, textbgPain);
        //本次绘制使用的刻度间隔
        int drawSpace = rulerSpace == 0 ? 5 : rulerSpace;
        long drawTimes = widthPixels / drawSpace;

        // rulerTime is fileTatolTime / 25, so drawTimes is 25 here, or 0 for a file of no length.
        // Example: 2500 px gives a 100 px spacing and ticks 0 to 25.
        if (drawStates == DRAW_STATE_FILE) {
            drawSpace = widthPixels / 25;
            drawTimes = fileTatolTime / Math.max(rulerTime, 1);
            // Writing the spacing back keeps rulerSpace equal to what is drawn, so zoom steps
            // continue from it.
            rulerSpace = drawSpace;
        }
        // Above 250 px each tick is split in five: a 7500 px view at spacing 300 loops 625 ticks
        // 60 px apart, and those past the right edge fall outside the canvas.
        if (rulerSpace > 250) {
            drawTimes = widthPixels / drawSpace * 25;
            drawSpace = rulerSpace / 5;
        }

        if (drawStates == DRAW_STATE_RECORD) {
            // Record mode loops one more tick per 10 px scrolled, since moveSpace falls one per
            // column and ticks are 10 px apart.
            drawTimes = (long) (drawTimes + -(moveSpace / 10));
            // recordCount rises by one when moveSpace reaches a new low that is a multiple of 10
            // and lies beyond widthPixels / 2 + 50 to the left, so ticks gone off the left edge
            // are no longer looped; for a 1000 px view that first happens at -560.
            if (moveSpace < lastMoveSpace && moveSpace < -widthPixels / 2 - 50 && moveSpace % 10 == 0) {
                lastMoveSpace = moveSpace;
                recordCount++;
            }
        }
        for (long i = recordCount; i < drawTimes + 1; i++) {
            float j = 0;
            if (drawStates != DRAW_STATE_FILE) {
                //时间刻度的X坐标
                j = (float) (i * drawSpace + (widthPixels / 2) + moveSpace + 2.5);
            } else {
                j = (float) (i * drawSpace + moveSpace + 2.5);
            }
            if (drawStates == DRAW_STATE_FILE) {
                //每隔几个刻度绘制一个大刻度
                int bigStep = (rulerSpace > 250 || rulerSpace <= 150) ? 5 : 2;
                if (i % bigStep == 0) {
                    canvas.drawLine(j, textSize * 1.5f, j, textSize * 1.5f + rulerHeightBig, largeRulerPaint);
                    drawTimeText(canvas, i, j);
                } else {
                    canvas.drawLine(j, textSize * 1.5f, j, textSize * 1.5f + rulerHeightSamll, smallRulerPaint);
                }
            } else {
                // Record mode: ticks 10 px apart, a labelled big tick every 20 (200 px, 2000 on
                // the label scale) and a small tick every 4; the rest are not drawn.
                if (i % 20 == 0) {
                    canvas.drawLine(j, textSize * 1.5f, j, textSize * 1.5f + rulerHeightBig, largeRulerPaint);
                    // Until the first tick scrolls off, each big or small tick is mirrored the
                    // same distance left of the centre, filling the left half; mirrored ticks get
                    // no label.
                    if (recordCount == 0) {
                        canvas.drawLine(widthPixels / 2 + 2 - i * drawSpace + moveSpace, textSize * 1.5f, widthPixels / 2 + 2 - i * drawSpace + moveSpace, textSize * 1.5f + rulerHeightBig, largeRulerPaint);
                    }

                    drawTimeText(canvas, i / 4, j);
                } else if (i % 4 == 0) {
                    canvas.drawLine(j, textSize * 1.5f, j, textSize * 1.5f + rulerHeightSamll, smallRulerPaint);

                    if (recordCount == 0) {
                        canvas.drawLine(widthPixels / 2 + 2 - i * drawSpace + moveSpace, textSize * 1.5f, widthPixels / 2 + 2 - i * drawSpace + moveSpace, textSize * 1.5f + rulerHeightSamll, smallRulerPaint);
                    }

                }
            }
        }
    }

    /**
     * 刷新时间刻度尺
     */
    private void refreshTimeRuler() {
        // Redraw used after a zoom step: the cached bitmap is stretched into a box from x -6 to
        // the current width, then band, divider, ruler and marks are painted; no bars, outline,
        // handle or centre line.
        if (isDrawFinished) {
            isDrawFinished = false;
            Canvas canvas = lockCanvas();
            if (canvas != null) {
                //绘制画面
                if (bitmap != null) {
                    RectF dstRect = new RectF(-6.0f, 0.0f, widthPixels, heightPixels);
                    canvas.drawBitmap(bitmap, null, dstRect, null);
                }
                //绘制时间刻度背景
                canvas.drawRect(0, 0, widthPixels, textSize * 1.5f + rulerHeightBig + 5, bgPain);

                //绘制上下两条分割线
                drawUpAndDownLine(canvas);
                //绘制时间刻度刻度
                drawTimeRuler(canvas);
                //绘制标记
                drawMark(canvas);
            }

            //完成绘画
            isDrawFinished = true;
            unlockCanvasAndPost(canvas);
        }
    }

    /**
     * 绘制上下两条线
     */
    private void drawUpAndDownLine(Canvas canvas) {
        // Draws a single horizontal line across the view at view_height.
        canvas.drawLine(0, view_height, widthPixels, view_height, upAndDownLinePaint);
    }

    /**
     * 绘制中间红线
     */
    private void drawCenterRedLine(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        if (drawStates != DRAW_STATE_FILE && !isDrawing) {
            canvas.drawLine(widthPixels / 2 + 2, textSize * 1.5f, widthPixels / 2 + 2, heightPixels, centerRedPain);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // First frame once the surface exists; earlier draws got no canvas.
        refreshCanvas(false);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Nothing else holds the SurfaceTexture, so returning true lets the view release it, under the
     * TextureView contract.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void drawRecordUpdate(int dbRecordingnum) {
        // Clamps the mono level to 1..90: 120 becomes 90, 0 or below becomes 1. The next bar drawn
        // uses it.
        if (dbRecordingnum > 90) {
            dbRecording = 90;
        } else if (dbRecordingnum <= 0) {
            dbRecording = 1;
        } else {
            dbRecording = dbRecordingnum;
        }
    }

    public void drawRecordUpdate(int dbRecordingnuml, int dbRecordingnumr) {
        // Same clamp applied to each channel for the stereo lanes.
        if (dbRecordingnuml > 90) {
            dbRecordingleft = 90;
        } else if (dbRecordingnuml <= 0) {
            dbRecordingleft = 1;
        } else {
            dbRecordingleft = dbRecordingnuml;
        }
        if (dbRecordingnumr > 90) {
            dbRecordingright = 90;
        } else if (dbRecordingnumr <= 0) {
            dbRecordingright = 1;
        } else {
            dbRecordingright = dbRecordingnumr;
        }
    }

    /**
     * 开始录音绘制
     */
    public void drawRecordStart() {
        // Starts record mode: clears marks, handle and ruler settings and hands the emptied list
        // to mRecordSetting. moveSpace, mark_position, recordCount and stored bars keep their
        // values; drawRecordStop clears all four, so it runs between two recordings.
        if (MarkSpacesPoints != null) {
            MarkSpacesPoints.clear();
        }
        mRecordSetting.setRecordMarks(MarkSpacesPoints);
        seek_x = -50.0f;
        rulerSpace = 10;
        RecordSum = 0;
        rulerTime = 100 * 4;
        drawStates = DRAW_STATE_RECORD;
        if (mAppConfig.getAddVoiceTip()) {
            // With the voice tip enabled, Mark0 at x 2 and time 0 is added; with mark_position 0
            // it is drawn at widthPixels / 2 + 2, on the centre line.
            AudioMark pcmsticks = new AudioMark(2, textSize * 1.5f, 2, heightPixels, 0, 0, "Mark0");
            MarkSpacesPoints.add(pcmsticks);
            mRecordSetting.setRecordMarks(MarkSpacesPoints);
        }
    }

    /**
     * 清除所有标记
     */
    public void clearMark() {
        // Drops marks, cached bitmap and handle position without redrawing, saving or telling
        // mRecordSetting.
        if (MarkSpacesPoints != null) {
            MarkSpacesPoints.clear();
        }
        bitmap = null;
        seek_x = -50.0f;
        isMaxOrMin = false;
    }

    /**
     * 结束录音绘制
     */
    public void drawRecordStop() {
        // Clears the recording scroll state; drawStates and the marks stay, so a following refresh
        // still draws in record mode.
        if (pcmRecordingPoints != null) {
            pcmRecordingPoints.clear();
        }
        RecordSum = 0;
        moveSpace = 0;
        seek_x = -50.0f;
        recordCount = 0;
        mark_position = 0.0f;
    }

    /**
     * 绘制文件波形
     */
    public void showFileWave() {
        // Marks come back from the FileBean JSON with their saved x and are repositioned for the
        // current width after decoding. Mode, fileTatolTime and rulerTime are set before the job
        // is queued, so a redraw during decoding already shows the file's ruler.
        final FileBean mFileBean = mPlayerSetting.getCurentFilebean();
        if (mFileBean == null) {
            return;
        }
        // Clearing the flag lets the new job run; only setRulesMultiple raises it.
        isDecodeCancelled = false;
        seek_x = -50.0f;
        recordCount = 0;
        moveSpace = 0;
        mark_position = 0.0f;
        drawStates = DRAW_STATE_FILE;
        if (MarkSpacesPoints != null) {
            MarkSpacesPoints.clear();
        }
        //获取标记的信息
        String marks = mFileBean.getMarks();
        // Gson returns null for a null or empty string, which the check below absorbs.
        ArrayList<AudioMark> markArrayList = new Gson().fromJson(marks, new TypeToken<ArrayList<AudioMark>>() {
        }.getType());
        if (markArrayList != null) {
            MarkSpacesPoints.addAll(markArrayList);
        }

        fileTatolTime = mFileBean.getFileTime() * 1000L;
        // Example: getFileTime 120 gives fileTatolTime 120000 and a rulerTime of 4800 per tick.
        rulerTime = fileTatolTime / 25;
        String filepath;
        // Type 1002 files are read from their own path; any other type reads the recording temp
        // path from mRecordSetting.
        if (mFileBean.getFileType() == 1002) {
            filepath = mFileBean.getFilePath();
        } else {
            filepath = mRecordSetting.getRecordTempPath();
        }

        final File file = new File(filepath);
        long filesize = file.length();
        if (widthPixels != 0) {
            // Bytes of file per pixel column: 10,586,044 bytes over 1000 px give 10586. A width of
            // 0 keeps the previous value.
            space = (int) (filesize / widthPixels);
        }
        // Stride 2 feeds every second sample into the level sum.
        mutiple = 2;
        if (mFileBean.getFormat() == 32) {
            // Rounding down to a multiple of 8, 6, 4 or 2 for formats 32, 24, 16 and 8 keeps every
            // column read on the same byte alignment; format 16 turns 10586 into 10584.
            if (space % 8 != 0) {
                space = space - (space % 8);
            }
        } else if (mFileBean.getFormat() == 24) {
            if (space % 6 != 0) {
                space = space - (space % 6);
            }
        } else if (mFileBean.getFormat() == 16) {
            if (space % 4 != 0) {
                space = space - (space % 4);
            }
        } else if (mFileBean.getFormat() == 8) {
            if (space % 2 != 0) {
                space = space - (space % 2);
            }
        }
        LogUtil.e("filename=" + file.getAbsolutePath() + "，filesize=" + filesize + ",space=" + space);
        // Decode jobs run on the single worker thread in submission order. A running job ends
        // early once isDecodeCancelled turns true.
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                isDecoding = true;
                // Returning early from inside this try-with-resources still closes the stream.
                try (FileInputStream inputStream = new FileInputStream(file)) {
                    resetfilePoints();
                    // A WAV file (type 1002) starts with its 44-byte header, which is skipped so the
                    // column reads begin on a sample, also for 3-byte samples.
                    if (mFileBean.getFileType() == 1002) {
                        inputStream.skip(44);
                    }
                    // One pass per column, and readid, raised before use, is the column x starting
                    // at 1. At most 1024 bytes of a column are read and the rest skipped: space
                    // 10584 reads 1024 and skips 9560. The pass whose read returns 0 or -1 is the
                    // last.
                    int len = 1;
                    int readid = 0;
                    while (len > 0) {
                        if (isDecodeCancelled) {//文件更新则停止绘制
                            return;
                        }
                        readid++;
                        byte[] readBuf;
                        if (space > 1024) {
                            readBuf = new byte[1024];
                        } else {
                            readBuf = new byte[space];
                        }
                        len = inputStream.read(readBuf, 0, readBuf.length);
                        if (space > 1024) {
                            int skip_num = space - 1024;
                            inputStream.skip(skip_num);
                        }
                        // For type 1002 files, 8-, 24- and 32-bit data is turned into 16-bit bytes
                        // before levels are taken.
                        if (mFileBean.getFormat() == 8) {
                            if (mFileBean.getFileType() == 1002) {
                                readBuf = BitConverter.u8tob16(readBuf);
                            }
                        } else if (mFileBean.getFormat() == 24) {
                            if (mFileBean.getFileType() == 1002) {
                                readBuf = b24tob16(readBuf);
                            }
                        } else if (mFileBean.getFormat() == 32) {
                            if (mFileBean.getFileType() == 1002) {
                                readBuf = b32tob16(readBuf);
                            }
                        }

                        // Stereo data alternates 16-bit words between channels: words 0, 2, 4 go
                        // to left bytes 0, 2, 4 and words 1, 3, 5 to right bytes 0, 2, 4. Each
                        // channel fills the first half of its array and the rest stays 0.
                        if (mFileBean.getChanell() == 2) {
                            byte[] byte_left = new byte[readBuf.length];
                            byte[] byte_right = new byte[readBuf.length];
                            for (int j = 0; j < readBuf.length / 2; j++) {
                                if (j % 2 == 0) {
                                    System.arraycopy(readBuf, j * 2, byte_left, j, 2);
                                } else {
                                    System.arraycopy(readBuf, j * 2, byte_right, j - 1, 2);
                                }
                            }
                            short[] samples_left = BitConverter.toShorts(byte_left);
                            short[] samples_right = BitConverter.toShorts(byte_right);
                            float db = getDB(samples_left, mutiple);
                            float dbright = getDB(samples_right, mutiple);
                            // Levels outside 0 up to below 90, infinity included, become 1;
                            // silence arrives from getDB as a large negative value and lands here
                            // too.
                            if (db >= 90 || db < 0 || db == Float.POSITIVE_INFINITY) {
                                db = 1;
                            }
                            if (dbright >= 90 || dbright < 0 || dbright == Float.POSITIVE_INFINITY) {
                                dbright = 1;
                            }

                            // Both arrays are allocated by the first column, sized for columns 0
                            // to widthPixels; the length check drops columns past the view width.
                            if (filePoints_left == null) {
                                filePoints_left = new float[(widthPixels + 1) * 4]; //初始化数组
                            }
                            if (filePoints_right == null) {
                                filePoints_right = new float[(widthPixels + 1) * 4]; //初始化数组
                            }
                            if (filePoints_left != null && filePoints_left.length > readid * 4) {
                                // Stereo outlines use the recording lane centres, with half height
                                // db / 96 of half the upper lane for both channels: db 48 with a
                                // 205 lane gives 51.25, so 153.75 to 256.25.
                                float left_layout_voice = (heightPixels + textSize * 4 + rulerHeightBig * 2) / 4;
                                float right_layout_voice = (heightPixels + textSize) * 3 / 4;
                                float y_up_scick = left_layout_voice - (db / 96f) * left_layout_voice / 2;
                                filePoints_left[readid * 4 + 0] = readid;
                                filePoints_left[readid * 4 + 1] = y_up_scick;
                                filePoints_left[readid * 4 + 2] = readid;
                                float y_down_scick = left_layout_voice + (db / 96f) * left_layout_voice / 2;
                                filePoints_left[readid * 4 + 3] = y_down_scick;


                                float y_up_scick_right = right_layout_voice - (dbright / 96f) * left_layout_voice / 2;
                                filePoints_right[readid * 4 + 0] = readid;
                                filePoints_right[readid * 4 + 1] = y_up_scick_right;
                                filePoints_right[readid * 4 + 2] = readid;
                                float y_down_scick_right = right_layout_voice + (dbright / 96f) * left_layout_voice / 2;
                                filePoints_right[readid * 4 + 3] = y_down_scick_right;
                            }
                        } else {
                            if (filePoints == null) {
                                filePoints = new float[(widthPixels + 1) * 4]; //初始化数组
                            }
                            short[] samples = BitConverter.toShorts(readBuf);
                            float db = getDB(samples, mutiple);
                            // Mono levels outside 0 up to below 100 become 1.
                            if (db >= 100 || db < 0) {
                                db = 1;
                            }

                            if (filePoints != null && filePoints.length > readid * 4) {
                                filePoints[readid * 4 + 0] = readid;
                                // Mono outline centred between the ruler's lower edge and the
                                // bottom, half height db / 100 of half that area: height 600,
                                // textSize 35, rulerHeightBig 40 and db 40 give centre 346.25 and
                                // half 101.5, so 244.75 to 447.75.
                                float y_up_scick = (float) ((heightPixels + textSize * 1.5 + rulerHeightBig) / 2 - db / 100 * ((heightPixels - textSize * 1.5 - rulerHeightBig) / 2));
                                filePoints[readid * 4 + 1] = y_up_scick;
                                filePoints[readid * 4 + 2] = readid;
                                float y_down_scick = (float) ((heightPixels + textSize * 1.5 + rulerHeightBig) / 2 + db / 100 * ((heightPixels - textSize * 1.5 - rulerHeightBig) / 2));
                                filePoints[readid * 4 + 3] = y_down_scick;
                            }
                        }
                    }
                } catch (IOException e) {
                    // An IO error ends reading early; mark placement and drawing below still run
                    // with the columns filled so far.
                    e.printStackTrace();
                }


                // Marks get x = time / totaltime × widthPixels, or time / fileTatolTime ×
                // widthPixels when totaltime is 0 as for record-mode marks: time 30000 of 120000
                // on 2000 px lands at 500.
                if (MarkSpacesPoints.size() > 0) {
                    ArrayList<AudioMark> MarkSpacesPointstemp = new ArrayList<>();
                    MarkSpacesPointstemp.addAll(MarkSpacesPoints);
                    MarkSpacesPoints.clear();
                    for (int h = 0; h < MarkSpacesPointstemp.size(); h++) {
                        AudioMark mark = MarkSpacesPointstemp.get(h);
                        long playpostion = mark.getTime();
                        long totaltime = mark.getTotaltime();
                        String name = mark.getName();
                        float ponitx = 0f;
                        if (totaltime == 0) {
                            ponitx = (float) (1.0 * playpostion / (fileTatolTime * 1.0) * widthPixels);
                        } else {
                            ponitx = (float) (1.0 * playpostion / (totaltime * 1.0) * widthPixels);
                        }
                        AudioMark spacesPoint = new AudioMark(ponitx, textSize * 1.5f, ponitx, heightPixels, playpostion, totaltime, name);
                        MarkSpacesPoints.add(spacesPoint);
                    }
                }

                // Order matters here. The arrays are complete, so redraws may take them from now
                // on. The full redraw renders the waveform, and drawFileWave then drops the point
                // arrays. getBitmap captures that frame, and later file-state refreshes paint only
                // marks and the seekbar over this cached bitmap.
                isDecoding = false;
                refreshCanvas(false);
                bitmap = getBitmap(widthPixels, heightPixels);
                // Multiplying the stored fraction by the current width keeps the handle at the
                // same playback point.
                seek_x = widthPixels * positionf;
                refreshSeekbar(false);
                // isDrawing controls the centre red line. It is a separate flag from
                // isDecodeCancelled, which cancels decoding.
                isDrawing = false;
            }
        });
    }

    /**
     * 32位转16位
     *
     * @param raw
     * @return
     */
    public byte[] b32tob16(byte[] raw) {
        // Keeps bytes 2 and 3 of each 4-byte group, the upper half of a little-endian sample, so
        // group k goes to output bytes 2k and 2k + 1; the result is half the input length.
        byte[] rating = new byte[raw.length / 2];
        int count = 4;
        int j = 0;
        for (int i = count; i < raw.length; i += count, j += 2) {
            rating[j] = raw[i - 2];
            rating[j + 1] = raw[i - 1];
        }
        return rating;
    }

    /**
     * 24位转16位
     *
     * @param raw
     * @return
     */
    public byte[] b24tob16(byte[] raw) {
        // Keeps bytes 1 and 2, the top two, of each 3-byte sample.
        int count = 0;
        // Example: 1024 input bytes keep 682, two of every three.
        byte[] rating = new byte[raw.length * 2 / 3];
        for (int i = 0; i < raw.length; i++) {
            if (i % 3 != 0) {
                rating[count] = raw[i];
                count++;
            }
        }
        return rating;
    }


    /**
     * 获取db值
     */
    private float getDB(byte[] raw) {
        // 存放结果的数组
        long v = 0;
        // 将buffer中数字放到数组中
        for (int i = 0; i < raw.length - 1; i++) {
            // Mean of squared bytes, leaving out the last byte, as 20 × log10, truncated to a
            // whole number.
            v += raw[i] * raw[i];
        }
        return (int) (20 * Math.log10(v / (double) raw.length));
    }

    /**
     * Mean square of all samples as 10 × log10, truncated to a whole number; a squared short fits
     * in int since 32768² is 2³⁰.
     */
    private float getDB(short[] raw) {
        // 存放结果的数组
        long v = 0;
        // 将buffer中数字放到数组中
        for (int i = 0; i < raw.length; i++) {
            v += raw[i] * raw[i];
        }
        return (int) (10 * Math.log10(v / (double) raw.length));
    }

    /**
     * 获取db值
     */
    private float getDB(short[] raw, int mutiple) {
        // 存放结果的数组
        long v = 0;
        // Sums squares of every mutiple-th sample from index mutiple, so index 0 is skipped, and
        // divides by length / mutiple: 512 samples with stride 2 use indices 2 to 510, 255 values
        // over 256. A mean square of 1,000,000 gives 60; silence gives log10 of 0, which truncates
        // to Integer.MIN_VALUE.
        int i = 0;
        // 将buffer中数字放到数组中
        while (i < raw.length - 1) {
            i = i + mutiple;
            if (i < raw.length) {
                v += raw[i] * raw[i];
            }

        }
        double douV = v / (double) (raw.length / mutiple);
        if (douV < 0) {
            douV = 1;
        }
        return (int) (10 * Math.log10(douV));
    }

    /**
     * 获取db值
     */
    private float getDB(byte[] raw, int mutiple) {
        // 存放结果的数组
        long v = 0;
        // Byte form of the same strided sum, scaled as 20 × log10.
        int i = 0;
        // 将buffer中数字放到数组中
        while (i < raw.length) {
            i = i + mutiple;
            if (i < raw.length) {
                v += raw[i] * raw[i];
            }

        }
        return (int) (20 * Math.log10(v / (double) (raw.length / mutiple)));
    }

    /**
     * Bytes per pixel column from the last showFileWave; zooming in stops once it falls below 50.
     */
    private int space = 0;
    /**
     * Sample stride for the level sums, set to 2 by showFileWave.
     */
    int mutiple = 2;
    /**
     * Raised by setRulesMultiple to stop a running decode and cleared by showFileWave before it
     * queues a job.
     */
    private Boolean isDecodeCancelled = false;
    /**
     * True while a decode job fills the point arrays; a cancelled job leaves it set until the next
     * job has filled them.
     */
    private volatile boolean isDecoding = false;

    /**
     * 设置刻度比例
     */
    public void setRulesMultiple(boolean isAdd, int minWidth) {
        // Zooms the file waveform by resizing the view to rulerSpace × 25 px. isDecodeCancelled
        // is set first, even outside file state, so a running decode stops.
        isDecodeCancelled = true;
        if (drawStates != DRAW_STATE_FILE) {
            return;
        }
        if (isAdd) {
            // Zoom in is refused while a column holds fewer than 50 bytes. Short files are capped:
            // fileTatolTime under 3000 at 100 px and under 10000 at 200 px, each enforced once the
            // spacing is already past 99 or 199. A 2000 file at spacing 95 steps to 100; the next
            // call snaps to 100 and reports the maximum.
            if (space < 50) {
                mHandler.sendEmptyMessage(WHAT_SCALE_MAX);
                return;
            }
            if (fileTatolTime < 3000 && rulerSpace > 99) {
                mHandler.sendEmptyMessage(WHAT_SCALE_MAX);
                rulerSpace = 100;
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(rulerSpace * 25, ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    layoutParams.width = rulerSpace * 25;
                }
                setLayoutParams(layoutParams);
                return;
            }
            if (fileTatolTime < 10000 && rulerSpace > 199) {
                mHandler.sendEmptyMessage(WHAT_SCALE_MAX);
                rulerSpace = 200;
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(rulerSpace * 25, ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    layoutParams.width = rulerSpace * 25;
                }
                setLayoutParams(layoutParams);
                return;
            }
            // Above 300 the spacing snaps back to 300 and the maximum is reported; exactly 300
            // only reports. Otherwise steps are +5 below 100, +10 from 100 to 200 and +20 above
            // 200: 100 becomes 110, a 2750 px view.
            if (rulerSpace > MAX_SCALE) {
                mHandler.sendEmptyMessage(WHAT_SCALE_MAX);
                rulerSpace = MAX_SCALE;
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(rulerSpace * 25, ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    layoutParams.width = rulerSpace * 25;
                }
                setLayoutParams(layoutParams);
            } else if (rulerSpace == MAX_SCALE) {
                isMaxOrMin = true;
                mHandler.sendEmptyMessage(WHAT_SCALE_MAX);
            } else {
                isMaxOrMin = false;
                if (rulerSpace > 200) {
                    MultipleAdd(20);
                } else if (rulerSpace < 100) {
                    MultipleAdd(5);
                } else {
                    MultipleAdd(10);
                }
            }
        } else { //减法
            // Zoom out uses -20 above 200, -10 from 100 to 200 and -5 below 100 down to the floor:
            // 100 becomes 90.
            isMaxOrMin = false;
            if (rulerSpace > 200) {
                MultipleDecrease(20);
            } else if (rulerSpace < 100) {
                // The zoom-out floor is minWidth / 25, and at the floor the view is reset to
                // minWidth. Example: 1000 px gives a floor of 40, so a spacing of 42 snaps
                // to 40 instead of 37.
                int rulerSpace_min = minWidth / 25;
                if ((rulerSpace - 5) < rulerSpace_min) {
                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.LayoutParams(minWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                    } else {
                        layoutParams.width = minWidth;
                        // The minimum is reported only when the view already had layout params.
                        mHandler.sendEmptyMessage(WHAT_SCALE_MIN);
                    }
                    setLayoutParams(layoutParams);
                    rulerSpace = rulerSpace_min;
                } else if (rulerSpace == rulerSpace_min) {
                    isMaxOrMin = true;
                    mHandler.sendEmptyMessage(WHAT_SCALE_MIN);
                } else {
                    MultipleDecrease(5);
                }
            } else {
                MultipleDecrease(10);
            }
        }
        if (isMaxOrMin) {
            return;
        }
        // Marks are placed with widthPixels, which the layout listener has not yet updated for the
        // width just requested, so they use the size from before this step.
        if (MarkSpacesPoints.size() > 0) {
            //修改标记的
            ArrayList<AudioMark> MarkSpacesPointstemp = new ArrayList<>();
            MarkSpacesPointstemp.addAll(MarkSpacesPoints);
            MarkSpacesPoints.clear();
            for (int h = 0; h < MarkSpacesPointstemp.size(); h++) {
                AudioMark mark = MarkSpacesPointstemp.get(h);
                long playpostion = mark.getTime();
                long totaltime = mark.getTotaltime();
                String name = mark.getName();
                float ponitx = 0f;
                if (totaltime == 0) {
                    ponitx = (float) (1.0 * playpostion / (fileTatolTime * 1.0) * widthPixels);
                } else {
                    ponitx = (float) (1.0 * playpostion / (totaltime * 1.0) * widthPixels);
                }
                AudioMark spacesPoint = new AudioMark(ponitx, textSize * 1.5f, ponitx, heightPixels, playpostion, totaltime, name);
                MarkSpacesPoints.add(spacesPoint);
            }
        }
        refreshTimeRuler();
    }

    /**
     * A second down within 200 ms of the first counts as a double tap.
     */
    private long firstClick = 0;//上次点击的时间
    private long secondClick = 0;//再上次点击的时间
    private final int DoubleclickTime = 200;//双击的预定时间，200毫秒

    private int count = 0;// 点击次数
    private boolean isSeekbarclick = false;

    /**
     * Always returns true, so the view keeps receiving the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Downs at 0 and 150 ms fire onDoubleClick, in file mode only, and reset the count;
            // downs at 0 and 300 ms make the second the new first.
            count++;//0+1 第一次点击
            if (1 == count) {
                firstClick = System.currentTimeMillis();//记录第一次点击时间
            } else if (2 == count) {
                secondClick = System.currentTimeMillis();//记录第二次点击时间
                if (secondClick - firstClick < DoubleclickTime) {//判断是否满足双击时间
                    if (mOnDrawWareClick != null && drawStates == DRAW_STATE_FILE) {
                        mOnDrawWareClick.onDoubleClick();//双击事件
                    }
                    //两次点击小于200ms 也就是双击
                    count = 0;
                    firstClick = 0;
                } else {
                    firstClick = secondClick;
                    //当结束第二次点击的时候第二次点击会变成第一次点击
                    count = 1;
                }
                secondClick = 0;
            }
            // Every mark within 50 px of the touch is reported, not only the nearest. Record mode
            // shifts the touch by half the width and both modes subtract mark_position, matching
            // drawMark; file mode reports the mark x and its fraction of the width, record mode
            // the touch x and -1.
            if (MarkSpacesPoints.size() > 0) {
                for (int i = 0; i < MarkSpacesPoints.size(); i++) {
                    AudioMark mSpacesPoint = MarkSpacesPoints.get(i);
                    float touchMarkX = drawStates == DRAW_STATE_FILE ? touchX : touchX - (widthPixels / 2);

                    if (touchMarkX - mark_position > mSpacesPoint.getStart_x() - 50 && touchMarkX - mark_position < mSpacesPoint.getStart_x() + 50) {
                        if (mOnDrawWareClick != null) {
                            if (drawStates == DRAW_STATE_FILE) {
                                mOnDrawWareClick.onPositionClick(i, mSpacesPoint.getStart_x(), mSpacesPoint.getStart_x() / widthPixels, mSpacesPoint);
                            } else {
                                mOnDrawWareClick.onPositionClick(i, touchX, -1, mSpacesPoint);
                            }
                        }
                    }
                }
            }
            // A down within 50 px of the handle starts a drag, and the parent is told not to
            // intercept so the moves keep coming here.
            if (touchX > seek_x - 50 && touchX < seek_x + 50) {
                isSeekbarclick = true;
                getParent().requestDisallowInterceptTouchEvent(true);// 不允许父控件拦截事件
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // 进度滑动
            if (isSeekbarclick && isEnableSeek) {
                // The handle follows the finger directly; positionf keeps the last playback value.
                seek_x = touchX;
                refreshSeekbar(false);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // 进度滑动结束
            if (isSeekbarclick && isEnableSeek) {
                // On release the seek target is the touch x as a fraction of the width; nothing is
                // reported while the handle sits at exactly x 0.
                if (mOnDrawWareClick != null && seek_x != 0) {
                    //seek的坐标用于跳转user seek 定位位置
                    mOnDrawWareClick.onSeekPositon(touchX / widthPixels, touchX);
                }
            }
            // The drag ends and the parent may intercept again whether or not seeking was enabled.
            isSeekbarclick = false;
            getParent().requestDisallowInterceptTouchEvent(false);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A cancelled drag seeks nowhere, but lets go of the seekbar.
            isSeekbarclick = false;
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return true;
    }

    /**
     * 添加
     */
    private void MultipleAdd(int add) {
        // Grows the view to (rulerSpace + add) × 25 px, creating params if there are none, then
        // stores the new spacing: 110 + 10 gives 3000 px.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams((rulerSpace + add) * 25, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            lp.width = (rulerSpace + add) * 25;
        }
        setLayoutParams(lp);
        rulerSpace = rulerSpace + add;
    }

    /**
     * 减法
     */
    private void MultipleDecrease(int decrease) {
        // Same for shrinking: 90 - 5 gives 2125 px.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams((rulerSpace - decrease) * 25, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            lp.width = (rulerSpace - decrease) * 25;
        }
        setLayoutParams(lp);
        rulerSpace = rulerSpace - decrease;
    }

    /**
     * Receives the zoom-limit callbacks posted through mHandler.
     */
    private OnBarMoveListener onBarMoveListener;

    /**
     * 设置BarMove的监听
     *
     * @param onBarMoveListener
     */
    public void setOnBarMoveListener(OnBarMoveListener onBarMoveListener) {
        this.onBarMoveListener = onBarMoveListener;
    }

    /**
     * Drops all three waveform arrays; the decode job calls it first so no column from an earlier
     * decode survives.
     */
    private synchronized void resetfilePoints() {
        filePoints = null;
        filePoints_left = null;
        filePoints_right = null;
    }

    /**
     * 位置重置
     */
    public void resetTimeRuler(int totalwidth) {
        // Returns to idle: -1 leaves the width, any other value sets it. Scroll, marks, handle,
        // ruler settings, cached bitmap and waveform arrays are reset, but not the stored bars or
        // recordCount. No redraw happens here; the layout listener redraws in idle after the next
        // layout pass.
        if (totalwidth != -1) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(totalwidth, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                lp.width = totalwidth;
            }
            setLayoutParams(lp);
        }
        drawStates = DRAW_STATE_IDLE;
        moveSpace = 0;
        mark_position = 0;
        resetfilePoints();
        if (MarkSpacesPoints != null) {
            MarkSpacesPoints.clear();
        }
        seek_x = -50.0f;
        rulerSpace = 10;
        rulerTime = 100 * 4;
        RecordSum = 0;
        bitmap = null;
    }

    /**
     * Receives mark taps, double taps and seek releases from onTouchEvent.
     */
    private OnDrawWareClick mOnDrawWareClick;

    public void setOnDrawWareClick(OnDrawWareClick mOnDrawWareClick) {
        this.mOnDrawWareClick = mOnDrawWareClick;
    }

    /**
     * position indexes MarkSpacesPoints as reported by onPositionClick. After removal the list
     * goes to mRecordSetting, the view redraws, and outside record mode the list is also saved to
     * the current file record.
     */
    public void removeMarkPiont(int position) {
        AudioMark spacesPoint = MarkSpacesPoints.get(position);
        MarkSpacesPoints.remove(spacesPoint);
        mRecordSetting.setRecordMarks(MarkSpacesPoints);
        // In record mode refreshSeekbar(true) repaints bars and hides the handle; in file mode the
        // flag has no effect.
        refreshSeekbar(true);
        if (drawStates != DRAW_STATE_RECORD) {
            FileBean fileBean = mPlayerSetting.getCurentFilebean();
            if (fileBean == null) {
                return;
            }
            fileBean.setMarks(new Gson().toJson(MarkSpacesPoints));
            mPlayerSetting.saveCurentFilebean(fileBean);
            RecordDBUtils.updatFileMarks(getContext(), fileBean, MarkSpacesPoints);
        }
    }

    /**
     * A name already held by any mark, this one included, is refused with a toast and nothing
     * changes; name must not be null. An accepted name is stored, redrawn and saved as in
     * removeMarkPiont.
     */
    public void reNameMarkPiont(Context ctx, int position, String name) {
        AudioMark spacesPoint = MarkSpacesPoints.get(position);
        for (AudioMark existing : MarkSpacesPoints) {
            if (name.equals(existing.getName())) {
                Toast toast = Toast.makeText(ctx, ctx.getString(R.string.tip_mark_exit), Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
        }
        spacesPoint.setName(name);
        MarkSpacesPoints.set(position, spacesPoint);
        mRecordSetting.setRecordMarks(MarkSpacesPoints);
        refreshSeekbar(true);
        if (drawStates != DRAW_STATE_RECORD) {
            FileBean fileBean = mPlayerSetting.getCurentFilebean();
            if (fileBean == null) {
                return;
            }
            fileBean.setMarks(new Gson().toJson(MarkSpacesPoints));
            mPlayerSetting.saveCurentFilebean(fileBean);
            RecordDBUtils.updatFileMarks(getContext(), fileBean, MarkSpacesPoints);
        }
    }
}
