/*
 * Serializable guest registration: name, email, phone, guest pass type, club and client IP.
 */
package com.garrorex.api;

import java.io.Serializable;

public class Guest implements Serializable {

    public String FirstName;
    public String LastName;
    public String Email;
    public String PhoneNumber;
    public String PhoneType;
    public int GuestPassTypeID;
    public int ClubID;
    public String ClientIP;

    /**
     * GuestPassTypeID is not set here, so it stays at zero, as ClubID does.
     */
    public Guest() {

        FirstName = "";
        LastName = "";
        Email = "";
        PhoneNumber = "";
        PhoneType = "";
        ClubID = 0;
        ClientIP = "";
    }
}
