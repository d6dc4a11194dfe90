/*
 * Serializable member record holding IDs, barcodes, name, phones, email, address, club, status,
 * service flags, session counts and an AccountAlerts object.
 */
package com.garrorex.api;

import java.io.Serializable;

/**
 * class containing information on the member.
 */
public class CustomerBasic implements Serializable {
    /**
     * A fixed serial version keeps saved instances readable for as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    public int ID;
    public int SourceID;
    public String EncryptedID;
    public String LoginBarcodeID;
    public String BarcodeID;
    public String FirstName;
    public String LastName;
    public String WorkPhone;
    public String HomePhone;
    public String MobilePhone;
    public String Email;
    /**
     * The constructor does not set this, so it is null until filled in.
     */
    public AccountAlerts Alerts;
    public String Address;
    public String Address2;
    public String City;
    public String State;
    public String Zipcode;
    public int ClubID;
    public int CurrentStatus;
    public boolean HasGuests;
    public boolean HasCourts;
    public boolean HasTracking;
    public boolean HasTraining;
    public int Total60MinSessions;
    public int Total30MinSessions;
    public int PauseCalls;
    public String MemberSince;
    public boolean HasPremium;
    public boolean HasUnlimitedTraining;
    public String UnlimitedTrainingURL;
    public boolean HasUnlimitedPrivateTraining;
    public boolean IsCustomerDeviceActiveForQRCode;

    /**
     * Sets defaults only for the premium, pause, training and QR fields; the other strings and
     * Alerts stay null, the other numbers zero and the other flags false.
     */
    public CustomerBasic (){
        HasPremium = false;
        PauseCalls = 0;
        HasUnlimitedTraining = false;
        UnlimitedTrainingURL = "";
        HasUnlimitedPrivateTraining = false;
        IsCustomerDeviceActiveForQRCode = false;
    }
}
