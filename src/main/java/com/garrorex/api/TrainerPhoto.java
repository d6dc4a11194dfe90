/*
 * Pairs a trainer name with raw photo bytes.
 */
package com.garrorex.api;

	public class TrainerPhoto 
	{
		public String  Name;
		public byte[]   Photo;
	}
