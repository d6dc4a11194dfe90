/*
 * Holds member status strings and a cached expiry flag; setExpired computes the flag, and
 * getExpired returns it, false until setExpired has run.
 */
package com.garrorex.api;

import java.io.Serializable;

import com.garrorex.lib.Lib;

public class MemberStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	public String Status;
	public String ExpDate;
	public String StatusBgColor;
	public String ServerTime;

	private boolean _IsExpired;

	/**
	 * The parameters shadow the fields of the same name, so those fields stay unchanged; a null
	 * ExpDate throws NullPointerException.
	 */
	public void setExpired(String ServerTime, String ExpDate) {
		// An empty date or one in 1900 means no expiration
		if (ExpDate.length() == 0 || ExpDate.contains("1900"))
			_IsExpired = false;

		else
			_IsExpired = Lib.compareDatesByCompareTo(ExpDate, ServerTime);
	}

	public boolean getExpired() {
		return _IsExpired;
	}

}
