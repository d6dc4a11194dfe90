/*
 * Returns the three new IDs produced by creating a calendar entry.
 */
package com.garrorex.api;

import java.io.Serializable;

public class NewWorkoutCalendarEntryResult  implements Serializable 
{
	public int NewId;
	public int NewNoteId;
	public int NewInstanceId;
}
