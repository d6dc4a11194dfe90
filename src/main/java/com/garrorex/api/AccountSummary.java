/*
 * Serializable account summary holding a barcode ID, a zipcode and the PIF, email and login flags.
 */
package com.garrorex.api;

import java.io.Serializable;

public class AccountSummary implements Serializable {
    public String BarcodeID;
    public String Zipcode;
    public boolean IsPIF;
    public boolean HasEmail;
    public boolean HasLogin;

    /**
     * Strings start empty rather than null, and every flag starts false.
     */
    public AccountSummary(){
        BarcodeID = "";
        Zipcode = "";
        IsPIF = false;
        HasEmail = false;
        HasLogin = false;
    }
}
