/*
 * Public-field holder for a name, an int type and hour strings.
 */
package com.garrorex.app;

import java.util.ArrayList;

public class ClubHoursDetail {
  public String Name;
  public int Type;
  public ArrayList<String> Hours = new ArrayList<String>();
}
