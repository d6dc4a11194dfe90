/*
 * Serializable slot record for an amenity at a club, holding the date and time both combined and
 * separately, plus four session-length flags.
 */
package com.garrorex.garrorex.reservation;

import java.io.Serializable;

public class RQDateSchedule implements Serializable{
	public String DateandTime;
	public int duration;
	public boolean sessionHalf;
	public boolean sessionOne;
	public boolean sessionOneAndHalf;
	public boolean sessionTwo;
	public String Description;
	public int amenityID;
	public int clubID;
	public String date;
	public String time;
}
