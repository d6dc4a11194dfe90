/*
 * A plain record of an id, an integer type and string data; the full constructor stores its
 * htmlFile argument as recordData.
 */
package com.garrorex.app;

public class TrackingActivityRecord {

    public TrackingActivityRecord(){

    }

    public TrackingActivityRecord(long id, int type, String htmlFile){
        this.id = id;
        this.recordType = type;
        this.recordData = htmlFile;
    }

    public long id;
    public String recordData;
    public int recordType;
}
