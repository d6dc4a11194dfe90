/*
 * Groups a member's upcoming training and amenity appointments; both lists are null until
 * assigned.
 */
package com.garrorex.api;

import java.io.Serializable;
import java.util.List;

public class UpcomingAppointments implements Serializable
{ 
	public List<TrainingAppointment> TrainingAppointments;
	public List<UpcomingAmenityAppointment> AmenityAppointments;
}
