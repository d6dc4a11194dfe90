/*
 * Input for creating a calendar entry: customer, club, time span, note, and event, type and
 * instructor IDs.
 */
package com.garrorex.api;

import java.io.Serializable;
import java.util.Date;

public class NewWorkoutCalendarEntry  implements Serializable 
{
	public int CustomerId;
	public  Date StartDate ;
	public  Date EndDate   ;
	public	int ClubId;
	public	String Note;
	public	int EventId;
	public	int EventTypeId;
	public	int InstructorId;
}
