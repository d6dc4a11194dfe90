/*
 * Describes one upcoming amenity booking: its ID, start and end strings, notes, club, amenity
 * description and other customer names.
 */
package com.garrorex.api;

import java.io.Serializable;

public class UpcomingAmenityAppointment implements Serializable
{
   public int AmenititesAppointmentID = 0;
   public String StartTime = ""; 
   public String EndTime   = "";
   public String Notes     = "";
   public int ClubID = 0;
   public String ClubDescription = "";
   public String AmenityDescription = "";
   public String OtherCustomerNames = "";

   /**
    * Keeps the zero and empty-string initializers unchanged.
    */
   public UpcomingAmenityAppointment()
   {
	;
   }
   /**
    * OtherCustomerNames is not set here, so it keeps its empty-string initializer; the
    * eight-argument form sets it too.
    */
   public UpcomingAmenityAppointment(int _AmenititesAppointmentID, String _StartTime, String _EndTime,
                                     String _Notes, int _ClubID, String _ClubDescription, String _AmenityDescription )
   {
	   AmenititesAppointmentID = _AmenititesAppointmentID;
	   StartTime = _StartTime; 
	   EndTime   = _EndTime;
	   Notes     = _Notes;
	   ClubID    = _ClubID;
	   ClubDescription  = _ClubDescription;
	   AmenityDescription = _AmenityDescription;
   }
   
   /**
    * The first seven assignments repeat the shorter constructor, so adding a field to it means
    * adding it here as well.
    */
   public UpcomingAmenityAppointment( int _AmenititesAppointmentID, String _StartTime, String _EndTime, String _Notes,
                                      int _ClubID, String _ClubDescription, String _AmenityDescription,
                                      String _OtherCustomerNames )
   {
	   AmenititesAppointmentID = _AmenititesAppointmentID;
	   StartTime = _StartTime; 
	   EndTime   = _EndTime;
	   Notes     = _Notes;
	   ClubID    = _ClubID;
	   ClubDescription  = _ClubDescription;
	   AmenityDescription = _AmenityDescription;
	   OtherCustomerNames = _OtherCustomerNames;
   }
}
