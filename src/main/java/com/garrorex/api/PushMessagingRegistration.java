/*
 * Registers a customer's device token for an app, with a push opt-in flag.
 */
package com.garrorex.api;

import java.io.Serializable;

public class PushMessagingRegistration implements Serializable 
{
	public int CustomerID;
	public String DeviceID;
	public String DeviceToken;
	public int AppID;
	public boolean PushOptInFlag;
}
