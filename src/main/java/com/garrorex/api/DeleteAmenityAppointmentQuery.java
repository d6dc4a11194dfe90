/*
 * Serializable request naming the amenity appointment ID to delete, zero by default.
 */
package com.garrorex.api;

import java.io.Serializable;

public class DeleteAmenityAppointmentQuery implements Serializable {
    public int AmenititesAppointmentID;

    public DeleteAmenityAppointmentQuery() {
        AmenititesAppointmentID = 0 ;
    }

}
