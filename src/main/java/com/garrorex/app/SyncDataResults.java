/*
 * Pairs a list of SyncData entries with a server UTC time kept as a string.
 */
package com.garrorex.app;

import java.util.ArrayList;

public class SyncDataResults {
    public String UTCServerTime;
    public ArrayList<SyncData> syncData;

}
