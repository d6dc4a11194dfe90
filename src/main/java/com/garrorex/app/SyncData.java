/*
 * Holds one sync entry: an action, the table it applies to, and its data as a string.
 */
package com.garrorex.app;

public class SyncData {
    public String action;
    public String table;
    public String data;

    public SyncData(String action, String table, String data)
    {
        this.action = action;
        this.table = table;
        this.data = data;
    }

}
