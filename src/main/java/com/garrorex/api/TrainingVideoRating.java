/*
 * Holds one rating, as a double, for a training video.
 */
package com.garrorex.api;

public class TrainingVideoRating
{
	public int VideoId = 0;
	public double Rating = 0.0d;
}
