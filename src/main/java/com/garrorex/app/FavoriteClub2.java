/*
 * Serializable record describing one favorite club, with public fields written directly by callers
 * and several constructors that fill different subsets. ModifiedDate is epoch milliseconds:
 * constructors without a date argument stamp the current time, the ones with one store it as
 * given, and the no-argument constructor leaves it 0.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class FavoriteClub2 implements Serializable {
    private static final long serialVersionUID = 2;

    public String ClubId = "";
    public String ClubName = "";
    public String ClubPhone = "";
    public String ClubHours = "";
    public long ModifiedDate = 0;
    public String ClubPool = "";
    /**
     * Boxed Double fields; both start at 0, and the two location constructors store whatever is
     * passed, including null.
     */
    public Double ClubLat = 0d;
    public Double ClubLon = 0d;
    public String ClubWhirl = "";
    /**
     * Starts empty; the seven-argument constructor replaces it with the caller's list rather than
     * copying it.
     */
    public ArrayList<String> ClubExtra = new ArrayList<String>();

    public FavoriteClub2() {
    }

    public FavoriteClub2(String clubId) {
        ClubId = clubId;
        ModifiedDate = new Date().getTime();
    }

    public FavoriteClub2(String clubId, long dateModified) {
        ClubId = clubId;
        ModifiedDate = dateModified;
    }

    public FavoriteClub2(String clubId, String clubName, String clubPhone, String clubHours) {
        ClubId = clubId;
        ClubName = clubName;
        ClubPhone = clubPhone;
        ClubHours = clubHours;
        ModifiedDate = new Date().getTime();
    }

    public FavoriteClub2(String clubId, String clubName, String clubPhone, String clubHours, long modifiedDate) {
        ClubId = clubId;
        ClubName = clubName;
        ClubPhone = clubPhone;
        ClubHours = clubHours;
        ModifiedDate = modifiedDate;
    }

    /**
     * Sets pool and whirl but leaves ClubExtra empty, while the next constructor fills ClubExtra
     * and leaves ClubPool and ClubWhirl as empty strings.
     */
    public FavoriteClub2(String clubId, String clubName, String clubPhone, String clubHours, String clubPool, Double clubLat, Double clubLon, String clubWhirlpool) {
        ClubId = clubId;
        ClubName = clubName;
        ClubPhone = clubPhone;
        ClubHours = clubHours;
        ClubPool = clubPool;
        ClubLat = clubLat;
        ClubLon = clubLon;
        ClubWhirl = clubWhirlpool;
        ModifiedDate = new Date().getTime();
    }

    public FavoriteClub2(String clubId, String clubName, String clubPhone, String clubHours, ArrayList<String> clubExtra, Double clubLat, Double clubLon) {
        ClubId = clubId;
        ClubName = clubName;
        ClubPhone = clubPhone;
        ClubHours = clubHours;
        ClubExtra = clubExtra;
        ClubLat = clubLat;
        ClubLon = clubLon;
        ModifiedDate = new Date().getTime();
    }
}
