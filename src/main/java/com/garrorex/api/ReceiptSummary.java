/*
 * Summarises one receipt by communication ID, creation date and subject.
 */
package com.garrorex.api;

import java.io.Serializable;

	public class ReceiptSummary implements Serializable 
	{
		public int     CustomerCommunicationID = 0;
		public String  CreateDate = "";
		public String  Subject    = "";

		/**
		 * The constructor overwrites the initializers, so a null argument leaves that field null
		 * rather than empty.
		 */
		public ReceiptSummary (int _CustomerCommunicationID, String _CreateDate, String _Subject)
		{
			CustomerCommunicationID = _CustomerCommunicationID;
			CreateDate = _CreateDate;
			Subject = _Subject;
		}
	}
