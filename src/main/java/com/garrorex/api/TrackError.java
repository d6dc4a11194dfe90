/*
 * Logs an operation for a customer and club with time, network and login state, and error details.
 */
package com.garrorex.api;

import java.io.Serializable;

public class TrackError implements Serializable
{
	public int      CustomerID;
	public int      ClubID;
	public String   Operation;
	public String   EventDateTime;
	public boolean  IsNetworkConnected;
	public boolean  IsLoggedIn;	
	public String   Details;
}
