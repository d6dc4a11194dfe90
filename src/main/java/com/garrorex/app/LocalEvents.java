/*
 * Plain holder for one event's id, start and end values, title and location, all filled by a
 * single constructor.
 */
package com.garrorex.app;

public class LocalEvents {
    public long EventID;
    public long StartDate;
    public long EndDate;
    public String Title;
    public String Location;


    public LocalEvents(long EventID, long StartDate, long EndDate, String Title, String Location) {
        this.EventID = EventID;
        this.StartDate = StartDate;
        this.EndDate = EndDate;
        this.Title = Title;
        this.Location = Location;
    }
}
