/*
 * Groups a title, stored in the field named day, and an optional date with a list of AerobicClass
 * objects. The list stays null until setClasses is called; getAllClasses and getClasses both
 * return that same list, and getClassCount counts a null list as 0.
 */
package com.garrorex.app;

import java.util.ArrayList;

public class AerobicClassSchedule {

	private String day;
	private String _date;
	private ArrayList<AerobicClass> classes;

	public AerobicClassSchedule(String title) {
		this.day = title;
	}
	public AerobicClassSchedule(String title, String date) {
		this.day = title;
		this._date = date;
	}
	public ArrayList<AerobicClass> getAllClasses() {
		return classes;
	}

	/**
	 * Returns the title it was given, not the earlier one.
	 */
	public String setTitle(String title) {
		this.day = title;
		return title;
	}

	public String getTitle() {
		return this.day;
	}

	public void setClasses(ArrayList<AerobicClass> classes) {
		this.classes = classes;
	}

	public ArrayList<AerobicClass> getClasses() {
		return this.classes;
	}

	public int getClassCount() {
		if (classes == null)
			return 0;
		return classes.size();
	}

	public String getDate() {
		return _date;
	}

}
