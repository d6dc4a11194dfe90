/*
 * Asks for a club's training schedule by trainer row ID.
 */
package com.garrorex.api;

import java.io.Serializable;

public class TrainingScheduleRequestByTrainer implements Serializable
{
	public int ClubID = 0;
	public int DexRowID = 0;
}
