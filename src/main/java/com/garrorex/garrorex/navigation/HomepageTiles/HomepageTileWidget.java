/*
 * Base view for the navigation tiles: a LinearLayout that holds the tile's style, its
 * HomePageParameter and a login flag read once at construction. Subclasses read style and
 * parameters in their own draw while constructing, so both must be set before their init runs.
 * getHomePageParameter can later replace parameters from the club database.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.HomePageParameter;

public class HomepageTileWidget extends LinearLayout {
    /**
     * Subclasses pick their layout and click timing from this; a style without its own case, such
     * as widget, falls to each subclass's default layout.
     */
    public enum Style
    {
        drawer,
        homepage,
        homepage2,
        bottom,
        widget
    }

    Style style = Style.homepage;
    HomePageParameter parameters;
    /**
     * Read once in init; a later login or logout does not update it.
     */
    boolean loggedIn = false;




    public HomepageTileWidget(Context context) {
        super(context);
        init(context);
    }

    public HomepageTileWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomepageTileWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public HomepageTileWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * The style argument is not stored here, so style stays homepage unless a subclass assigns it
     * after this call.
     */
    public HomepageTileWidget(Context context, Style style) {
        super(context);
        init(context);
    }

    public HomepageTileWidget(Context context, Style style, HomePageParameter parameters) {
        super(context);
        this.style = style;
        this.parameters = parameters;
        init(context);
    }


    private void init(Context context) {
        loggedIn = new Lib().IsUserLoggedIn(context);
    }

    /**
     * This reloads the parameters for a footer slot, reusing their sectionId and alternate; a tile
     * built without parameters (the shortcut bar's) keeps none.
     */
    public void getHomePageParameter(String footerName, int index) {
        if (parameters == null)
            return;
        new Lib().IsUserLoggedIn(App.AppContext());
        ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
        clubDBOpenHelper.open();
        // The database result replaces parameters outright, but the tile is not redrawn, because
        // the subclasses run draw only from their constructors; a null result makes later calls
        // return at the check above.
        parameters = clubDBOpenHelper.getHomePageParameter(footerName, parameters.sectionId, App.ClubBrandId, App.VariantId, 0, parameters.alternate, index);
    }

}
