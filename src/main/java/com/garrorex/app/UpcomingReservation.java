/*
 * Serializable data holder for one upcoming reservation; its public fields start at 0, false or an
 * empty string, so a field read before it is set gives one of those values.
 */
package com.garrorex.app;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so the Java runtime computes one from the class shape, and
 * changing the fields can make instances serialized earlier unreadable.
 */
public class UpcomingReservation implements  Serializable
{

    public UpcomingReservation() {}

    public int TypeID = 0;
    public int AppointmentID = 0;
    public int TrainingCustomerID =0;
    public int FitnessCustomerID =0;
    public boolean Consumed = false;
    public String StartDateTime = "";
    public String EndDateTime = "";
    public int Duration = 0;
    public String Notes = "";
    public int ClubID=0;
    public String ClubDescription ="";
    public String AmenityDescription = "";
    public String OtherCustomerNames="";
    public String TrainerName = "";
    public int TrainerID=0;
    public long startTime= 0;
    public int day;

}
