// Stand-in for the barcode-reader sample's BarcodeGraphicTracker, whose source is not in the
// project: follows one barcode, keeps its BarcodeGraphic on the overlay while it is seen, and when
// it is first seen reports it to the onFound listener if its value starts with one of the allowed
// prefixes (any value when there is no prefix list).
package com.google.android.gms.samples.vision.barcodereader;

import com.google.android.gms.samples.vision.barcodereader.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

public class BarcodeGraphicTracker extends Tracker<Barcode> {
    private final GraphicOverlay<BarcodeGraphic> mOverlay;
    private final BarcodeGraphic mGraphic;
    private final onFound mOnFound;
    private final String[] mAllowablePrefix;

    public interface onFound {
        void onFound(Barcode barcode);
    }

    BarcodeGraphicTracker(GraphicOverlay<BarcodeGraphic> overlay, BarcodeGraphic graphic,
                          onFound listener, String[] allowablePrefix) {
        mOverlay = overlay;
        mGraphic = graphic;
        mOnFound = listener;
        mAllowablePrefix = allowablePrefix;
    }

    @Override
    public void onNewItem(int id, Barcode item) {
        // The id is dropped here; the sample's tracker hands it to its graphic.
        if (mOnFound != null && isAllowed(item)) {
            mOnFound.onFound(item);
        }
    }

    @Override
    public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
        mOverlay.add(mGraphic);
        mGraphic.updateItem(item);
    }

    @Override
    public void onMissing(Detector.Detections<Barcode> detections) {
        mOverlay.remove(mGraphic);
    }

    @Override
    public void onDone() {
        mOverlay.remove(mGraphic);
    }

    private boolean isAllowed(Barcode barcode) {
        if (mAllowablePrefix == null) return true;
        for (String prefix : mAllowablePrefix) {
            if (barcode.displayValue != null && barcode.displayValue.startsWith(prefix)) return true;
        }
        return false;
    }
}
