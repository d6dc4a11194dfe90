/*
 * Holds one queued API call as read back from the store: its row id, its method name, its JSON
 * body and whether it must be sent with the member's credentials.
 */
package com.garrorex.app;

public class LazyApiCallRecord {
	public long id;
	public String methodName;
	public boolean requiresLogin;
	public String jsonData;
	
	public LazyApiCallRecord(){
		
	}
	public LazyApiCallRecord(long id, boolean requiresLogin, String methodName, String jsonData) {
		super();
		this.id = id;
		this.methodName = methodName;
		this.requiresLogin = requiresLogin;
		this.jsonData = jsonData;
	}
	public LazyApiCallRecord(long id, int requiresLoginAsInt, String methodName, String jsonData) {
		super();
		this.id = id;
		this.methodName = methodName;
		// Any nonzero value means true, so 1 and -1 both require login.
		this.requiresLogin = (requiresLoginAsInt==0)?false:true;
		this.jsonData = jsonData;
	}
}
