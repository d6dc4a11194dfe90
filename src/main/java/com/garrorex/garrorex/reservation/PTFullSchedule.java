/*
 * One trainer's open slots on one date, shown as one expandable group. The date is expected as
 * "MM-dd-yyyy".
 */
package com.garrorex.garrorex.reservation;

import java.util.ArrayList;

public class PTFullSchedule 
{
	public String trainerName;
	public ArrayList<PTAvailableSchedule> schedule;
	public String date;
	public byte[] trainerPicture;
}
