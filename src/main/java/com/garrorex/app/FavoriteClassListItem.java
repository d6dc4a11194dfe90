/*
 * Display row for a favorite class, joining the club's name and address with the class's name,
 * hours, instructor and any substitute or cancellation. The constructor fills every field except
 * SubstituteClassName and SubstituteClassInstructor, which stay empty until assigned directly.
 */
package com.garrorex.app;

public class FavoriteClassListItem {

	public FavoriteClassListItem() {
	}

	public FavoriteClassListItem(String clubId, String clubName, String clubAddress, 
			String classId, String className, String classHours, String instructor, int instructorId,
			String substitute, boolean cancelled, int substituteClassId){
		ClubId = clubId;
		ClassId = classId;
		ClassName = className;
		ClubName = clubName;
		ClubAddress = clubAddress;
		ClassHours = classHours;
        Instructor = instructor;
        InstructorId = instructorId;
		Substitute = substitute;
        Cancelled = cancelled;
        SubstituteClassId = substituteClassId;
	}
	
	public String ClubId = "";
	public String ClassId = "";
	public String ClassName = "";
	public String ClubName = "";
	public String ClubAddress = "";
	public String ClassHours = "";
    public String Instructor = "";
    public int InstructorId = 0;
	public String Substitute = "";
	public Boolean Cancelled = false;
	public int SubstituteClassId = 0;
    public String SubstituteClassName ="";
    public String SubstituteClassInstructor ="";

}
