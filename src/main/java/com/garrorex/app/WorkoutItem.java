/*
 * Holds one calendar entry as read by WokroutCalendar_SelectAll and passed back to the save, note
 * and delete methods of WorkoutCalendarDBOpenHelper. The database methods match and filter on
 * LongStartDate, not StartDate.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.util.Date;

public class WorkoutItem implements Serializable {
    public int SourceTableID;
    public long SourceID;
    public int EventTypeID;
    public String EventDescription;
    public int ClubID;
    public String ClubName;
    public int CustomerID;
    public Date StartDate;
    public long LongStartDate;
    public Date EndDate;
    public long LongEndDate;
    public int Attended;
    public int AmenityID;
    public int ClassSchedulesID;
    public String InstructorName;
    public int ParentID;
    public String Notes;
    public int InstructorID;
    public String EventColor;

    public String WorkoutTime;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Selection state for the list only; no database method reads or writes it.
     */
    public boolean selected=false;
}
