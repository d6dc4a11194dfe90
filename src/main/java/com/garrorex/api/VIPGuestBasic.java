/*
 * Basic record of a guest and guest pass: contact details, join outcome, and creation, issue and
 * expiry dates.
 */
package com.garrorex.api;

import java.io.Serializable;
import java.util.Date;

public class VIPGuestBasic implements Serializable
{	
	public int GuestID = 0;
	public int ClubID = 0;
	public String FirstName = "";
	public String LastName  = "";
	public String Phone = "";
	public String CellPhone = "";
	public String Email = "";
	public int JoinOutcomeID = 0;
	/**
	 * Each initializer makes a Date holding the current time, which the no-argument constructor
	 * then overwrites.
	 */
	public Date CreateDate = new Date();
	public int GuestPassID = 0;
	public int GuestPassTypeID = 0;
	public Date IssueDate = new Date();	
	public Date ExpireDate = new Date();
	
	/**
	 * The three dates get the same constant, so every one of them differs from a real current
	 * timestamp; the IDs stay zero and the strings empty.
	 */
	public  VIPGuestBasic()
	{
		// Default the dates to a fixed placeholder in year 1
		CreateDate.setTime(-62135568000000L);
		ExpireDate.setTime(-62135568000000L);
		IssueDate.setTime(-62135568000000L);
	}

	/**
	 * The Date arguments are stored as given, not copied, so a caller's later change to one shows
	 * here, and a null argument leaves that field null.
	 */
	public  VIPGuestBasic( int _GuestID, int _ClubID, String _FirstName, String _LastName, String _Phone,
			               String _CellPhone, String _Email, int _JoinOutcomeID, Date _CreateDate, int _GuestPassID,
			               int _GuestPassTypeID, Date _IssueDate, Date _ExpireDate )
	{
		GuestID       = _GuestID;
		ClubID        = _ClubID;
		FirstName     = _FirstName;
		LastName      = _LastName;
		Phone         = _Phone;
		CellPhone     = _CellPhone;
		Email         = _Email;
		JoinOutcomeID = _JoinOutcomeID;
		CreateDate    = _CreateDate;
		GuestPassID     = _GuestPassID;
		GuestPassTypeID = _GuestPassTypeID;
		IssueDate       = _IssueDate;
		ExpireDate      = _ExpireDate;		
	}
}
