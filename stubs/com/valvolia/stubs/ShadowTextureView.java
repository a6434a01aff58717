package com.valvolia.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the phone's GPU surface behind a TextureView (Robolectric has none, so lockCanvas
 * gave null and the app's ruler and level bar never drew or advanced). The surface becomes available
 * at the view's first draw, as on a phone (the listener's onSurfaceTextureAvailable is called);
 * lockCanvas then gives a canvas over a bitmap of the view's size (null while it is locked),
 * unlockCanvasAndPost shows it, draw() paints it into the window and getBitmap copies it.
 */
@Implements(TextureView.class)
public class ShadowTextureView extends org.robolectric.shadows.ShadowTextureView {
    @RealObject
    private TextureView mReal;

    private SurfaceTexture mSurface;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private boolean mLocked;

    @Implementation
    protected boolean isAvailable() {
        return mSurface != null;
    }

    @Implementation
    protected void draw(Canvas canvas) {
        if (mSurface == null && mReal.getWidth() > 0 && mReal.getHeight() > 0) {
            mSurface = new SurfaceTexture(false);
            TextureView.SurfaceTextureListener l = mReal.getSurfaceTextureListener();
            if (l != null) l.onSurfaceTextureAvailable(mSurface, mReal.getWidth(), mReal.getHeight());
        }
        synchronized (this) {
            if (mBitmap != null && !mLocked) canvas.drawBitmap(mBitmap, 0, 0, null);
        }
    }

    @Implementation
    protected Canvas lockCanvas(Rect dirty) {
        int w = mReal.getWidth();
        int h = mReal.getHeight();
        synchronized (this) {
            if (mSurface == null || mLocked || w <= 0 || h <= 0) return null;
            if (mBitmap == null || mBitmap.getWidth() != w || mBitmap.getHeight() != h) {
                mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                mCanvas = new Canvas(mBitmap);
            }
            mLocked = true;
            return mCanvas;
        }
    }

    @Implementation
    protected void unlockCanvasAndPost(Canvas canvas) {
        synchronized (this) {
            if (canvas == null || canvas != mCanvas || !mLocked) return;
            mLocked = false;
        }
        mReal.postInvalidate();
    }

    @Implementation
    protected Bitmap getBitmap(Bitmap bitmap) {
        synchronized (this) {
            if (bitmap != null && mSurface != null && mBitmap != null && !mLocked) {
                new Canvas(bitmap).drawBitmap(mBitmap, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
            }
        }
        return bitmap;
    }
}
