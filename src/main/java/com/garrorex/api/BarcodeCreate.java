package com.garrorex.api;

import java.io.Serializable;

/**
 This is the input object that will create a Barcode at the server.
 */
public class BarcodeCreate implements Serializable {

    /**
     On Android, that might be the DeviceID returned by Settings.Secure.ANDROID_ID, or might instead be a randomly generated GUID that is stored in the app's data.
     */

    public String ClientOSID;

    /**
     Name of the calling client.
     */

    public String ClientName;

    /**
     If flag is set, then look for the requesting ClientOSID, and if it exists, overwrite the existing data.
     */

    public boolean OverwriteExisting;

    /**
     * Empty IDs and no overwrite are the defaults until the caller fills them in.
     */
    public BarcodeCreate() {

        ClientOSID = "";
        ClientName = "";
        OverwriteExisting = false;
    }

}
