/*
 * Pairs a member account with a flag for creating rather than verifying.
 */
package com.garrorex.api;

public class VerifyAccountData
{
	public  MemberAccount MemberAccount;	
	public  boolean IsCreate;
}
