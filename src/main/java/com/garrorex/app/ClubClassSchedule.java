/*
 * Pairs a club with its list of classes. The list stays null until setClasses, so getClassCount
 * returns 0 before then while getClass would throw. getAllClasses and getClasses return the same
 * list.
 */
package com.garrorex.app;

import java.util.ArrayList;

public class ClubClassSchedule {

	private Club club;
	private ArrayList<AerobicClass> classes;
	
	public ClubClassSchedule(Club club) {
		this.club = club;
	}
	
	public ArrayList<AerobicClass> getAllClasses() {
		return this.classes;
	}
	
	public AerobicClass getClass(int index) {
		return classes.get(index);
	}
	
	public ArrayList<AerobicClass> getClasses() {
		return classes;
	}
	
	public Club getClub() {
		return club;
	}
	
	public int getClassCount() {
		if (classes == null)
			return 0;
		return classes.size();
	}
	
	public void setClasses(ArrayList<AerobicClass> aclasses) {
		classes = aclasses;
	}
	
}
