/*
 * Shows YUV frames through a ValvoliaRender on an OpenGL ES 2.0 surface that redraws only when
 * asked. Callers push planes through setYUVData, which hands them to the renderer and requests a
 * frame.
 */
package com.valvolia.opensdk.views.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class ValvoliaGLSurfaceView extends GLSurfaceView {

    private ValvoliaRender wlRender;


    public ValvoliaGLSurfaceView(Context context) {
        this(context, null);
    }

    public ValvoliaGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 版本 指定opengl 版本
        setEGLContextClientVersion(2);

        // 设置渲染器
        wlRender = new ValvoliaRender(context);
        // The client version must be set before setRenderer, and setRenderMode only works after
        // it, so these calls keep this order.
        setRenderer(wlRender);

        // 设置按需渲染模式
        setRenderMode(RENDERMODE_WHEN_DIRTY);

        wlRender.setOnRenderListener(new ValvoliaRender.OnRenderListener() {
            @Override
            public void onRender() {
                requestRender();
            }
        });
    }

    public void setYUVData(int w, int h, byte[] y, byte[] u, byte[] v) {
        if (wlRender != null) {
            wlRender.setYUVRenderData(w, h, y, u, v);
            requestRender();
        }
    }


    public ValvoliaRender getWlRender() {
        return wlRender;
    }

}
