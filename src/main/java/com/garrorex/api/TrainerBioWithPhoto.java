/*
 * Describes a trainer by certificates, ID, hobbies, name, title and photo bytes.
 */
package com.garrorex.api;

import java.io.Serializable;

public class TrainerBioWithPhoto implements Serializable {

	public String Certificates;
	public int EmployeeID;
	public String Hobbies;
	public String Name;
	public byte[] Photo;
	public String Title;

	/**
	 * Photo stores the caller's array reference, so later changes to that array show here.
	 */
	public TrainerBioWithPhoto( String _Certificates, int _EmployeeID, String _Hobbies,
			String _Name, byte[] _Photo, String _Title) {
			Certificates =_Certificates;
			EmployeeID =_EmployeeID;
			Hobbies =_Hobbies;
			Name =_Name;
			Photo =_Photo;
			Title =_Title;
	}
	
	/**
	 * With no field initializers, the strings and Photo stay null and EmployeeID stays zero.
	 */
	public TrainerBioWithPhoto() {
		// initialize to defaults         
	}	
	
}
