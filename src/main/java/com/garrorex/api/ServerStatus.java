/*
 * Gathers the outcome of checks against web, app and database servers, each with a success flag
 * and error text.
 */
package com.garrorex.api;

	// Network connectivity test

	public class ServerStatus
	{
		// 1 - Web Server
		
		public String  WebHostName = "";
		/**
		 * Defaults are false and empty, so a check that never ran reads as a failure with no
		 * message.
		 */
		public boolean WebSuccess  = false;
		public String  WebErrorMsg = "";
		public String  WebStatusCode = "";
		public String  WebStatusMag  = "";

		
		// 2 - App Server
		
		public String  AppHostName = "";
		public boolean AppSuccess  = false;
		public String  AppErrorMsg = "";
		
		// 3 - Database Server
		
		public boolean DBSuccess  = false;
		public String  DBErrorMsg = "";
	}
