/*
 * Serializable request naming the amenity appointment whose alternate courts are wanted, zero by
 * default.
 */
package com.garrorex.api;

import java.io.Serializable;

public class GetAlternateCourtsForAppointmentQuery implements Serializable {

    public int AmenititesAppointmentID;

    public GetAlternateCourtsForAppointmentQuery() {
        AmenititesAppointmentID = 0;
    }
}
