/*
 * Returns a token and a message from verifying an account.
 */
package com.garrorex.api;

import java.io.Serializable;

public class VerifyAccountStatus implements Serializable
{
	public String Token;
	public String Message;
}
