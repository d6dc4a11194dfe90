/*
 * Serializable cache entry for a club's trainer schedule. date records when the entry was created,
 * and isExpired reports whether it is older than an hour.
 */
package com.garrorex.garrorex.reservation;

import com.garrorex.api.TrainerBioWithPhoto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ClubPTSchedule implements Serializable {
	public ClubPTSchedule(){
		// Stamping creation time in the constructor means a deserialized entry keeps its original
		// age.
		date = new Date().getTime();
	}
	public int clubID;
	public long date;
	public String errorMessage = "";
	public ArrayList<TrainerBioWithPhoto> schedule;

	public boolean isExpired() {
		// Cached schedule is valid for one hour
		return Calendar.getInstance().getTimeInMillis() > (date + 3600000L);
	}
}
