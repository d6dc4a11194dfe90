/*
 * Describes one circular geofence in a serializable form and converts it into a Play Services
 * Geofence or a plain Location. The name doubles as the geofence request id, and the defaults make
 * a fence that never expires, reports entry, exit and dwell, and counts a dwell after 15 seconds
 * inside.
 */
package com.garrorex.lib;

import android.location.Location;

import com.google.android.gms.location.Geofence;

import java.io.Serializable;

public class GeofenceTarget implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id = 0;
	public String name = "";
	public double latitude = 0.0f;
	public double longitude = 0.0f;
	public float radius = 75.0f;
	public long duration = Geofence.NEVER_EXPIRE;
	public int notify = Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL;
	/**
	 * Loitering delay in milliseconds: 15000 means a dwell fires after 15 seconds inside the
	 * fence.
	 */
	public int dwell=15000;
	/**
	 * 0 leaves the builder's default responsiveness in place; any other value is passed to
	 * setNotificationResponsiveness in milliseconds.
	 */
	public int respTime=0;
	public double currentDistance = 0.0f;

	//------------------------------------------------------------------------------
	public GeofenceTarget(int id, String name, double lat, double lng, float radius, int notify) {
		this.id=id;
		this.name = name;
		latitude = lat;
		longitude = lng;
		this.radius = radius;
		this.notify = notify;
	}

	//------------------------------------------------------------------------------
	public GeofenceTarget(String name, double lat, double lng) {
		// Leaves id at 0 so GeofenceSettings.addTarget assigns the next free one, and keeps the
		// default radius and transitions.
		this.name = name;
		latitude = lat;
		longitude = lng;
	}

	//------------------------------------------------------------------------------
	public GeofenceTarget(String name, double lat, double lng, float radius, int notify) {
		// The id stays 0, so one is assigned when the target is added to GeofenceSettings.
		this.name = name;
		latitude = lat;
		longitude = lng;
		this.radius = radius;
		this.notify = notify;
	}

	//------------------------------------------------------------------------------
	public void setRadius(int radius) {
		this.radius = radius;
	}

	//------------------------------------------------------------------------------
	/**
	 * @return	Geofence initiated from GeofenceTarget parameters.
	 */
	public Geofence toGeofence() {
		Geofence geofence;
		// Both branches build the same fence; the second only adds the responsiveness setting.
		if(respTime==0){
			geofence = new Geofence.Builder().
					setRequestId(name).
					setTransitionTypes(notify).
					setCircularRegion(latitude, longitude, radius).
					setExpirationDuration(duration).
					setLoiteringDelay(dwell).
					build();
		}else{
			geofence = new Geofence.Builder().
					setRequestId(name).
					setTransitionTypes(notify).
					setCircularRegion(latitude, longitude, radius).
					setExpirationDuration(duration).
					setLoiteringDelay(dwell).
					setNotificationResponsiveness(respTime).
					build();
		}
		return geofence;
	}

	//-----------------------------------------------------------------------------
	/**
	 * @return	Location initiated from GeofenceTarget parameters.
	 */
	public Location toLocation() {
		Location loc = new Location("");
		loc.setLatitude(latitude);
		loc.setLongitude(longitude);
		return loc;
		
	}
	
	
}
