/*
 * Data holder for an instructor; the four-argument constructor takes title before bio, unlike the
 * field order.
 */
package com.garrorex.app;

public class Instructor {
	
	public int Id;
	public String Name;
	public String Bio;
	public String Title;
	
	public Instructor()
	{
		
	}

	public Instructor(int id, String name, String title, String bio) {
		super();
		this.Id = id;
		this.Name = name;
		this.Bio = bio;
		this.Title = title;
	}	
	
	
	
}
