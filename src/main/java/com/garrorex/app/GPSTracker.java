/*
 * Tracks the device position by registering itself as a listener on each enabled provider and
 * seeding from that provider's last known fix. Both getLocation and onLocationChanged pass fixes
 * through setLocation. setLocation keeps only the newest fix by time and copies its coordinates
 * into latitude and longitude. The listener stays registered after getLocation returns, so later
 * fixes keep replacing the stored one until stopUsingGPS is called.
 */
package com.garrorex.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * One-shot device location from the GPS and network providers. getLocation starts updates on
 * every enabled provider and returns the newest last known fix (null when there is none or
 * location permission is not granted); stopUsingGPS ends the updates.
 */
public class GPSTracker implements LocationListener {

    /**
     * Passed to requestLocationUpdates as the minimum time (one minute) and distance (10 m)
     * between updates.
     */
    private static final long MIN_TIME_MS = 60000;
    private static final float MIN_DISTANCE_M = 10;

    private final Context context;
    private final LocationManager locationManager;
    private Location location;
    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        // Holds the application context rather than the given one, so the tracker does not keep an
        // activity alive.
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLocation() {
        if (!canGetLocation() || !havePermission()) return null;
        try {
            // Network is asked first and GPS second; on a tie in fix time the network fix stays,
            // since setLocation only takes a strictly newer one.
            for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
                if (!locationManager.isProviderEnabled(provider)) continue;
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                setLocation(locationManager.getLastKnownLocation(provider));
            }
        } catch (SecurityException ex) {
        }
        // May be a fix from an earlier call or from onLocationChanged; a SecurityException above
        // leaves whatever was stored before it.
        return location;
    }

    /**
     * Stays 0.0 until the first fix is stored.
     */
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** True when the GPS or network provider is switched on. */
    public boolean canGetLocation() {
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public void stopUsingGPS() {
        if (locationManager != null) locationManager.removeUpdates(this);
    }

    private boolean havePermission() {
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    // Keeps the newer of the current and the given fix.
    private void setLocation(Location l) {
        // Example: a stored fix at time 5000 and a new one at 4000 keeps the stored fix; a null
        // fix is ignored.
        if (l == null || (location != null && location.getTime() >= l.getTime())) return;
        location = l;
        latitude = l.getLatitude();
        longitude = l.getLongitude();
    }

    @Override
    public void onLocationChanged(Location l) {
        setLocation(l);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
