package com.garrorex.api;

import java.io.Serializable;

/**
 This is the input object that will create a Barcode at the server.
 */
public class BarcodeRequest implements Serializable {

    /**
     On Android, that might be the DeviceID returned by Settings.Secure.ANDROID_ID, or might instead be a randomly generated GUID that is stored in the app's data.
     */

    public String DeviceID;

    /**
     If flag is set, then look for the requesting ClientOSID, and if it exists, overwrite the existing data.
     */

    public boolean IsOverwriteExisting;

    /**
     This is the ipaddress of the client.
     */

    public String IPAddress;
}
