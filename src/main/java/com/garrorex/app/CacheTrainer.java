/*
 * Serializable pair of a trainer ID and that trainer's photo bytes.
 */
package com.garrorex.app;

import java.io.Serializable;

public class CacheTrainer implements Serializable {
	public int trainerID;
	public byte[] photo;
}
