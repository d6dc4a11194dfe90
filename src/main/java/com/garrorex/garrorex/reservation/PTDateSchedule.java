/*
 * Serializable trainer slot for the by-date list. The date adapter sets duration to 50 or 25
 * before confirming.
 */
package com.garrorex.garrorex.reservation;

import java.io.Serializable;

public class PTDateSchedule implements Serializable 
{
	public String trainerName;
	public String dateTime;
	public long dateTimeLong;
	public boolean session60;
	public boolean session30;
	public int duration;
	public int trainerID;
	public int proposedScheduleID;
	public int clubID;
}
