/*
 * Carries a member's reply to one message: its ID plus which of four actions occurred.
 */
package com.garrorex.api;

public class MessageResponse 
{
	public int MessageId;
	public boolean ActionClick;
	public boolean DismissClick;
	public boolean RemindClick;
	public boolean ReadMessage;
	
	/**
	 * Arguments follow field order, and nothing stops several flags being true at once.
	 */
	public MessageResponse(int _MessageId, boolean _ActionClick, boolean _DismissClick,
			               boolean _RemindClick, boolean _ReadMessage)
	{
		MessageId    = _MessageId;
		ActionClick  = _ActionClick;
		DismissClick = _DismissClick;
		RemindClick  = _RemindClick;
		ReadMessage  = _ReadMessage;
	}
}
