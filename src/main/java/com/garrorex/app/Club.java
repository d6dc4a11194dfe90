/*
 * Serializable club record holding location, contact, type, optional manager names and a distance
 * used for display. The constructors differ only in which fields they fill. One takes the distance
 * directly, one computes it from a center point through DistanceCalc, and the others leave it at
 * 0. getDistanceText treats a distance of 0 as unknown and returns an empty string for it.
 */
package com.garrorex.app;

import com.garrorex.lib.DistanceCalc;

import java.io.Serializable;
import java.text.NumberFormat;

public class Club implements Serializable {
	
	/**
	 * Fields are package-private, so code in this package can read and set them directly as well
	 * as through the accessors.
	 */
	String club_id;
	String description;
	String city;
	String address;
	String state;
	String countryCode;
	String zip;
	double latitude;
	double longitude;
	String phone;
	double distance;
	int clubTypeId;
	String clubType;
	String nextClass;
	String OperationsManager;
	String SalesManager;
	String TrainingManager;

	/**
	 * Leaves every field at null or 0, so getDistanceText returns "" until setDistance is called.
	 */
	public Club() {
		
	}
	
	public Club(String clubID, String description, String city, String address, 
			String state, String countryCode, String zip, double latitude, 
			double longitude, String phone, int clubTypeId, String clubType) {
		this.club_id = clubID;
		this.description = description;
		this.city = city;
		this.address = address;
		this.state = state;
		this.countryCode = countryCode;
		this.zip = zip;
		this.latitude = latitude;
		this.longitude = longitude;
		this.phone = phone;
		this.clubTypeId = clubTypeId;
		this.clubType = clubType;
	}

	public Club(String clubID, String description, String city, String address, 
			String state, String countryCode, String zip, double latitude, 
			double longitude, String phone, int clubTypeId, String clubType,
			String operationsManager, String salesManager, String trainingManager) {
		this.club_id = clubID;
		this.description = description;
		this.city = city;
		this.address = address;
		this.state = state;
		this.countryCode = countryCode;
		this.zip = zip;
		this.latitude = latitude;
		this.longitude = longitude;
		this.phone = phone;
		this.clubTypeId = clubTypeId;
		this.clubType = clubType;
		this.OperationsManager = operationsManager;
		this.SalesManager = salesManager;
		this.TrainingManager = trainingManager;
	}

	public Club(String clubID, String description, String city, String address, String state,
				String countryCode, String zip, double latitude, double longitude,
				String phone, double distance, int clubTypeId, String clubType) {
		this.club_id = clubID;
		this.description = description;
		this.city = city;
		this.address = address;
		this.state = state;
		this.countryCode = countryCode;
		this.zip = zip;
		this.latitude = latitude;
		this.longitude = longitude;
		this.phone = phone;

		this.distance = distance;
		this.clubTypeId = clubTypeId;
		this.clubType = clubType;
	}
	
	public Club(String clubID, String description, String city, String address, 
			String state, String countryCode, String zip, double latitude,
			double longitude, String phone, double centerLatitude, 
			double centerLongitude, int clubTypeId, String clubType) {
		this.club_id = clubID;
		this.description = description;
		this.city = city;
		this.address = address;
		this.state = state;
		this.countryCode = countryCode;
		this.zip = zip;
		this.latitude = latitude;
		this.longitude = longitude;
		this.phone = phone;
		// Distance is computed once, from this club's coordinates to the given center. A later
		// setDistance call overrides it.
		this.distance = DistanceCalc.calculateDistance2(latitude, longitude, centerLatitude, centerLongitude);
		this.clubTypeId = clubTypeId;
		this.clubType = clubType;
	}

	public String getClubId() {
		return club_id;
	}
	
	public int getClubTypeId() {
		return clubTypeId;
	}

	public String getClubType() {
		return clubType;
	}
	
	/**
	 * Returns "" for 0 or anything over 50000. From 1000 up it rounds with locale grouping, so
	 * 1234.6 gives "1,235 mi". From 9.95 up it gives a whole number, so 12.4 gives "12 mi". Below
	 * that it keeps one decimal, so 3.14 gives "3.1 mi". The 9.95 cut-off exists because those
	 * values would otherwise format as "10.0".
	 */
	public String getDistanceText() {
		if (distance == 0 || distance > 50000)
			return "";
		if (distance >= 1000)
			return NumberFormat.getIntegerInstance().format(Math.round(distance)) + " mi";
		if (distance >= 9.95)
			return String.format("%d", Math.round(distance)) + " mi";
		return String.format("%.1f", distance) + " mi";
	}
	
	public double getDistance() {
		return distance;
	}
	
	public void setDistance(double dist) {
		distance = dist;
	}

	public String getAddress() {
		return address;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * A null part prints as "null", because the parts are joined with string concatenation.
	 */
	public String getCityState() {
		return city + ", " + state + " " + zip;
	}
	
	public String getCity() {
		return this.city;
	}

	public String getState() {
		return this.state;
	}

	public String getPhone() {
		return this.phone;
	}
	
	public double getLatitude() {
		return this.latitude;
	}
	
	public double getLongitude() {
		return this.longitude;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setNextClass(String nextClass) {
		this.nextClass = nextClass;
	}

	public String getNextClass() {
		return this.nextClass;
	}

	public String getOperationsManager() {
		return OperationsManager;
	}

	public String getSalesManager() {
		// Only this manager getter replaces null with an empty string; the other two can return
		// null.
		return SalesManager == null ? "" : SalesManager;
	}

	public String getTrainingManager() {
		return TrainingManager;
	}
}
