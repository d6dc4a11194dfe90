/*
 * Deprecated serializable holder of check-in settings. CheckinValues2 has the same fields plus
 * CustomerId.
 */
package com.garrorex.app;

import java.io.Serializable;

@Deprecated
public class CheckinValues implements Serializable {
	public String Username = "";
	public String SecretKey = "";
	public int TimeDiff = 0;
	public int MemberId = 0;
	public boolean ShowCheckin = true;
}
