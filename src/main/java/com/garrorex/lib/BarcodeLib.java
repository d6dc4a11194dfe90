/*
 * Renders text as a barcode image: ZXing encodes the text into a bit matrix of the requested size,
 * which is copied pixel by pixel into an ARGB bitmap, black for set bits and white otherwise.
 */
package com.garrorex.lib;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

public class BarcodeLib {

    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    // GenerateQR
    public Bitmap GenerateQR(String toCode, int width , int height)
    {
        return Generate(BarcodeFormat.QR_CODE,toCode,width,height) ;
    }

    public Bitmap Generate(BarcodeFormat qrcode, String toCode, int width, int height) {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            BitMatrix bitMatrix = multiFormatWriter.encode(toCode, qrcode, width, height);
            // Row-major layout that matches setPixels with stride width; for width 200, pixel (5,
            // 2) lands at index 405.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ? BLACK : WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            // A failed encode still returns a bitmap of the requested size, only with no barcode
            // drawn in it.
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
    }
}
