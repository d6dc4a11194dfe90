/*
 * Favorite class entry: class, club, day, time, an active flag, and create and modify dates.
 */
package com.garrorex.api;

public class FavoriteClass {
    public int ClassId;
    public int ClubId;
    public int ClassDay;
    public String ClassTime;
    public int IsActive;
    public String CreateDate;
    public String ModifiedDate;
}
