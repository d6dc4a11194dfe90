package com.lib;

import android.app.Activity;

import com.App;

/**
 * Static front for analytics; every call hands on to the tracking in App.
 */
public class AnalyticsLib {

    public static void TrackEvent(String category, String action, String label) {
        App.TrackEvent(category, action, label);
    }

    /**
     * Unlike the three-argument form, this goes straight to FireBaseTracking. The empty strings
     * fill the fields an event has no value for.
     */
    public static void TrackEvent(String source, String category, String action, String label) {
        App.FireBaseTracking("Event", source, "", category, action, label, "");
    }

    /**
     * A tap on a home, menu or screen item: where it was tapped, the feature and the option.
     */
    public static void TrackHome(String source, String category, String action) {
        // The label is left empty; category and action carry the feature and the option.
        App.FireBaseTracking("Event", source, "", category, action, "", "");
    }

    public static void TrackScreen(String screenName) {
        App.TrackScreen(screenName);
    }

    public static void TrackScreen(Activity activity) {
        // This reports the fully qualified class name, so renaming or moving the activity changes
        // what is recorded.
        App.TrackScreen(activity.getClass().getName());
    }

    /**
     * The activity names the screen; tab is the part of it being shown.
     */
    public static void TrackScreen(Activity activity, String tab) {
        // This reports the same class name as the one-argument form, plus the tab.
        App.TrackScreen(activity.getClass().getName(), tab);
    }

    public static void TrackScreen(String screenName, String category, String action) {
        App.TrackScreen(screenName, category, action);
    }

    public static void TrackScreenEvent(String category) {
        App.TrackScreenEvent(category);
    }

    /**
     * Logs screenName as given, with no tracking-name lookup.
     */
    public static void SetCurrentScreen(Activity activity, String screenName) {
        App.TrackScreenEvent(screenName);
    }
}
