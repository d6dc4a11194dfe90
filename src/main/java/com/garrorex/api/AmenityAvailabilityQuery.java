/*
 * Serializable query naming a date, an amenity type and a club for an availability lookup.
 */
package com.garrorex.api;

import java.io.Serializable;

public class AmenityAvailabilityQuery implements Serializable {
    public String AvailabilityDate;
    public int AmenityTypeID;
    public int ClubID;

    /**
     * Defaults are an empty date and zero IDs.
     */
    public AmenityAvailabilityQuery() {
        AvailabilityDate = "";
        AmenityTypeID = 0;
        ClubID = 0;
    }
}
