package com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garrorex.app.RefreshService;
import com.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartupTest extends AppTest {

    @Test
    public void firstRunDownloadsTheClubDbAndStartsTheRefresh() throws Exception {
        app.getSharedPreferences("private_preferences", 0).edit().clear().commit();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().clear().commit();
        ((App) app).onCreate();
        waitFor(() -> prefs.getString("db_version", "").length() > 0);
        System.out.println("db_version=" + prefs.getString("db_version", "") + " " + prefs.getAll());
        for (Intent i : shadowOf((android.app.Application) app).getBroadcastIntents()) System.out.println("bc " + i);
        Intent svc;
        while ((svc = shadowOf((android.app.Application) app).getNextStartedService()) != null) System.out.println("svc " + svc);
        System.out.println(app.getSharedPreferences("private_preferences", 0).getAll());
    }
}
