/*
 * Serializable geofence settings for one club: the entry radius and the exit radius.
 */
package com.garrorex.api;

import java.io.Serializable;

public class GeofenceClub implements Serializable
{
    public int ClubId;
    public int ExitRadius;
    public int EntryRadius;
}
