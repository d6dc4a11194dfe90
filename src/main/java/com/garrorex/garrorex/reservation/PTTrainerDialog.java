/*
 * Serializable chosen slot plus trainer details, returned in the confirm result extra.
 */
package com.garrorex.garrorex.reservation;

import java.io.Serializable;

public class PTTrainerDialog implements Serializable{
	PTAvailableSchedule schedule;
	byte[] trainerPhoto;
	String trainerName;
}
