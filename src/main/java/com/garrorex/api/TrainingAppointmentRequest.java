/*
 * Requests a training appointment by time, length, club and link flag.
 */
package com.garrorex.api;

import java.io.Serializable;

public class TrainingAppointmentRequest implements Serializable
{
	public int AppointmentID   = 0;
	public int ProposedScheduleID = 0;
	public String StartDateTime = "";
	/**
	 * This is a separate string from StartDateTime, and nothing here keeps the two consistent.
	 */
	public String UTCStartDateTime = "";  // Start Date/Time in UTC
	public int Duration = 0;
	public boolean Link  = false;
	public int ClubID    = 0;
	public String ClubDescription = "";
}
