/*
 * Serializable holder for one open court slot. setTime and setDate format DateAndTime, store the
 * text in _Time or _Date, and return it.
 */
package com.garrorex.garrorex.reservation;

import com.garrorex.lib.Lib;

import java.io.Serializable;

public class CourtAvaibility implements Serializable {
	public String DateAndTime = "";
	public int MinsAvailable = 0;
	public int AmenitiesID = 0;
	public String Description = "";
	public String _Time;
	public String _Date;
	public String setTime(){
		_Time=Lib.FormatTimeString(DateAndTime);
		return _Time;
	}
	public String setDate(){
		_Date=Lib.FormatDateString(DateAndTime);
		return _Date;
	}
	
}
