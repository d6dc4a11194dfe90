/*
 * Serializable check-in settings: the CheckinValues fields plus CustomerId. Strings default to
 * empty, numbers to 0 and ShowCheckin to true.
 */
package com.garrorex.app;

import java.io.Serializable;

public class CheckinValues2 implements Serializable {
	public String Username = "";
	public String SecretKey = "";
	public int TimeDiff = 0;
	public int MemberId = 0;
	public boolean ShowCheckin = true;
	public int CustomerId = 0;
}
