/*
 * Serializable class reminder details: class and club IDs and names, plus the class time both as
 * given and in UTC.
 */
package com.garrorex.api;

import java.io.Serializable;

public class ClassReminderRequest implements Serializable {
    public int ClassID;
    public String ClassName;
    public int ClubID;
    public String ClubDescription;
    public String ClassTime;
    public String ClassTimeUTC;

    /**
     * Every ID defaults to zero and every string to empty.
     */
    public ClassReminderRequest(){
        ClassID = 0;
        ClassName = "";
        ClubID = 0;
        ClubDescription = "";
        ClassTime = "";
        ClassTimeUTC = "";
    }
}
