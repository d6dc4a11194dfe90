/*
 * One training appointment with customer IDs, consumed flag, start and end strings, length, club
 * and trainer.
 */
package com.garrorex.api;

import java.io.Serializable;

public class TrainingAppointment implements Serializable
{
	public int     ID = 0;
	public int     TrainingCustomerID = 0;
	public int     FitnessCustomerID  = 0;
	public boolean Consumed           = false;
	public String  StartDateTime      = "";
	public String  EndDateTime        = "";
	public int     Durration          = 0;
	/**
	 * Club and Trainer start as fresh objects, so reading them before assignment gives no
	 * NullPointerException.
	 */
	public Club    Club = new Club();
	public Employee Trainer = new Employee();
}
