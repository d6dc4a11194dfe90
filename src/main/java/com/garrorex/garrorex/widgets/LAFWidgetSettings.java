/*
 * Serializable holder of three display switches, each defaulting to true.
 */
package com.garrorex.garrorex.widgets;

import java.io.Serializable;

public class LAFWidgetSettings implements Serializable {
	
	/**
	 * Kept fixed so that stored instances still deserialize after compatible class changes.
	 */
	private static final long serialVersionUID = 1L;

	public boolean showAppointments = true;
	public boolean showContactlessCheckin = true;
	public boolean showMessages = true;
	
	
}
