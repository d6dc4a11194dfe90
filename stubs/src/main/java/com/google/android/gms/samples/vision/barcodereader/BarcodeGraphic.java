// Stand-in for the barcode-reader sample's BarcodeGraphic, whose source is not in the project: draws
// a box around one tracked barcode on the GraphicOverlay.
package com.google.android.gms.samples.vision.barcodereader;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.android.gms.samples.vision.barcodereader.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.barcode.Barcode;

public class BarcodeGraphic extends GraphicOverlay.Graphic {
    private final Paint mRectPaint = new Paint();
    private volatile Barcode mBarcode;

    BarcodeGraphic(GraphicOverlay<?> overlay) {
        super(overlay);
        mRectPaint.setColor(Color.GREEN);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(4.0f);
    }

    public Barcode getBarcode() {
        return mBarcode;
    }

    /** Takes the barcode's latest position and redraws. */
    void updateItem(Barcode barcode) {
        mBarcode = barcode;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        Barcode barcode = mBarcode;
        if (barcode == null) return;
        // Draws only the box; the sample's graphic also writes the barcode's value.
        Rect box = barcode.getBoundingBox();
        canvas.drawRect(translateX(box.left), translateY(box.top),
                translateX(box.right), translateY(box.bottom), mRectPaint);
    }
}
