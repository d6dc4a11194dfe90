/*
 * Serializable list of trainer photos with a date value that stays 0 until set.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.util.ArrayList;

public class CacheTrainerPhoto implements Serializable {
	public long date = 0;
	public ArrayList<CacheTrainer> photos;
}
