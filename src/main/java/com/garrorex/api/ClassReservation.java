/*
 * One class reservation, with its IDs, reservation date, cancel flag and an error code from
 * reserving.
 */
package com.garrorex.api;

import java.util.Date;

public class ClassReservation {

    public int ClassReservationID;
    public int ClassSchedulesID;
    /**
     * A boxed Boolean, so it can be null, as it is after the no-argument constructor.
     */
    public Boolean IsCancelledClass;
    public Date ReserveDate;
    public int ClassID;
    public int ClubID;
    public int ErrorID; // Error that occurred during the reservation.

    public ClassReservation(int ClubReservationID, int ClubSchedulesID, Date dt, int ClubID, Boolean IsCancelled, int Error) {
        ClassReservationID = ClubReservationID;
        ClassSchedulesID = ClubSchedulesID;
        ReserveDate = dt;
        ClassID = ClubID;
        IsCancelledClass = IsCancelled;
        ErrorID = Error;
    }

    /**
     * Leaves every field at the Java default: zero IDs, a null date and a null cancel flag.
     */
    public ClassReservation() {
    }
}
