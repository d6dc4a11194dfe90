/*
 * Wraps the fused location provider to collect high-accuracy fixes into one location shared by all
 * instances, and announces results with a local broadcast. Construction checks fine-location
 * permission, sets up a 250 ms request and asynchronously seeds the shared fix from the last known
 * location. start or update registers the callback, and each fix overwrites the shared location.
 * With a positive limit, updates stop after limit plus one fixes and ACTION_UPDATED is broadcast.
 * Haversine helpers return distances in miles, meters or feet.
 */
package com.g2.lib

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest

import java.util.Calendar

/**
 * Property initializers and the trailing init block run in declaration order, so initLib sees
 * every field set, including the callback.
 */
class GPSLocationLib(context: Context) {

    var mContext: Context = context
    var mFusedLocationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
    var mLocationRequest: LocationRequest = LocationRequest()
    var mLocationSettingsRequest: LocationSettingsRequest? = null

    /**
     * The init block already calls initLib, so passing true runs it a second time.
     */
    constructor(context: Context, init: Boolean) : this(context) {
        if (init) initLib()
    }

    fun initLib() {
        // Without permission, the request keeps LocationRequest's own defaults and the shared fix
        // is not seeded.
        if (!havePermission()) return
        createLocationRequest()
        updateLocation()
    }

    val ACTION_DONE = "com.garrorex.UpdateFavoritesService.intent.RECEIVER_DONE"
    val ACTION_UPDATED = "com.rensavia.GPSLocation.updated"

    private val UPDATE_INTERVAL_IN_MILLISECONDS: Long = 250
    private val FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS: Long = UPDATE_INTERVAL_IN_MILLISECONDS / 2

    fun createLocationRequest() {
        mLocationRequest.interval = UPDATE_INTERVAL_IN_MILLISECONDS
        mLocationRequest.fastestInterval = FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    fun start() {
        start(0)
    }

    fun start(limit: Int) {
        if (!havePermission()) {
            // Receivers still get ACTION_UPDATED, carrying whatever fix is stored, even when no
            // updates can be requested.
            notifyDone()
            return
        }
        // A limit of 0 or less means updates run until stop is called, and no broadcast is sent.
        loopLimit = limit
        loopCount = 0
        try {
            mFusedLocationClient.requestLocationUpdates(
                mLocationRequest,
                mLocationCallback, Looper.myLooper()
            )
        } catch (unlikely: SecurityException) {
        }

    }

    fun stop() {
        if (!havePermission()) {
            return
        }
        try {
            // Removal matches the callback object, so it must be the same one passed to
            // requestLocationUpdates.
            mFusedLocationClient.removeLocationUpdates(mLocationCallback)
        } catch (unlikely: SecurityException) {
        }

    }

    var mLocationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            super.onLocationResult(locationResult)
            onNewLocation(locationResult.lastLocation)
        }
    }

    var loopLimit: Int = 0
    var loopCount: Int = 0

    private fun onNewLocation(location: Location) {

        Log.i(TAG, "new location: " + location.latitude.toString() + ", " + location.longitude.toString() + " accuracy: " + location.accuracy.toString())

        mLocation = location
        // With a positive limit, updates stop once the limit is exceeded
        if (loopLimit > 0) {
            // With update()'s limit of 4, fixes one to four only store the location. The fifth
            // makes loopCount 5 > 4, which stops updates and broadcasts.
            loopCount += 1
            if (loopCount > loopLimit) {
                stop()

                // This broadcast carries a copy of the fix just stored; receivers can also read
                // the fix through the shared mLocation.
                val intent = Intent(ACTION_UPDATED)
                val location = Location(mLocation)
                intent.putExtra(EXTRA_LOCATION, location)
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent)
            }
        }
    }

    val location: Array<Double>
        get() = arrayOf(
            mLocation.latitude,
            mLocation.longitude,
            mLocation.accuracy.toDouble()
        )

    val isOld: Boolean
        get() {
            val fiveMinutesAgo =
                Calendar.getInstance().timeInMillis - 5 * 60 * 1000
            // A fix exactly 300000 ms old counts as old. A freshly built Location has time 0, so
            // this is true until a fix is stored.
            return mLocation.time <= fiveMinutesAgo
        }

    fun update() {
        update(4)
    }

    fun update(limit: Int) {
        start(limit)
    }

    private fun updateLocation() {
        try {
            if (havePermission()) {
                // Completes asynchronously. mLocation changes only on success with a non-null
                // result; otherwise it keeps its prior value.
                mFusedLocationClient.lastLocation
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful && task.result != null) {
                            mLocation = task.result!!
                        }
                    }
            }
        } catch (ignored: SecurityException) {
        }

    }

    /**
     * Only fine location is checked, so a coarse-only grant reads as no permission.
     */
    fun havePermission(): Boolean = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    private fun notifyDone() {

        val intent = Intent(ACTION_UPDATED)

        // Unlike the limit path, this puts the shared object itself in the extra, not a copy.
        intent.putExtra(EXTRA_LOCATION, mLocation)
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent)
    }

    companion object {
        /**
         * Lives in the companion, so every instance reads and overwrites the same fix.
         */
        var mLocation = Location("")

        const val ACTION_UPDATED = "com.rensavia.GPSLocation.updated"
        const val EXTRA_LOCATION = "location"
    }

    public fun calculateDistance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        // Latitude difference in radians
        val dlat = Math.toRadians(lat2 - lat1)

        // Longitude difference in radians
        val dlng = Math.toRadians(lng2 - lng1)

        // Applying Haversine formula
        var d = Math.pow(Math.sin(dlat / 2), 2.0) + Math.pow(Math.sin(dlng / 2), 2.0) *
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))

        // Central angle in radians. For points one degree of latitude apart, d is about 7.6e-5 and
        // this gives about 0.01745.
        d = 2 * Math.atan2(Math.sqrt(d), Math.sqrt(1 - d))

        // Radius of Earth in miles
        d *= 3958.75

        // Continuing the example, 0.01745 × 3958.75 is about 69.09 miles.
        return d
    }

    public fun calculateDistanceInMeters(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val meterConversion = 1609.34
        // Miles to meters, so the one-degree example gives about 111,194 m.
        return calculateDistance(lat1, lng1, lat2, lng2) * meterConversion
    }

    public fun calculateDistanceInFeet(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        // 5280 feet per mile, about 364,810 ft for one degree of latitude.
        return calculateDistance(lat1, lng1, lat2, lng2) * 5280
    }

    val TAG = "GRPLocationLib"

    init {

        // Any Exception from initLib is swallowed, so construction finishes even if setup fails
        // partway.
        try {
            initLib()
        } catch (e: Exception) {
        }
    }
}
