/*
 * Serializable, ordered list of favorite clubs keyed by ClubId, with add, lookup, remove and set
 * operations plus sorting by club name. Lookups scan from the front and act on the first entry
 * whose ClubId equals the argument, and add does not prevent duplicates.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FavoriteClubs2 implements Serializable {
    private static final long serialVersionUID = 2;

    /**
     * list() returns this same list and the list constructor adopts the caller's, so outside edits
     * change the collection.
     */
    private ArrayList<FavoriteClub2> _favorites = new ArrayList<FavoriteClub2>();

    public FavoriteClubs2() {
    }

    public FavoriteClubs2(ArrayList<FavoriteClub2> favorites) {
        _favorites = favorites;
    }

    public void add(FavoriteClub2 favorite) {
        _favorites.add(favorite);
    }

    public void clear() {
        _favorites.clear();
    }

    public boolean containsId(String clubId) {
        for (int i = 0; i < _favorites.size(); i++) {
            if (_favorites.get(i).ClubId.equals(clubId)) {
                return true;
            }
        }
        return false;
    }

    public int indexOf(String clubId) {
        for (int i = 0; i < _favorites.size(); i++) {
            if (_favorites.get(i).ClubId.equals(clubId)) {
                return i;
            }
        }
        return -1;
    }

    public FavoriteClub2 get(int i) {
        return _favorites.get(i);
    }

    public ArrayList<FavoriteClub2> list() {
        return _favorites;
    }

    public void remove(int index) {
        _favorites.remove(index);
    }

    public void removeFavorite(String clubId) {
        for (int i = 0; i < _favorites.size(); i++) {
            if (_favorites.get(i).ClubId.equals(clubId)) {
                _favorites.remove(i);
                break;
            }
        }
    }

    public void set(int index, FavoriteClub2 favorite) {
        _favorites.set(index, favorite);
    }

    public int size() {
        return _favorites.size();
    }

    /**
     * Reorders the stored list in place; since String.compareTo compares character codes, "Zeta"
     * sorts before "alpha".
     */
    public void SortByName() {
        Collections.sort(_favorites, new CompareClubName());
    }

    /**
     * Raw Comparator, so each argument is cast to FavoriteClub2 before the names are compared.
     */
    private class CompareClubName implements Comparator {
        public int compare(Object o1, Object o2) {
            FavoriteClub2 v1 = (FavoriteClub2) o1;
            FavoriteClub2 v2 = (FavoriteClub2) o2;
            return v1.ClubName.compareTo(v2.ClubName);
        }
    }


}
