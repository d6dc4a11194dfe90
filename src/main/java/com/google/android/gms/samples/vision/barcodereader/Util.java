/*
 * Checks whether the barcode detector can run on this device and returns the answer as a
 * ScanResults.
 */
package com.google.android.gms.samples.vision.barcodereader;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.vision.barcode.BarcodeDetector;

public class Util {

    public ScanResults IsOperational (Context context)
    {
        ScanResults results = new ScanResults();

        //Create a Barcode Detector
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).build();

        // A detector that is not operational is marked CannotInstall only when device storage is
        // low; otherwise Success stays false, the status stays null and the message stays empty.
        if (!barcodeDetector.isOperational()) {
            // Check for low storage.
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering a null receiver returns the current sticky low-storage broadcast, or
            // null when storage is not low.
            boolean hasLowStorage = context.registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                results.Success = false;
                results.StatusCode = ScanResults.ScanStatus.CannotInstall;
                results.ErrorMsg = "Scanner not installed.";
            }
        }
        else
            results.Success = true;
        return results;
    }
}
