/*
 * Plain serializable record of a club amenity with public fields. The full constructor fills the
 * descriptive and id fields; the two-argument one sets only the id and description, leaving other
 * strings null and ints 0. PublicSiteURL and the two tracking ids start as "", and no constructor
 * sets ClubName or checked.
 */
package com.garrorex.app;

import java.io.Serializable;

public class Amenity implements Serializable {

	public int AmenityID;
	public String Description;
	public String ShortDescription;
	public String LongDescription;
	public String Email;
	public String Hours;
	public String ManagerName;
	public String Name;
	public String Phone;
	public String URL;
	public String PublicSiteURL = "";
	public String TrackingIdLoggedIn = "";
	public String TrackingIdNotLoggedIn = "";
	public int IconId;
	public int LicensedAmenityId;
	public int AmenityServiceId;
	public int ShowDetail;
	public String ClubName;

	/**
	 * No constructor sets this flag, so it starts false.
	 */
	public boolean checked;

	public Amenity(int amenityID, String description, String email,
			String hours, String managerName, String name, String phone,
			String uRL, String shortDescription, String longDescription,
			int iconId, int licensedAmenityId, int amenityServiceId, int showDetail) {
		AmenityID = amenityID;
		Description = description;
		Email = email;
		Hours = hours;
		ManagerName = managerName;
		Name = name;
		Phone = phone;
		URL = uRL;
		ShortDescription = shortDescription;
		LongDescription = longDescription;
		IconId = iconId;
		LicensedAmenityId = licensedAmenityId;
		AmenityServiceId = amenityServiceId;
		ShowDetail = showDetail;

	}
	public Amenity(int amenityID, String description) {
		AmenityID = amenityID;
		Description = description;

	}
}
