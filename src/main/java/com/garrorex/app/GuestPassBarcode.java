/*
 * Serializable guest pass record: barcode text, creation date, and the guest's first and last
 * name.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.util.Date;

public class GuestPassBarcode implements Serializable {
    public String Barcode = "";
    public Date CreatedDate;
    public String FirstName;
    public String LastName;
}
