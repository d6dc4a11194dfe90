/*
 * Raw proposed training slot, as returned by the schedule API calls.
 */
package com.garrorex.garrorex.reservation;

public class PTSchedule {
	public int clubID;
	public String dateTime;
	public int duration;
	public int trainerID;
	public int proposedScheduleID;
	public String trainerName;
}
