/*
 * Groups a member's basic record, membership status, titled profile lists and MyZone data with
 * brand, service, QR code and barcode fields.
 */
package com.garrorex.api;

import java.util.ArrayList;

public class CustomerProfile {

    public CustomerBasic customerBasic;
    public MemberStatus memberStatus;
    /**
     * List of titled value lists; it is null until assigned.
     */
    public ArrayList<AccountProfile> accountProfile;
    public MyZone MyZone;
    private static final long serialVersionUID = 1L;

    public String BrandList;
    public String ServiceList;
    public boolean isQRCodeAvailableToMember;
    public int IsCustomerQRActive;
    public int GeofencingAvailable;
    public boolean isCustomerDeviceActiveForQRCode;
    public String ActiveQRDeviceId;
    public int MobileBarcodeID;
    public int PrimaryBrandID;
    public String QRDeviceActivationDate;
    public String SecretKey;
}
