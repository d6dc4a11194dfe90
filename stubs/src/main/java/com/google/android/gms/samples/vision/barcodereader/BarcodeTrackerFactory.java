// Stand-in for the barcode-reader sample's BarcodeTrackerFactory, whose source is not in the
// project: makes a BarcodeGraphicTracker with its own BarcodeGraphic for each new barcode. Built
// with a listener and prefixes, its trackers report found barcodes without a tap.
package com.google.android.gms.samples.vision.barcodereader;

import com.google.android.gms.samples.vision.barcodereader.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    private final GraphicOverlay<BarcodeGraphic> mGraphicOverlay;
    private final BarcodeGraphicTracker.onFound mOnFound;
    private final String[] mAllowablePrefix;

    BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> graphicOverlay) {
        this(graphicOverlay, null, null);
    }

    BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> graphicOverlay,
                          BarcodeGraphicTracker.onFound listener, String[] allowablePrefix) {
        mGraphicOverlay = graphicOverlay;
        mOnFound = listener;
        mAllowablePrefix = allowablePrefix;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return new BarcodeGraphicTracker(mGraphicOverlay, new BarcodeGraphic(mGraphicOverlay), mOnFound, mAllowablePrefix);
    }
}
