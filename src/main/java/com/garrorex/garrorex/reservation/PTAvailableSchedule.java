/*
 * Serializable trainer slot. The by-trainer adapter fills in duration and formatedDate when a
 * session length is tapped.
 */
package com.garrorex.garrorex.reservation;

import java.io.Serializable;

public class PTAvailableSchedule implements Serializable
{
	public String time;
	public String datetime;
	public boolean session60;
	public boolean session30;
	public int duration;
	public String formatedDate;
	public int proposedScheduleID;
	public int clubID;
}
