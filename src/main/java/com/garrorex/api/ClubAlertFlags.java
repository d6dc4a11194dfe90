package com.garrorex.api;

/**
 * Value meanings are given beside each field.
 */
public class ClubAlertFlags {
    public int QRClubAlertOn;			// 1 - If the club is turned on for QR code usage.  0 or null means its not.
    public int GeoFencingLocationState; // 0 - GeoFencing Not Allowed	1 - GeoFencing Allowed	2 - GeoFencing User In
}
