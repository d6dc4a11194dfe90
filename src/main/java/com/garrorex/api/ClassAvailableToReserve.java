/*
 * Capacity and remaining open spots of a class, both starting at zero.
 */
package com.garrorex.api;

public class ClassAvailableToReserve {

    public int Capacity;
    public int AvailSpots;

    public ClassAvailableToReserve() {
        Capacity = 0;
        AvailSpots = 0;
    }
}
