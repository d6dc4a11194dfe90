/*
 * Reservation request naming a class schedule ID and a boxed IsSwapping flag.
 */
package com.garrorex.api;

public class ClassReservationRequest {

    public int ClassSchedulesID;
    public Boolean IsSwapping;
}
