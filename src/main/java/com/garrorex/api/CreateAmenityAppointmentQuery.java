/*
 * Serializable request to book an amenity appointment: type, amenity, start date in local and UTC
 * form, duration, notes, club and one other customer.
 */
package com.garrorex.api;

import java.io.Serializable;

public class CreateAmenityAppointmentQuery implements Serializable {
    public int AmenitiesApptTypeID;
    public int AmenityID;
    public String StartDate;              // At LA, this is the Amenity timezone.
    public String StartDateUTC;
    public int Duration;
    public String Notes;
    public int ClubID;
    public String ClubDescription;
    public int OtherCustomerID;

    /**
     * Numbers default to zero and text to empty strings, so an unset field is never null.
     */
    public CreateAmenityAppointmentQuery() {
        AmenitiesApptTypeID = 0;
        AmenityID = 0;
        StartDate = "";
        StartDateUTC = "";
        Duration = 0;
        Notes = "";
        ClubID = 0;
        ClubDescription = "";
        OtherCustomerID = 0;
    }

}
