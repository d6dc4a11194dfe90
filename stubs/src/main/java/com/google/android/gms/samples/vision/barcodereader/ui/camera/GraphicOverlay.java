// Stand-in for the barcode-reader sample's GraphicOverlay, whose source is not in the project: a
// view drawn over the camera preview that draws a set of graphics in preview coordinates scaled to
// the view, and reports taps (raw screen position) to its onTap listener.
package com.google.android.gms.samples.vision.barcodereader.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
    private final Object mLock = new Object();
    private final List<T> mGraphics = new ArrayList<>();
    private int mPreviewWidth;
    private int mPreviewHeight;
    private onTap mOnTap;

    public interface onTap {
        void onTap(float rawX, float rawY);
    }

    /** Something drawn on the overlay, placed in the camera preview's coordinates. */
    public abstract static class Graphic {
        private final GraphicOverlay<?> mOverlay;

        public Graphic(GraphicOverlay<?> overlay) {
            mOverlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /** Preview x to view x. */
        public float translateX(float x) {
            return x * mOverlay.getWidthScaleFactor();
        }

        /** Preview y to view y. */
        public float translateY(float y) {
            return y * mOverlay.getHeightScaleFactor();
        }

        public void postInvalidate() {
            mOverlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTap(onTap listener) {
        mOnTap = listener;
    }

    /** Size of the camera picture the graphics' coordinates refer to. */
    public void setCameraInfo(int previewWidth, int previewHeight) {
        synchronized (mLock) {
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
        }
        postInvalidate();
    }

    public float getWidthScaleFactor() {
        return mPreviewWidth == 0 ? 1.0f : (float) getWidth() / mPreviewWidth;
    }

    public float getHeightScaleFactor() {
        return mPreviewHeight == 0 ? 1.0f : (float) getHeight() / mPreviewHeight;
    }

    public void add(T graphic) {
        synchronized (mLock) {
            if (!mGraphics.contains(graphic)) mGraphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(T graphic) {
        synchronized (mLock) {
            mGraphics.remove(graphic);
        }
        postInvalidate();
    }

    public void clear() {
        synchronized (mLock) {
            mGraphics.clear();
        }
        postInvalidate();
    }

    /** A copy, so callers can walk it while trackers add and remove graphics. */
    public List<T> getGraphics() {
        synchronized (mLock) {
            return new ArrayList<>(mGraphics);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (T graphic : getGraphics()) {
            graphic.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOnTap == null) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            mOnTap.onTap(event.getRawX(), event.getRawY());
        }
        return true;
    }
}
