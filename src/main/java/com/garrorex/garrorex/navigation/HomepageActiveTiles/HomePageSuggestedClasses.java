/*
 * Plain data holder for one suggested class, its instructor and its club, exposed as public fields
 * with no behaviour.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

public class HomePageSuggestedClasses {
    public String classId;
    public String className;
    public String classTime;
    public String startTime;
    public int classDayId;

    public String instructorId;
    public String instructorName;

    public String clubId;
    public String clubName;
    public String clubAddress;
    public String clubCity;
    public String clubState;
    public String clubZip;
}
