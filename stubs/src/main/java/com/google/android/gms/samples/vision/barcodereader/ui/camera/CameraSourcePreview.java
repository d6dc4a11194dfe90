// Stand-in for the barcode-reader sample's CameraSourcePreview, whose source is not in the project:
// a frame for the camera picture (none comes, see CameraSource) that holds the GraphicOverlay and
// starts, stops and releases the CameraSource.
package com.google.android.gms.samples.vision.barcodereader.ui.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;

public class CameraSourcePreview extends FrameLayout {
    private CameraSource mCameraSource;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(CameraSource cameraSource, GraphicOverlay<?> overlay) throws IOException {
        mCameraSource = cameraSource;
        int max = Math.max(cameraSource.getPreviewWidth(), cameraSource.getPreviewHeight());
        int min = Math.min(cameraSource.getPreviewWidth(), cameraSource.getPreviewHeight());
        // The camera's picture is landscape; upright it is turned a quarter, so its sides swap.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            overlay.setCameraInfo(min, max);
        } else {
            overlay.setCameraInfo(max, min);
        }
        overlay.clear();
        cameraSource.start();
    }

    public void stop() {
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    public void release() {
        if (mCameraSource != null) {
            mCameraSource.release();
            mCameraSource = null;
        }
    }
}
