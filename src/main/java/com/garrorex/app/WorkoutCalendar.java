/*
 * Serializable record of one calendar event, with its attendance, schedule, type, club,
 * instructor, amenity, color and notes fields.
 */
package com.garrorex.app;

import java.io.Serializable;

public class WorkoutCalendar implements Serializable
{
	public int Attended;
	public int ClassSchedulesID;
	public int EventTypeID;
	public String EventDescription;
	/**
	 * Start and end are stored as long values.
	 */
	public long StartDate;
	public long EndDate;
	public int ClubID;
	public String ClubName;
	public String EventColor;
	public int SourceID;
	public int SourceTableID;
	public int ParentID;
	public String InstructorName;
	public int AmenityID;
	public String Notes;
}
