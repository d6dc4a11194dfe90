/*
 * Serializable member account details: barcode, zipcode, email, login credentials, name, first
 * five digits, customer ID and token.
 */
package com.garrorex.api;

import java.io.Serializable;

public class MemberAccount implements Serializable {
    public String BarcodeID;
    public String Zipcode;
    public String Email;
    public String Username;
    public String Password;
    public String FirstName;
    public String LastName;
    public String FirstFiveDigit;
    public int CustomerID;
    public String Token;

    /**
     * Every string starts empty rather than null, and CustomerID starts at zero.
     */
    public MemberAccount() {
        BarcodeID = "";
        Zipcode = "";
        Email = "";
        Username = "";
        Password = "";
        FirstName = "";
        LastName = "";
        FirstFiveDigit = "";
        CustomerID = 0;
        Token = "";
    }
}
