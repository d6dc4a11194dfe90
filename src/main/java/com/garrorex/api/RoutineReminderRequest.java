/*
 * Asks for a routine reminder on a day at a given time, with summary and detail text.
 */
package com.garrorex.api;

import java.io.Serializable;

public class RoutineReminderRequest implements Serializable 
{
	public int    DayID = 0;
	public String ReminderTime = "";
	public String RoutineSummary = "";
	public String RoutineDetail = "";
}
