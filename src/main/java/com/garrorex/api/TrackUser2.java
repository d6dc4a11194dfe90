/*
 * Same tracking fields as a plain user event, plus free-text Comments.
 */
package com.garrorex.api;

public class TrackUser2
{
	public int      CustomerID;
	public int      ClubID;
	public String   Operation;
	public String   EventDateTime;
	public boolean  IsNetworkConnected;
	public boolean  IsLoggedIn;	
	public String   Comments;
}
