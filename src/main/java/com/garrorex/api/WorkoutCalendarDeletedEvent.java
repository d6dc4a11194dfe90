/*
 * Identifies a deleted calendar event by its source table and source ID.
 */
package com.garrorex.api;

import java.io.Serializable;

public class WorkoutCalendarDeletedEvent implements Serializable
{
	public int SourceTableId;
	public long SourceId;
}
