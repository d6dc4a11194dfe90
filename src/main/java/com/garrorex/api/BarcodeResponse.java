package com.garrorex.api;

import java.io.Serializable;

/** 
This is the result of querying the API.
*/
public class BarcodeResponse implements Serializable {
	
    public int MobileBarcodeID;
    public String SecretKey;
    public int StatusCode;
    public String ServerTime;
    
    /**
     * Starts at -1 so a reply that never set StatusCode can be told apart from 0.
     */
    public BarcodeResponse() {
    	StatusCode = -1;
    }

}
