/*
 * Builds the homepage items shown in the drawer. The source list depends on whether the user is
 * logged in. A home-page item is put first whenever the context's class is not the main activity.
 */
package com;

import android.content.Context;

import com.garrorex.api.Lib;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.navigation.HomepageLib;
import com.garrorex.garrorex.navigation.HomepageTiles.DrawerItemHomePageWidget;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class DrawerLib {
    /**
     * Defaults to the application context; each constructor sets it again.
     */
    Context context = App.AppContext();
    Util util = new Util();

    ArrayList<HomePageParameter> homePageParameters;

    //constructor
    public DrawerLib() {
        this.context = App.AppContext();
    }

    //constructor
    public DrawerLib(Context context) {
        this.context = context;
    }

    /**
     * The empty list created first is replaced by whichever list homepageLib returns; only the
     * first argument differs between the logged-in and logged-out calls.
     */
    public ArrayList<HomepageLib.HomepageItem> getList() {
        ArrayList<HomepageLib.HomepageItem> listItems = new ArrayList<>();
        HomepageLib homepageLib = new HomepageLib();

        //Load active homepage items
        if (new Lib().IsUserLoggedIn(context))
            listItems = homepageLib.getList(3, 0);
        else
            listItems = homepageLib.getList(4, 0);

        //Put the drawer home item at the top unless this is the main activity
        if (context.getClass().getName().toLowerCase().indexOf("mainactivity") < 0) {
            // The test is a case-insensitive substring match on the context's class name, so any
            // class whose name contains "mainactivity" skips the insert. A failure in
            // Class.forName is ignored and leaves the list as loaded.
            try {
                listItems.add(0, new HomepageLib.HomepageItem(Class.forName(DrawerItemHomePageWidget.class.getName())));
            } catch (Exception ex1) {
            }
        }

        return listItems;
    }
}
