/*
 * Serializable record of an employee ID and its DummyPhoto flag. It is the entry type kept in
 * CachedPhotos.
 */
package com.garrorex.app;

import java.io.Serializable;

public class CachedPhoto implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int EmployeeId = 0;
	public boolean DummyPhoto = true;
	
	public CachedPhoto() {
		
	}
	
	public CachedPhoto(int employee_id, boolean dummyPhoto) {
		EmployeeId = employee_id;
		DummyPhoto = dummyPhoto;
	}
}
