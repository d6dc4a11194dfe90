/*
 * Serializable favorite-instructor record holding an instructor id and a modification time in
 * epoch milliseconds.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.util.Date;

public class FavoriteInstructor2 implements Serializable {
    private static final long serialVersionUID = 1;

    public int InstructorId = 0;
    public long ModifiedDate = 0;

    public FavoriteInstructor2() {
    }

    /**
     * Stamps the current time; the two-argument constructor keeps the given one.
     */
    public FavoriteInstructor2(int instructorId) {
        InstructorId = instructorId;
        ModifiedDate = new Date().getTime();
    }

    public FavoriteInstructor2(int instructorId, long modifiedDate) {
        InstructorId = instructorId;
        ModifiedDate = modifiedDate;
    }
}
