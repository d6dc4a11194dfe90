// Stand-in for the barcode-reader sample's CameraSource, whose source is not in the project: there
// is no camera here, so it delivers no frames to its detector. start/stop/release work without one;
// facing, frame rate, focus and flash have nothing to act on and are only accepted.
package com.google.android.gms.samples.vision.barcodereader.ui.camera;

import android.content.Context;

import com.google.android.gms.vision.Detector;

public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;

    private final Detector<?> mDetector;
    private int mPreviewWidth;
    private int mPreviewHeight;

    private CameraSource(Detector<?> detector) {
        mDetector = detector;
    }

    public void start() {
    }

    public void stop() {
    }

    /** Stops the source and releases its detector. */
    public void release() {
        stop();
        mDetector.release();
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    public static class Builder {
        private final CameraSource mCameraSource;

        public Builder(Context context, Detector<?> detector) {
            mCameraSource = new CameraSource(detector);
        }

        public Builder setFacing(int facing) {
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            // Stored as given, with no range check; the sample's builder rejects sizes of zero or
            // less.
            mCameraSource.mPreviewWidth = width;
            mCameraSource.mPreviewHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            return this;
        }

        public Builder setFocusMode(String mode) {
            return this;
        }

        public Builder setFlashMode(String mode) {
            return this;
        }

        public CameraSource build() {
            return mCameraSource;
        }
    }
}
