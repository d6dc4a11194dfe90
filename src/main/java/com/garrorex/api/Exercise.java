/*
 * Serializable exercise entry in a workout: sequence, set, reps, weight, duration, calories,
 * distance, notes, equipment and dates.
 */
package com.garrorex.api;

import java.io.Serializable;

public class Exercise implements Serializable {

    public String ExerciseId;
    public String WorkoutId;
    public int SeqNo;
    public String Description;
    public int SetNo;
    public int Reps;
    public float Weight;
    public int Duration;
    public int Calories;
    /**
     * A boxed Double, so the distance can be null when it is not given.
     */
    public Double Distance;
    public String Notes;
    public int IsActive;
    public int EquipmentId;
    public String CreateDate;
    public String ModifiedDate;
    public String level;
}
