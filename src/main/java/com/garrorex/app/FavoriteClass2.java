/*
 * Serializable favorite class entry holding club and class ids, the weekday as a Calendar
 * day-of-week value, the start time as a formatted string and a modification time in epoch
 * milliseconds. Constructors without a modifiedDate stamp the current time. Those taking a display
 * string parse it through setClassDayAndTime, and ClassDayTime turns the stored day and hours back
 * into display text.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FavoriteClass2  implements Serializable {

	/**
	 * Version id for serialization; changing it makes objects serialized under the old id
	 * unreadable.
	 */
	private static final long serialVersionUID = 2L;

	public FavoriteClass2() {
	}

	public FavoriteClass2(String clubId, String classId) {
		ClubId = clubId;
		ClassId = classId;
		Date d = new Date();
		ModifiedDate = d.getTime();
	}
	
	public FavoriteClass2(String clubId, String classId, long modifiedDate) {
		ClubId = clubId;
		ClassId = classId;
		ModifiedDate = modifiedDate;
	}
	
	public FavoriteClass2(String clubId, String classId, String classDayAndTime) {
		ClubId = clubId;
		ClassId = classId;
		setClassDayAndTime(classDayAndTime);
		Date d = new Date();
		ModifiedDate = d.getTime();
	}
		
	public FavoriteClass2(String clubId, String classId, String classDayAndTime, long modifiedDate) {
		ClubId = clubId;
		ClassId = classId;
		setClassDayAndTime(classDayAndTime);
		ModifiedDate = modifiedDate;
	}
		
	public FavoriteClass2(String clubId, String classId, int classDay, String classHours) {
		ClubId = clubId;
		ClassId = classId;
		ClassDay = classDay;
		ClassHours = classHours;
		Date d = new Date();
		ModifiedDate = d.getTime();
	}
	
	public FavoriteClass2(String clubId, String classId, int classDay, String classHours, long modifiedDate) {
		ClubId = clubId;
		ClassId = classId;
		ClassDay = classDay;
		ClassHours = classHours;
		ModifiedDate = modifiedDate;
	}
	
	public String ClassDayTime() {
		try {
			// Parses ClassHours with the pattern setClassDayAndTime writes, moves it onto the
			// ClassDay weekday and formats it as full day name plus 12-hour time, e.g. Monday
			// 12:00PM; any failure returns an empty string.
			DateFormat df = new SimpleDateFormat("HH:mm:ss.sss");
			Date d = df.parse(ClassHours);
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			cal.set(Calendar.DAY_OF_WEEK, ClassDay);
			DateFormat classTime = new SimpleDateFormat("EEEE hh:mma");
			return classTime.format(cal.getTime());
		} catch (Exception ex) {
			return "";
		}
	}
		
	public void setClassDayAndTime(String classDayAndTime) {
		try {
			// Normalizes display text before parsing, e.g. Next Mon Noon becomes Mon 12:00PM: Next
			// and the at-sign are removed, Noon and Midnight become clock times, and the space
			// before AM or PM is dropped.
			classDayAndTime = classDayAndTime.replace("Next", "").replace("Noon", "12:00PM").replace("Midnight", "12:00AM").replace("@", "").trim().replace(" AM", "AM").replace(" PM", "PM");
			DateFormat df = new SimpleDateFormat("EEE hh:mma");
			Date d = df.parse(classDayAndTime);
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			
			// Day names and AM/PM are read in the default locale; on any failure ClassDay and
			// ClassHours keep their previous values.
			ClassDay = cal.get(Calendar.DAY_OF_WEEK);
			DateFormat classTime = new SimpleDateFormat("HH:mm:ss.sss");
			ClassHours = classTime.format(d);
		} catch (Exception ex) {
		}
	}

	public String ClubId = "";
	public String ClassId = "";
	/**
	 * 0 means no day set, since Calendar day-of-week values run from 1 to 7.
	 */
	public int ClassDay = 0;
	public String ClassHours = "";
	public long ModifiedDate = 0;
}
