/*
 * Supplies the activity's screen fragment: createFragment reads the home-screen preferences from
 * the same private preferences file HomepageLib uses, checks the login state through Lib, and
 * returns a new MainFragment whether or not the user is logged in.
 */
package com.garrorex.garrorex.navigation;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.api.Lib;

public class MainActivity extends BaseActivity {


    @Override
    protected Fragment createFragment() {
        SharedPreferences preferences = getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        boolean enableNewHomeScreen = preferences.getBoolean("Preference_EnableNewHomeScreen", false);
        // The fallback 1 is the same value as HomepageLib.HOMEPAGE_TYPE_CLASSIC.
        int useClassicHomeScreen = preferences.getInt("Preference_UseClassicHomeScreen", 1);


        Lib lib = new Lib();
        if (lib.IsUserLoggedIn(this)) {
            return new MainFragment();
        } else {
            return new MainFragment();
        }
    }
}
