/*
 * Pairs a success flag with a message; the constructor sets both.
 */
package com.garrorex.api;

import java.io.Serializable;

	public class ResultMessage implements Serializable
	{
		public boolean Result  = false;
		public String  Message = "";
		
		public ResultMessage(boolean _Result, String _Message) 
		{
			Result  = _Result;
			Message = _Message;
		}
	}
