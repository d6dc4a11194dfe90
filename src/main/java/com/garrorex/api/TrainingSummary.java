/*
 * Counts a member's thirty- and sixty-minute training sessions.
 */
package com.garrorex.api;

import java.io.Serializable;

public class TrainingSummary implements Serializable
{
	public int Total30MinuteSessions = 0;
	public int Total60MinuteSessions = 0;
}
