/*
 * Keeps an ordered, serializable list of favorite class entries and answers lookups and removals
 * against it. Entries are matched by club id and class id together with either an empty ClassHours
 * or an exact day and hours pair, and the four-key indexOf is the search behind most containsId
 * and removeFavorite overloads. Duplicates are allowed, and lookups scan from the front and act
 * only on the first match.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FavoriteClasses3 implements Serializable {
    private static final long serialVersionUID = 3;

    /**
     * Holds the live list; list() hands out this same reference and the list constructor adopts
     * the caller's list, so changes made through either are seen by both.
     */
    private ArrayList<FavoriteClass2> _favorites = new ArrayList<FavoriteClass2>();

    public FavoriteClasses3() {
    }

    public FavoriteClasses3(ArrayList<FavoriteClass2> favorites) {
        _favorites = favorites;
    }

    public void add(FavoriteClass2 favorite) {
        _favorites.add(favorite);
    }

    public void clear() {
        _favorites.clear();
    }

    /**
     * Matches only entries whose ClassHours is the empty string, so an entry with the same club
     * and class but a set time is not found here.
     */
    public boolean containsId(String clubId, String classId) {
        for (int i = 0; i < _favorites.size(); i++) {
            if (_favorites.get(i).ClubId.equals(clubId) && _favorites.get(i).ClassId.equals(classId) && _favorites.get(i).ClassHours.equals("")) {
                return true;
            }
        }
        return false;
    }

    public boolean containsId(String clubId, String classId, String classDayHour) {
        FavoriteClass2 classParm = new FavoriteClass2(clubId, classId, classDayHour);
        // The lookup uses the day and hours as held by the FavoriteClass2 built from the three
        // arguments.
        int Index = indexOf(classParm.ClubId, classParm.ClassId, classParm.ClassDay, classParm.ClassHours);

        if (Index >= 0) {
            return true;
        }
        return false;
    }

    public boolean containsId(String clubId, String classId, int classDay, String classHour) {
        int Index = indexOf(clubId, classId, classDay, classHour);

        if (Index >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the position of the first entry equal on all four keys, or -1; hours compare as
     * exact strings.
     */
    public int indexOf(String clubId, String classId, int classDay, String classHour) {
        for (int i = 0; i < _favorites.size(); i++) {
            FavoriteClass2 fav = _favorites.get(i);
            if (fav.ClubId.equals(clubId) && fav.ClassId.equals(classId) && fav.ClassDay == classDay && fav.ClassHours.equals(classHour)) {
                return i;
            }
        }
        return -1;
    }

    public FavoriteClass2 get(int i) {
        return _favorites.get(i);
    }

    public ArrayList<FavoriteClass2> list() {
        return _favorites;
    }

    /**
     * Joins every ClassId in single quotes with commas, so ids A1 and B2 give 'A1','B2' and an
     * empty list gives an empty string.
     */
    public String listForSql() {
        StringBuilder classes = new StringBuilder();
        for (int i = 0; i < _favorites.size(); i++) {
            classes.append("'" + _favorites.get(i).ClassId + "'");
            if (i < _favorites.size() - 1) {
                classes.append(",");
            }
        }
        return classes.toString();
    }

    public void remove(int index) {
        _favorites.remove(index);
    }

    public void removeFavorite(String clubId, String classId) {
        for (int i = 0; i < _favorites.size(); i++) {
            if (_favorites.get(i).ClubId.equals(clubId) && _favorites.get(i).ClassId.equals(classId) && _favorites.get(i).ClassHours.equals("")) {
                _favorites.remove(i);
                break;
            }
        }
    }

    /**
     * Parses a weekday name and 12-hour time, turns it into a Calendar DAY_OF_WEEK value (1 for
     * Sunday to 7 for Saturday) and a reformatted hours string, then removes the first exact
     * match; if parsing throws, the exception is dropped and the list is left unchanged.
     */
    public void removeFavorite(String clubId, String classId, String classDayHour) {
        try {
            DateFormat formatTime = new SimpleDateFormat("EEEE hh:mma");
            Date dt = formatTime.parse(classDayHour);
            Calendar cal = Calendar.getInstance();
            cal.setTime(dt);
            DateFormat sdfDayTime = new SimpleDateFormat("HH:mm:ss.sss");
            String classHour = (sdfDayTime.format(dt));
            int Index = indexOf(clubId, classId, cal.get(Calendar.DAY_OF_WEEK), classHour);

            if (Index >= 0) {
                _favorites.remove(Index);
            }
        }
        catch (Exception ex) {}
    }

    public void removeFavorite(String clubId, String classId, int classDay, String classHour) {
        int Index = indexOf(clubId, classId, classDay, classHour);

        if (Index >= 0) {
            _favorites.remove(Index);
        }
    }

    public void set(int index, FavoriteClass2 classParm) {
        _favorites.set(index, classParm);
    }

    public int size() {
        return _favorites.size();
    }
}
