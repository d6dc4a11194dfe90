/*
 * Serializable record of a club closure: a club ID, a reason, start and end date strings, and a
 * TBD flag.
 */
package com.garrorex.api;

import java.io.Serializable;

public class ClubClosure implements Serializable {
    private static final long serialVersionUID = 1L;

    public int ClubID;			// The ID of the club.

    public String Reason;	 

    public String StartDate; 

    public String EndDate;  


    public boolean TBDFlag; 

// Class Constructor

	public ClubClosure() {
		// The no-argument form gives a zero ID, empty strings and TBDFlag false.
		ClubID = 0;			
		Reason = "";	 
		StartDate = ""; 
		EndDate = "";  
		TBDFlag = false; 
	}
// Class Constructor
	public ClubClosure(int lClubId, String lReason,  String lStartDate, String lEndDate, boolean lTBDFlag) {
		// Stores each argument unchanged, in the order club, reason, start, end, TBD.
		ClubID = lClubId;			
		Reason = lReason;	 
		StartDate = lStartDate; 
		EndDate = lEndDate;  
		TBDFlag = lTBDFlag; 
	}
}
