/*
 * Serializable record of one amenity's availability at a date and time, with the minutes
 * available, the amenity ID and an optional description.
 */
package com.garrorex.api;

import java.io.Serializable;

public class AmenityAvailability implements Serializable {
    public String DateAndTime;
    public int MinsAvailable;
    public int AmenitiesID;
    public String Description;

    /**
     * Without a description argument, Description is an empty string, not null.
     */
    public AmenityAvailability(String dateTime, int minsAvail, int amenitiesID) {
        DateAndTime = dateTime;
        MinsAvailable = minsAvail;
        AmenitiesID = amenitiesID;
        Description = "";
    }
    /**
     * Works like the three-argument constructor but stores the given description unchanged.
     */
    public AmenityAvailability(String dateTime, int minsAvail, int amenitiesID, String description) {
        DateAndTime = dateTime;
        MinsAvailable = minsAvail;
        AmenitiesID = amenitiesID;
        Description = description;
    }
}
