/*
 * Request body naming the class reservation ID to cancel.
 */
package com.garrorex.api;

public class CancelClassReservationQuery {

    public int ClassReservationID;
}
