package com.garrorex.api;

import java.io.Serializable;

/**
 * Flags are ints rather than booleans, with 0 as false and 1 as true, so test them with == 1.
 */
public class MyZone implements Serializable 
{
	private static final long serialVersionUID = 1L;
    public int IsAvailableToMember; //0=false, 1=true
    public int IsPTVideosEnabled = 0;//0=false, 1=true
    
    public int IsPilatesAvailable = 0; //0=false, 1=true
    
    public int WorkoutCalendar = 0;
    
    public int IsStretchAvailable = 0; //0=false, 1=true
    
    public int IsHIITAvailable = 0; //0=false, 1=true

    public int IsHotYogaAvailable = 0; //0=false, 1=true
    
    public int IsGroupTrainingAvailable = 0; //0=false, 1=true
    
    public int IsNCFITAvailable = 0; //0=false, 1=true
    
    public int IsVideoSessionAvailable = 0; //0=false, 1=true
    
    public int IsEmployee = 0; //0=false, 1=true
    
    public int IsClubReservationAvailable = 0; //0=false, 1=true

    public String Message;    
    /**
     * This is an int like the flags, but no value range is marked for it.
     */
    public int eCommerceToMember;

    public String PilatesLandingPageURL;
    public String StretchLandingPageURL;
    public String HIITLandingPageURL;
    
    public String HotYogaLandingPageURL;
    
    /**
     * Only these two URLs default to empty; the other landing page URLs start as null.
     */
    public String GroupTrainingLandingPageURL = "";
    
    public String NCFITLandingPageURL = "";
}
