/*
 * Favorite instructor entry with an active flag and create and modify dates.
 */
package com.garrorex.api;

public class FavoriteInstructor {
    public int InstructorId;
    public int IsActive;
    public String CreateDate;
    public String ModifiedDate;
}
