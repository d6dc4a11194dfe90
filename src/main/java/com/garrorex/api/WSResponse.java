/*
 * Generic reply wrapper whose Value is an Object that callers must cast.
 */
package com.garrorex.api;

public class WSResponse
{
	public Object  Value;
	public boolean Success;
	public String  Message;
}
