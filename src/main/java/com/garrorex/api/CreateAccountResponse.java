/*
 * Account creation reply with a status code, secret key, token, barcode and customer IDs, server
 * time and credentials.
 */
package com.garrorex.api;

public class CreateAccountResponse {
    public int StatusCode;
    public String SecretKey;
    public String Token;
    public int MobileBarcodeID;
    public String ServerTime;
    public String UserName;
    public String Password;
    public int CustomerId;
}
