/*
 * Holds one notice's text, dates, link, action and raw icon bytes, with reminder and button
 * titles; unset references stay null and numbers zero.
 */
package com.garrorex.api;

import java.util.Date;

public class Notification
{
	public int     NoticeID;
	public Date    CreatedDate;
	public Date    EndDate;
	public String  Detail;  
	public String  Summary; 
	public String  Title;   
	public String  URL;
	public String  Action;
	public byte[]  Icon;

    public int[]    ReminderPeriod;
    public String   ExtraInfo;  
    public String   Category;   
    public long     MessageId;
    public String   ActionTitle; 
    public String   DismissTitle;
    public String   RemindTitle; 
}
