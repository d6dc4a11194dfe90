/*
 * Account creation request carrying a token, a reset flag and the client IP address.
 */
package com.garrorex.api;

public class CreateAccountRequest {
    public String Token;
    public boolean Reset;
    public String IpAddress;
}
