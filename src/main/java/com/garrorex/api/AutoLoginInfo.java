/*
 * Serializable result of an automatic login: a validity flag, a message, customer and brand IDs,
 * and the member's contact and card details.
 */
package com.garrorex.api;

import java.io.Serializable;

public class AutoLoginInfo implements Serializable {
    public boolean IsValid;
    public String Message;
    public int CustomerID;
    public int CustBrandID;
    public String BarcodeID;
    public String LastName;
    public String Email;
    public String Zipcode;
    public boolean IsPIF;
    public boolean HasEmail;
    public boolean HasLogin;
    public String FirstName;
    public String FirstFiveDigit;
    public String Last4Digit;

    /**
     * Only some fields get defaults here; Message, Email, Zipcode and FirstName stay null, IsValid
     * stays false and both IDs stay zero.
     */
    public AutoLoginInfo(){
        BarcodeID = "";
        LastName = "";
        HasEmail = false;
        HasLogin = false;
        IsPIF = false;
        FirstFiveDigit = "";
        Last4Digit = "";
    }
}
