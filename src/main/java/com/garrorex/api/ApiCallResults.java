package com.garrorex.api;

import java.util.HashMap;

/**
 * Keeps transport status (Call fields) apart from the server's own reply (Success, Message, Data).
 */
public class ApiCallResults {
    //
    // These manage the status of the actual CALL.
    //
    public boolean CallSuccess;
    public String CallMessage;
    public int CallStatusCode;
    public String CallStatusMessage;
    //
    // These managae the return from the actual API call.
    //
    public boolean Success;
    public String UTCServerTime;
    public String Message;
    public Object Data;
    //
    // This is a ref to the httpheaders for cases where we need to get to them.
    //
    public HashMap<String, String> HttpHeaders;

    /**
     * Starts as a failure, so a call that never finishes reads as failed.
     */
    public ApiCallResults() {
        //
        // First the call information - Assume it will fail on init.
        //
        CallSuccess = false;
        CallStatusCode = 0;
        CallMessage = "";
        CallStatusMessage = "";
        //
        // Now the server return info.
        //
        Success = false;
        Message = "";
        UTCServerTime = "";
        HttpHeaders = new HashMap<String, String>();
    }

    /**
     * Sets only the transport status; the server fields keep the failure defaults from this().
     */
    public ApiCallResults(boolean lSuccess, String lMessage) {
        this();
        //
        // First the call information.
        //
        CallSuccess = lSuccess;
        CallMessage = lMessage;
    }
}
