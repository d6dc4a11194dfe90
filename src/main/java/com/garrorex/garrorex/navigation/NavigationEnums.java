/*
 * Groups navigation enums: the kinds of widget a home page can show, display titles for those
 * widgets, and the destinations offered in the bottom navigation bar.
 */
package com.garrorex.garrorex.navigation;

public class NavigationEnums {
    public enum HomePageWidgets {
        None,
        Banners,
        CheckinHistory,
        Messages,
        NearByClasses,
        Reminders,
        NearByClubs,
        FavoriteClasses,
        FavoriteClubs,
    }
    /**
     * Entries follow the enum constants from None through NearByClubs in the same order, with the
     * empty string pairing with None.
     */
    public static String[] HomePageWidgetTitles = {
            "",
            "Banners",
            "Checkin History",
            "Messages",
            "Near by Classes",
            "Reminders",
            "Near by Clubs",
    };

    public enum BottomNav {
        None,
        CheckIn,
        CourtReservation,
        FindClass,
        FindClub,
        Membership,
        Messages,
        PT,
        Favorites,
        GroupTraining,
        GuestPass,
        Hiit,
        HotYoga,
        Pilates,
        StudioZone,
    }
}
