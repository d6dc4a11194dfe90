/*
 * Favorite club entry with an active flag and create and modify dates.
 */
package com.garrorex.api;

public class FavoriteClub {
    public int ClubId;
    public int IsActive;
    public String CreateDate;
    public String ModifiedDate;
}
