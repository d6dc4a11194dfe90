/*
 * Logs one user operation with customer, club, time, network and login state.
 */
package com.garrorex.api;

import java.io.Serializable;

public class TrackUser implements Serializable
{
	public int      CustomerID;
	public int      ClubID;
	public String   Operation;
	public String   EventDateTime;
	public boolean  IsNetworkConnected;
	public boolean  IsLoggedIn;	
}
