/*
 * A record of an app-activity event: a type, a member id, a Date, login and network flags, and
 * optional details text.
 */
package com.garrorex.app;

import java.util.Date;

public class TrackingAppActiveRecord {

    public TrackingAppActiveRecord(){

    }
    /**
     * locationTimestamp is in milliseconds since the epoch, as the Date constructor expects.
     */
    public TrackingAppActiveRecord(String type, int customer, long locationTimestamp, boolean loggedIn, boolean networkConnection, String details){
        this.type = type;
        this.memberId = customer;
        this.dt = new Date(locationTimestamp);
        this.Details = details;
        this.loggedIn = loggedIn;
        this.networkConnecion = networkConnection;
    }

    /**
     * This constructor leaves Details null.
     */
    public TrackingAppActiveRecord(String type, int customer, long locationTimestamp, boolean loggedIn, boolean networkConnection){
        this.type = type;
        this.memberId = customer;
        this.dt = new Date(locationTimestamp);
        this.loggedIn = loggedIn;
        this.networkConnecion = networkConnection;
    }


    public Date dt;
    public String Details;
    public int memberId;
    public String type;
    public boolean networkConnecion;
    public boolean loggedIn;
}
