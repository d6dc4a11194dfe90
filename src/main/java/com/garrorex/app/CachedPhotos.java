/*
 * Keeps at most MAX entries, newest first, with at most one entry per employee ID. add moves a
 * re-added employee to the front and, when the list grows past MAX, drops the last entry and
 * returns its ID.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.util.ArrayList;

public class CachedPhotos implements Serializable {
	private static final long serialVersionUID = 1L;
	private final int MAX = 10;
	
	private ArrayList<CachedPhoto> _photos = new ArrayList<CachedPhoto>();
	
	/**
	 * For example, with 10 entries, adding new ID 42 makes 11, so the last entry is removed and
	 * its ID is returned. Re-adding an ID already present keeps the size at 10 and returns 0.
	 */
	public int add(CachedPhoto cachedPhoto) {
		for (int i = 0; i < _photos.size(); i++) { 
			if (_photos.get(i).EmployeeId == cachedPhoto.EmployeeId) {
				_photos.remove(i);
				break;
			}
		}
		
		_photos.add(0,cachedPhoto);
		
		if (_photos.size() > MAX) {
			int id = _photos.get(_photos.size() - 1).EmployeeId;
			_photos.remove(_photos.size() - 1);
			return id;
		}
		
		return 0;
	}
	
	public void clear() {
		_photos.clear();
	}
	
	public boolean containsId(int employeeID) {
		for (int i = 0; i < _photos.size(); i++) 
			if (_photos.get(i).EmployeeId == employeeID)
				return true;
		return false;
	}
	
	public CachedPhoto get(int index) {
		return _photos.get(index);
	}
	
	public CachedPhoto getEmployee(int employeeID) {
		for (int i = 0; i < _photos.size(); i++) 
			if (_photos.get(i).EmployeeId == employeeID)
				return _photos.get(i);
		return null;
	}
	
	/**
	 * Returns the internal list itself, so changes to it alter the cache directly and bypass the
	 * MAX limit.
	 */
	public ArrayList<CachedPhoto> list() {
		return _photos;
	}
	
	public void remove(int index) {
		_photos.remove(index);
	}
	
	public void set(int index, CachedPhoto value) {
		_photos.set(index, value);
	}
	
	public int size(){
		return _photos.size();
	}
}
