/*
 * Records one past training session: barcode, trainer, club and start time.
 */
package com.garrorex.api;

import java.io.Serializable;

public class TrainingHistory implements Serializable
{
	public String TrainingBarcode = "";
	public Employee Trainer = new Employee();
	public Club Club = new Club();
	public String StartDateTime = "";
}
