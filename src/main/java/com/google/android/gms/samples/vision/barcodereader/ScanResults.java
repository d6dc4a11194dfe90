/*
 * Outcome of a scan: a success flag, a status, an error message and the detected barcode.
 */
package com.google.android.gms.samples.vision.barcodereader;

import com.google.android.gms.vision.barcode.Barcode;

public class ScanResults {
    public enum ScanStatus {OK, PermissionsError, CannotInstall, NotInstalled};

    public boolean Success = false;
    /**
     * It has no default, so StatusCode is null until a producer sets it.
     */
    public ScanStatus StatusCode;
    public String ErrorMsg = "";
    public Barcode BarcodeData = null;
}
