/*
 * Serializable holder for two lists of upcoming appointments, amenity and training; both start
 * null until assigned.
 */
package com.garrorex.app;

import com.garrorex.api.TrainingAppointment;
import com.garrorex.api.UpcomingAmenityAppointment;

import java.io.Serializable;
import java.util.ArrayList;

public class FutureAppointments implements Serializable {
    public ArrayList<UpcomingAmenityAppointment> AmenityAppointments;
    public ArrayList<TrainingAppointment> TrainingAppointments;
}
