/*
 * Holds the integer ids and display labels of the navigation drawer entries as shared constants,
 * so code that builds or handles the drawer refers to one set of values. Ids range from 0 to 25,
 * and each label pairs with its id only by name, since this class holds no mapping between them.
 */
package com.garrorex.app;

import com.App;

public class DrawerIds {

    public final static int idHome = 0;

    public final static int idFindClub = 1;
    public final static int idFindClass = 2;
    public final static int idGallery = 3;
    public final static int idGuestPass = 4;
    public final static int idMembershipCard = 5;
    public final static int idMessages = 6;
    public final static int idVipGuests = 7;

    public final static int idStudioZone = 8;
    public final static int idPersonalTraining = 9;
    public final static int idMyZone = 10;
    public final static int idCourtReservation = 11;
    public final static int idAbout = 12;
    public final static int idSocialMedia = 13;
    public final static int idSettings = 14;

    public final static int idFavorites = 15;
    public final static int idMyAccount = 16;

    /**
     * Value 17 is skipped between idMyAccount and idPilates.
     */
    public final static int idPilates = 18;
    public final static int idGiftCard = 19;
    public final static int idStretch = 20;
    public final static int idHiit = 21;

    public final static int idHotYoga = 22;
    public final static int idGroupTraining = 23;
    public final static int idNCFit = 24;

    public final static int idEmpPortal = 25;



    /**
     * Labels shown for the entries; MyZone has two labels, nameMyZone and nameMyZone2, but a
     * single idMyZone.
     */
    public final static String nameHome= "Home";

    public final static String nameFindClub = "Find Club";
    public final static String nameFindClass = "Find Class";
    public final static String nameGallery = "Gallery";
    public final static String nameGuestPass = "Guest Pass";
    public final static String nameMembershipCard = "Membership Card";
    public final static String nameMessages = "Messages";
    public final static String nameVipGuests = "VIP Guests";

    public final static String nameStudioZone = "Studio Zone";
    public final static String namePersonalTraining = "Personal Training";
    public final static String nameMyZone = "Open MyZone App";
    public final static String nameMyZone2 = "Learn about MyZone";
    public final static String nameCourtReservation = "Court Reservation";
    public final static String nameAbout = "About";
    public final static String nameSocialMedia = "Social Media";
    public final static String nameSettings = "Settings";

    public final static String nameFavorites = "Favorites";
    public final static String nameMyAccount = "My Account";

    /**
     * These two labels take App.BrandNameAbbreavation's value when DrawerIds is initialized and do
     * not follow later changes to that field.
     */
    public final static String namePilates = "Pilates by " + App.BrandNameAbbreavation;
    public final static String nameStretch = "Stretch by " + App.BrandNameAbbreavation;

    public final static String nameGiftCard = "Buy Gift Card";

    public final static String nameHOTYOGA = "Hot Yoga";
    public final static String nameHIIT = "HIIT";
    public final static String nameGroupTraining ="Group Personal Training";
    public final static String nameNCFit ="NC Fit";
    public final static String nameEmpPortal = "Employee Portal";
}
