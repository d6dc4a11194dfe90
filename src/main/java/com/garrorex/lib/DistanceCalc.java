/*
 * Computes the great-circle distance in miles between two latitude/longitude points given in
 * degrees, by the haversine formula or the spherical law of cosines, and formats a distance for
 * display. Both calculators return 99999 when the first point's latitude or longitude is exactly
 * zero, and both log every result. getDistanceText shows that value, like zero, as an empty
 * string.
 */
package com.garrorex.lib;

import android.util.Log;

import java.text.NumberFormat;

public class DistanceCalc {

    // Haversine (input in degrees)
    public static double calculateDistance(double x1,
                                           double y1, double x2, double y2) {

        double deltaLatitude;
        double deltaLongitude;
        double H;
        double sinSquareHalfDeltaLatitude, sinSquareHalfDeltaLongitude;

        double EARTH_RADIUS_MILES = 3958.75;

        double distance;

        // Only the first point is checked, with zero treated as the no-location marker.
        if (x1 != 0 && y1 != 0) {
            deltaLatitude = Math.toRadians(x2 - x1);
            deltaLongitude = Math.toRadians(y2 - y1);

            // These hold the sines of the half deltas; they are squared in H.
            sinSquareHalfDeltaLatitude = Math.sin(deltaLatitude / 2);
            sinSquareHalfDeltaLongitude = Math.sin(deltaLongitude / 2);

            H = Math.pow(sinSquareHalfDeltaLatitude, 2) + Math.pow(sinSquareHalfDeltaLongitude, 2)
                    * Math.cos(Math.toRadians(x1)) * Math.cos(Math.toRadians(x2));

            // For identical points H is 0, so the distance is 0.
            distance = 2 * EARTH_RADIUS_MILES
                    * Math.atan2(Math.sqrt(H), Math.sqrt(1 - H));
        } else {
            distance = 99999;
        }
        Log.d("distance", Double.toString(distance) + " for Location 1:" + Double.toString(x1) + "," + Double.toString(y1) + "  Location 2:" + Double.toString(x2) + "," + Double.toString(y2));
        return distance;
    }

    // Spherical law of cosines (input in degrees)
    public static double calculateDistance2(double x1,
                                            double y1, double x2, double y2) {

        double distance;

        double longDiff;
        double latOnePointInRad;
        double latTwoPointInRad;
        double distanceInMile;

        double EARTH_RADIUS_MILES = 3958.75;

        if (x1 != 0 && y1 != 0) {
            longDiff = Math.toRadians(y2 - y1);
            latOnePointInRad = Math.toRadians(x1);
            latTwoPointInRad = Math.toRadians(x2);

            // The cosine sum is clamped to [-1, 1] because rounding can push it slightly past 1
            // for near or identical points, which would make acos return NaN.
            distanceInMile = EARTH_RADIUS_MILES * (Math.acos(Math.min(1.0, Math.max(-1.0, Math.sin(latOnePointInRad) * Math.sin(latTwoPointInRad) + Math.cos(latOnePointInRad) * Math.cos(latTwoPointInRad) * Math.cos(longDiff)))));
            distance = distanceInMile;
        } else {
            distance = 99999;
        }
        Log.d("distance", Double.toString(distance) + " for Location 1:" + Double.toString(x1) + "," + Double.toString(y1) + "  Location 2:" + Double.toString(x2) + "," + Double.toString(y2));
        return distance;
    }

    public static String getDistanceText(double mDistance) {
        String formattedDistance = "";

        // Example: 1234.6 gives "1,235 mi" in a locale with comma grouping, 12.4 gives "12 mi",
        // and 3.27 gives "3.3 mi".
        if (mDistance == 0 || mDistance > 50000) {
            formattedDistance = "";
        } else if (mDistance >= 1000) {
            formattedDistance = NumberFormat.getIntegerInstance().format(Math.round(mDistance)) + " mi";
        } else if (mDistance >= 9.95) {
            formattedDistance = String.format("%d", Math.round(mDistance)) + " mi";
        } else {
            formattedDistance = String.format("%.1f", mDistance) + " mi";
        }
        return formattedDistance;
    }

}
