/*
 * Serializable record of one check-in: a log ID, a date string, a club ID and a club name.
 */
package com.garrorex.api;

import java.io.Serializable;

public class CheckinSummary implements Serializable {
    public int CheckLogID;
    public String DateStr;
    public int Club_ID;
    public String ClubName;

    /**
     * Defaults are zero IDs and empty strings.
     */
    public CheckinSummary(){
        CheckLogID = 0;
        DateStr = "";
        Club_ID = 0;
        ClubName = "";
    }
}
