/*
 * Attaches note text to a calendar item identified by source table and ID.
 */
package com.garrorex.api;

import java.io.Serializable;

public class WorkoutCalendarNote implements Serializable {
	
	public int SourceTableId;
	public long SourceId;
	public String Note;

}
