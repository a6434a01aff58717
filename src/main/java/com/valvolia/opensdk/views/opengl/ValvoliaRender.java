/*
 * Draws decoded video as one full-screen quad on a GLSurfaceView, picking one of two pipelines on
 * every frame from renderType. onSurfaceCreated must run first: it builds both shader programs and
 * their textures, and for the codec pipeline it makes a new SurfaceTexture and Surface and hands
 * the Surface out through OnSurfaceCreateListener. In the YUV pipeline a decoder thread swaps in
 * three planes under this object's monitor, and each onDrawFrame uploads them again. In the codec
 * pipeline onFrameAvailable only asks for a redraw, and the next onDrawFrame latches the newest
 * frame.
 */
package com.valvolia.opensdk.views.opengl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.Surface;

import com.valvolia.libraryjiayzsdk.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 视频渲染器。
 * Type 1: YUV420P frames from setYUVRenderData, uploaded as three luminance textures and turned to RGB in
 * the fragment shader. Type 2: MediaCodec decodes onto a Surface made from a SurfaceTexture on an external
 * (OES) texture; each new frame asks for a redraw through OnRenderListener.
 * All GL calls run on the GLSurfaceView's render thread.
 */
public class ValvoliaRender implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    /**
     * Values for setRenderType; for any other value onDrawFrame shows only the black clear.
     */
    private static final int RENDER_YUV = 1;
    private static final int RENDER_MEDIACODEC = 2;

    /** 全屏矩形的顶点（三角形带：左下、右下、左上、右上） */
    private static final float[] VERTEX_DATA = {
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f
    };
    /** YUV 纹理坐标：图像第一行在纹理 t=0，要显示在屏幕上方 */
    private static final float[] TEXTURE_DATA_YUV = {
            0f, 1f,
            1f, 1f,
            0f, 0f,
            1f, 0f
    };
    /** OES 纹理坐标：GL 标准坐标，方向由 SurfaceTexture 的变换矩阵修正 */
    private static final float[] TEXTURE_DATA_OES = {
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f
    };

    /**
     * Used only to read the shader sources from raw resources when the surface is created.
     */
    private Context context;
    /**
     * Built once in the constructor and rewound before every draw, because glVertexAttribPointer
     * reads from the buffer's current position.
     */
    private FloatBuffer vertexBuffer;
    private FloatBuffer textureBufferYuv;
    private FloatBuffer textureBufferOes;
    /**
     * Volatile because setRenderType may be called off the render thread, while onDrawFrame reads
     * it once per frame.
     */
    private volatile int renderType = RENDER_YUV;

    //yuv
    private int program_yuv;
    /**
     * Looked up after linking in initRenderYUV; they belong to the GL context that made the
     * program and are fetched again on each surface creation.
     */
    private int avPosition_yuv;
    private int afPosition_yuv;
    private int uMatrix_yuv;
    private int sampler_y;
    private int sampler_u;
    private int sampler_v;
    /**
     * Texture names for the Y, U and V planes, bound to texture units 0, 1 and 2 in that order by
     * renderYUV.
     */
    private int[] textureId_yuv;
    private final float[] identityMatrix = new float[16];

    /**
     * Guarded by this object's monitor: written by setYUVRenderData on the decoder thread and read
     * by renderYUV on the render thread.
     */
    private int width_yuv;
    private int height_yuv;
    /**
     * ByteBuffer.wrap does not copy, so writes the caller makes to its arrays after the call show
     * in the next upload.
     */
    private ByteBuffer y;
    private ByteBuffer u;
    private ByteBuffer v;

    //mediacodec
    private int program_mediacodec;
    private int avPosition_mediacodec;
    private int afPosition_mediacodec;
    private int uMatrix_mediacodec;
    private int sampler_mediacodec;
    private int textureId_mediacodec;
    /**
     * Replaced on each surface creation; updateTexImage on it needs the GL context, so it is only
     * called on the render thread.
     */
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private final float[] stMatrix = new float[16];

    /**
     * Read while the surface is being created, so it must be set before then for the Surface to be
     * delivered.
     */
    private OnSurfaceCreateListener onSurfaceCreateListener;
    private OnRenderListener onRenderListener;

    public ValvoliaRender(Context context) {
        this.context = context;
        vertexBuffer = toFloatBuffer(VERTEX_DATA);
        textureBufferYuv = toFloatBuffer(TEXTURE_DATA_YUV);
        textureBufferOes = toFloatBuffer(TEXTURE_DATA_OES);
        Matrix.setIdentityM(identityMatrix, 0);
        Matrix.setIdentityM(stMatrix, 0);
    }

    public void setRenderType(int renderType) {
        this.renderType = renderType;
    }

    public void setOnSurfaceCreateListener(OnSurfaceCreateListener onSurfaceCreateListener) {
        this.onSurfaceCreateListener = onSurfaceCreateListener;
    }

    public void setOnRenderListener(OnRenderListener onRenderListener) {
        this.onRenderListener = onRenderListener;
    }

    /**
     * 设置一帧 YUV420P 数据：y 为 w*h，u、v 各为 (w/2)*(h/2)。由解码线程调用。
     */
    public void setYUVRenderData(int width, int height, byte[] y, byte[] u, byte[] v) {
        // renderYUV takes the same monitor, so a draw sees the size and all three planes of one
        // frame; for example, width 4 and height 2 need 8 Y bytes and 2 bytes each of U and V.
        synchronized (this) {
            this.width_yuv = width;
            this.height_yuv = height;
            this.y = ByteBuffer.wrap(y);
            this.u = ByteBuffer.wrap(u);
            this.v = ByteBuffer.wrap(v);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new GL context loses every earlier program and texture, so both pipelines are rebuilt
        // each time, whichever type is active.
        initRenderYUV();
        initRenderMediacodec();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The quad fills the whole viewport, so frames are stretched to the surface without
        // keeping their aspect ratio.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Clearing to opaque black first means a frame that renderYUV skips still shows black.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (renderType == RENDER_YUV) {
            renderYUV();
        } else if (renderType == RENDER_MEDIACODEC) {
            renderMediacodec();
        }
    }

    /**
     * SurfaceTexture 有新帧（任意线程），请求重绘
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Only forwards the request; latching the frame with updateTexImage has to wait for
        // renderMediacodec on the render thread.
        if (onRenderListener != null) {
            onRenderListener.onRender();
        }
    }

    private void initRenderYUV() {
        // Both programs share this vertex shader and differ only in the fragment shader; the names
        // looked up below must match those sources.
        String vertexSource = ValvoliaShaderUtil.readRawTxt(context, R.raw.vertex_shader);
        String fragmentSource = ValvoliaShaderUtil.readRawTxt(context, R.raw.fragment_yuv);
        program_yuv = ValvoliaShaderUtil.createProgram(vertexSource, fragmentSource);
        avPosition_yuv = GLES20.glGetAttribLocation(program_yuv, "av_Position");
        afPosition_yuv = GLES20.glGetAttribLocation(program_yuv, "af_Position");
        uMatrix_yuv = GLES20.glGetUniformLocation(program_yuv, "u_Matrix");
        sampler_y = GLES20.glGetUniformLocation(program_yuv, "sampler_y");
        sampler_u = GLES20.glGetUniformLocation(program_yuv, "sampler_u");
        sampler_v = GLES20.glGetUniformLocation(program_yuv, "sampler_v");

        // Only the parameters are set here; each texture gets its storage and size when
        // uploadPlane runs.
        textureId_yuv = new int[3];
        GLES20.glGenTextures(3, textureId_yuv, 0);
        for (int i = 0; i < 3; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId_yuv[i]);
            setTextureParams(GLES20.GL_TEXTURE_2D);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    private void initRenderMediacodec() {
        String vertexSource = ValvoliaShaderUtil.readRawTxt(context, R.raw.vertex_shader);
        String fragmentSource = ValvoliaShaderUtil.readRawTxt(context, R.raw.fragment_mediacodec);
        program_mediacodec = ValvoliaShaderUtil.createProgram(vertexSource, fragmentSource);
        avPosition_mediacodec = GLES20.glGetAttribLocation(program_mediacodec, "av_Position");
        afPosition_mediacodec = GLES20.glGetAttribLocation(program_mediacodec, "af_Position");
        uMatrix_mediacodec = GLES20.glGetUniformLocation(program_mediacodec, "u_Matrix");
        sampler_mediacodec = GLES20.glGetUniformLocation(program_mediacodec, "sTexture");

        int[] textureIds = new int[1];
        GLES20.glGenTextures(1, textureIds, 0);
        textureId_mediacodec = textureIds[0];
        // Codec frames are sampled through the external OES target rather than GL_TEXTURE_2D, so
        // the texture is bound and configured on that target.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId_mediacodec);
        setTextureParams(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);

        // MediaCodec 解码到这个 Surface，帧到达时回调 onFrameAvailable
        surfaceTexture = new SurfaceTexture(textureId_mediacodec);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
        // Runs on the render thread inside onSurfaceCreated, once per surface creation, each time
        // with a new Surface.
        if (onSurfaceCreateListener != null) {
            onSurfaceCreateListener.onSurfaceCreate(surface);
        }
    }

    private void renderYUV() {
        synchronized (this) {
            // Before the first frame, or with a size that is not positive, nothing is drawn and
            // the black clear stays.
            if (width_yuv <= 0 || height_yuv <= 0 || y == null || u == null || v == null) {
                return;
            }
            GLES20.glUseProgram(program_yuv);
            // Uniforms go to the program in use, so glUseProgram has to come first.
            GLES20.glUniformMatrix4fv(uMatrix_yuv, 1, false, identityMatrix, 0);
            setVertexAttribs(avPosition_yuv, afPosition_yuv, textureBufferYuv);

            // u、v 宽度为 w/2，行不一定按 4 字节对齐
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            uploadPlane(0, textureId_yuv[0], sampler_y, width_yuv, height_yuv, y);
            // Chroma planes are half size in both directions: a 640 by 480 frame uploads Y as
            // 640x480 and U and V as 320x240 each.
            uploadPlane(1, textureId_yuv[1], sampler_u, width_yuv / 2, height_yuv / 2, u);
            uploadPlane(2, textureId_yuv[2], sampler_v, width_yuv / 2, height_yuv / 2, v);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(avPosition_yuv);
            GLES20.glDisableVertexAttribArray(afPosition_yuv);
        }
    }

    private void renderMediacodec() {
        // 取最新一帧到 OES 纹理，并取它的纹理变换矩阵
        surfaceTexture.updateTexImage();
        // Must follow updateTexImage, since the matrix belongs to the frame just latched.
        surfaceTexture.getTransformMatrix(stMatrix);

        GLES20.glUseProgram(program_mediacodec);
        GLES20.glUniformMatrix4fv(uMatrix_mediacodec, 1, false, stMatrix, 0);
        setVertexAttribs(avPosition_mediacodec, afPosition_mediacodec, textureBufferOes);

        // The sTexture sampler is pointed at unit 0, where the OES texture is bound.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId_mediacodec);
        GLES20.glUniform1i(sampler_mediacodec, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(avPosition_mediacodec);
        GLES20.glDisableVertexAttribArray(afPosition_mediacodec);
    }

    private void setVertexAttribs(int avPosition, int afPosition, FloatBuffer textureBuffer) {
        vertexBuffer.position(0);
        GLES20.glEnableVertexAttribArray(avPosition);
        // A stride of 8 bytes is two 4-byte floats per vertex, matching the x,y pairs in the
        // arrays.
        GLES20.glVertexAttribPointer(avPosition, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        textureBuffer.position(0);
        GLES20.glEnableVertexAttribArray(afPosition);
        GLES20.glVertexAttribPointer(afPosition, 2, GLES20.GL_FLOAT, false, 8, textureBuffer);
    }

    /**
     * 把一个平面上传到第 unit 个纹理单元（单通道 LUMINANCE），并让采样器指向它
     */
    private void uploadPlane(int unit, int textureId, int sampler, int w, int h, ByteBuffer data) {
        // Rewinds so the upload starts at the plane's first byte; the plane must hold at least w*h
        // bytes.
        data.position(0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Storage is specified again every frame, so a change of frame size needs no extra step.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
        GLES20.glUniform1i(sampler, unit);
    }

    private static void setTextureParams(int target) {
        // 非2的幂纹理在 GLES2 中只能用 CLAMP_TO_EDGE
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    }

    private static FloatBuffer toFloatBuffer(float[] data) {
        // Direct, native-order memory at 4 bytes per float, so each 8-float array takes 32 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(data);
        // put leaves the position at the end, so it is reset to 0 before GL reads the buffer.
        buffer.position(0);
        return buffer;
    }

    public interface OnSurfaceCreateListener {
        void onSurfaceCreate(Surface surface);
    }

    public interface OnRenderListener {
        void onRender();
    }
}
