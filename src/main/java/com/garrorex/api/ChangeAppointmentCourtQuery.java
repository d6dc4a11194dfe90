/*
 * Serializable request that moves an amenity appointment to a new amenity, with both IDs
 * defaulting to zero.
 */
package com.garrorex.api;

import java.io.Serializable;

public class ChangeAppointmentCourtQuery implements Serializable {

    public int AmenititesAppointmentID;
    public int NewAmenityID;

    public ChangeAppointmentCourtQuery() {

        AmenititesAppointmentID = 0;
        NewAmenityID = 0;
    }
}
