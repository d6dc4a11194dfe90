/*
 * Plain holder pairing a barcode string, empty by default, with its creation date.
 */
package com.garrorex.app;

import java.util.Date;

public class FreepassValues {
    public String Barcode = "";
    public Date CreateDate;
}
