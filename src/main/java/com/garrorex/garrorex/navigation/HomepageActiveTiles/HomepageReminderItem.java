/*
 * Data holder for one reminder row, with the date also kept as epoch milliseconds in time. The
 * three constructors fill progressively more fields, and fields a constructor doesn't set keep
 * their defaults of 0 or false. HomepageRemindersF builds these from reservations and sorts them
 * by date, and type picks which reservation screen a tap opens.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import java.util.Date;

public class HomepageReminderItem {
    public String className;
    public Date date;
    public long time;
    public int type; //1 = PT
    public int id;
    public int classId = 0;
    public boolean isCancelled = false;
    public int classScheduleId = 0;
    public int reservationId = 0;
    public int clubId = 0;

    public HomepageReminderItem(Date date, String className, int type, int id) {
        this.className = className;
        this.date = date;
        // date must not be null, since getTime is called on it here and in the other constructors.
        this.time = date.getTime();
        this.type = type;
        this.id = id;
    }
    public HomepageReminderItem(Date date, String className, int type, int id, int clubId) {
        this.className = className;
        this.date = date;
        this.time = date.getTime();
        this.type = type;
        this.id = id;
        this.clubId = clubId;
    }
    public HomepageReminderItem(Date date, String className, int type, int id, int classId, boolean isCancelled, int classScheduleId, int clubId, int reservationId) {
        this.className = className;
        this.date = date;
        this.time = date.getTime();
        this.type = type;
        this.id = id;
        this.clubId = clubId;
        this.classId = classId;
        this.isCancelled = isCancelled;
        this.classScheduleId = classScheduleId;
        this.reservationId = reservationId;
    }
}
