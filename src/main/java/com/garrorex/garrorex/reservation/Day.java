/*
 * Serializable date choice, handed between screens as an Intent extra.
 */
package com.garrorex.garrorex.reservation;

import java.io.Serializable;
import java.util.Date;

public class Day implements Serializable
{
	public String DayName;
	public Date date;
	public String displayDate;
}
