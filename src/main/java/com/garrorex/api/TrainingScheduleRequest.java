/*
 * Asks for a club's training schedule on one date.
 */
package com.garrorex.api;

import java.io.Serializable;

public class TrainingScheduleRequest implements Serializable
{
	public int ClubID = 0;
	public String AppointmentDate = "";
}
