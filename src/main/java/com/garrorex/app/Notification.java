/*
 * Data record for one stored notice: its ids, texts for the notice and its buttons, view and popup
 * flags, reminder and expiry times, an icon and deletion markers. Fields start with defaults, so a
 * bare instance is usable. The shorter constructors chain to the full one with fixed values.
 * NotificationsLib uses _id cast to int as the system notification id, and MemberId to decide
 * whose notices to clear.
 */
package com.garrorex.app;

import java.util.Calendar;
import java.util.Locale;

public class Notification {
    public long _id = 0;
    public int NoticeId = 0;
    public int MemberId;
    public String Category;
    public String Title;
    public String ActionTitle;
    public String RemindTitle;
    public String DismissTitle;
    public String ExtraInfo = "";
    public String Summary;
    public String Detail;
    public String URL;
    public int Viewed = 0;
    public int ShowPopup = 0;
    public int[] ReminderPeriod;
    public long ReminderDt = 0;
    public long ExpDt = 0;
    /**
     * Stamped with the current time in milliseconds when the object is built.
     */
    public long CreateDt = Calendar.getInstance().getTimeInMillis();
    /**
     * Starts as an empty array rather than null, so a bare instance never holds a null icon.
     */
    public byte[] Icon = new byte[0];
    public int Deleted = 0;
    public int DeletedDate = 0;

    public Notification() {
    }

    public Notification(long id, int noticeId, int memberId, String category, String title, String actionTitle, String remindTitle, String dismissTitle, String summary, String detail, String extraInfo, String URL, int viewed, int showPA, int[] reminderPeriod, long reminderDt, long expDt, long createDt, byte[] icon, int deleted, int deletedDate) {
        this._id = id;
        this.NoticeId = noticeId;
        this.MemberId = memberId;
        this.Category = category;
        this.Title = title;
        this.ActionTitle = actionTitle;
        this.RemindTitle = remindTitle;
        this.DismissTitle = dismissTitle;
        this.Summary = summary;
        this.Detail = detail;
        this.ExtraInfo = extraInfo;
        this.URL = URL;
        this.Viewed = viewed;
        this.ShowPopup = showPA;
        this.ReminderPeriod = reminderPeriod;
        this.ReminderDt = reminderDt;
        this.ExpDt = expDt;
        this.CreateDt = createDt;
        this.Icon = icon;
        this.Deleted = deleted;
        this.DeletedDate = deletedDate;
    }

    public Notification(int noticeId, String category, String title, String actionTitle, String remindTitle, String dismissTitle, String summary, String detail, String extraInfo, String URL, long expDt, long createDt, byte[] icon) {
        // Builds a new notice for no particular member. _id, MemberId, Viewed, ShowPopup,
        // ReminderDt and both deletion fields are 0, ReminderPeriod is {0}, and CreateDt is set to
        // the current time.
        this( 0, noticeId, 0, category, title, actionTitle, remindTitle, dismissTitle, summary, detail, extraInfo, URL, 0, 0, new int[]{0}, 0, expDt, Calendar.getInstance(Locale.getDefault()).getTimeInMillis(), icon,0,0);
    }

    public Notification(int noticeId, int memberId, String category, String title, String actionTitle, String remindTitle, String dismissTitle, String summary, String detail, String extraInfo, String URL, long expDt, long createDt, byte[] icon) {
        // Same defaults as the constructor above, but keeps the given memberId.
        this( 0, noticeId, memberId, category, title, actionTitle, remindTitle, dismissTitle, summary, detail, extraInfo, URL, 0, 0, new int[]{0}, 0, expDt, Calendar.getInstance(Locale.getDefault()).getTimeInMillis(), icon,0,0);
    }

    public Notification(long id, int noticeId, int memberId, String category, String title, String actionTitle, String remindTitle, String dismissTitle, String summary, String detail, String extraInfo, String URL, int viewed, int showPA, int[] reminderPeriod, long reminderDt, long expDt, long createDt, byte[] icon) {
        // Full form without deletion data; Deleted and DeletedDate are set to 0.
        this( id, noticeId, memberId, category, title, actionTitle, remindTitle, dismissTitle, summary, detail, extraInfo, URL, viewed, showPA, reminderPeriod, reminderDt, expDt, createDt, icon,0,0);
    }

}
