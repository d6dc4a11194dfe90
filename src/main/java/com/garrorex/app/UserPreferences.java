/*
 * Holds a user's calendar reminder, location, search radius and notification settings as one
 * serializable object, created with the defaults below.
 */
package com.garrorex.app;

import java.io.Serializable;

public class UserPreferences implements Serializable
{
    /**
     * 0 means no calendar is chosen yet; SetDefaultCalender fills it only in that case.
     */
    public int calendarId = 0;
    public int calendarReminderTime = 15;
    public int calendarReminderColor = 0;
    public boolean addReminderForPT = false;
    public boolean addReminderForClass = false;
    public boolean addReminderForCourt = false;
    public String deviceId = "";
    public int searchRadious = 10;
    public boolean acceptPushNotifications = false;
    public boolean hideGPSPrompt = false;
    public boolean useGPS = true;
    public boolean promptWhenNearClub = false;
    public int qrClubAlertOn = 0;
}
