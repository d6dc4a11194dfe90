/*
 * Serializable, ordered list of favorite instructors matched by integer InstructorId, supporting
 * add, lookup, removal and a quoted comma list of ids. Searches scan from the front and act on the
 * first matching entry; add does not check for duplicates.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.util.ArrayList;

public class FavoriteInstructors2 implements Serializable {
    private static final long serialVersionUID = 2;

    /**
     * Shared by reference: the list constructor adopts the caller's list and list() returns this
     * one.
     */
    private ArrayList<FavoriteInstructor2> _favorites = new ArrayList<FavoriteInstructor2>();

    public FavoriteInstructors2() {
    }

    public FavoriteInstructors2(ArrayList<FavoriteInstructor2> favorites) {
        _favorites = favorites;
    }

    public void add(FavoriteInstructor2 favorite) {
        _favorites.add(favorite);
    }

    /**
     * Wraps the id in a new FavoriteInstructor2, which stamps the current time as its
     * ModifiedDate.
     */
    public void add(int InstructorId) {
        _favorites.add(new FavoriteInstructor2(InstructorId));
    }

    public void clear() {
        _favorites.clear();
    }

    public boolean containsId(int instructorId) {
        for (int i = 0; i < _favorites.size(); i++) {
            if (_favorites.get(i).InstructorId == instructorId) {
                return true;
            }
        }
        return false;
    }

    public int indexOf(int instructorId) {
        for (int i = 0; i < _favorites.size(); i++) {
            if (_favorites.get(i).InstructorId == instructorId) {
                return i;
            }
        }
        return -1;
    }

    public FavoriteInstructor2 get(int i) {
        return _favorites.get(i);
    }

    public ArrayList<FavoriteInstructor2> list() {
        return _favorites;
    }

    /**
     * Wraps each id in single quotes with commas between, so ids 4 and 17 give '4','17'; an empty
     * list gives an empty string.
     */
    public String listForSql() {
        StringBuilder instructors = new StringBuilder();
        for (int i = 0; i < _favorites.size(); i++) {
            instructors.append("'" + _favorites.get(i).InstructorId + "'");
            if (i < _favorites.size() - 1) {
                instructors.append(",");
            }
        }
        return instructors.toString();
    }


    public void remove(int index) {
        _favorites.remove(index);
    }

    /**
     * Removes only the first entry with this id and stops, so the loop never continues over
     * shifted indexes.
     */
    public void removeFavorite(int instructorId) {
        for (int i = 0; i < _favorites.size(); i++) {
            if (_favorites.get(i).InstructorId == (instructorId)) {
                _favorites.remove(i);
                break;
            }
        }
    }

    public void set(int index, FavoriteInstructor2 favorite) {
        _favorites.set(index, favorite);
    }

    public int size() {
        return _favorites.size();
    }
}
