/*
 * Builds one homepage section as a grid of up to four rows by three columns of tiles, laid out
 * from rows read from the local club database. On construction the view loads the saved MyZone and
 * CustomerBasic objects, inflates its layout into itself, reads feature flags, and queries the
 * homepage parameters for its section id, club brand and variant. Each parameter's row and column
 * pick a FrameLayout cell, and its control type picks which tile widget is created there; some
 * types also need a feature flag or the customer's courts flag. A cell is filled only while it is
 * not yet visible, two maps track the control types and parameter ids already placed, and a row
 * container is shown once any of its cells is visible.
 */
package com.garrorex.garrorex.navigation.HomepageSections;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MyZone;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileAboutWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileAtHomeClassWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileChoiceWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileClubReservationWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileContactlessWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileCourtsWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileEmployeePortal;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileFavoritesWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileFindClassWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileFindClubWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileGalleryWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileGiftCardWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileGroupTrainingWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileGuestpassWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileHiitWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileHotYogaWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileLoginWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMembershipCardWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMessagesWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMyAccountWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMyZoneWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileNcFitWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTilePersonalTrainingWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTilePilatesWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileSocialMediaWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileStretchWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileStudioZoneWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWebLinkWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidget;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * All building happens once, inside the constructor: every constructor calls init, which calls
 * draw. draw is private and has no other caller in this class, so the grid is fixed once
 * construction finishes.
 */
public class HomepageSectionTableWidget extends LinearLayout {

    /**
     * Set in init. It is used to inflate the layout, to load saved objects and to create each tile
     * widget.
     */
    private Context context;
    /**
     * The twelve cells, named tile_row_col for rows 1 to 4 and columns 1 to 3, are bound from the
     * layout in draw. A cell is filled only while it is not VISIBLE and is made VISIBLE when
     * filled, so each cell receives at most one tile per draw.
     */
    FrameLayout tile_1_1;
    FrameLayout tile_1_2;
    FrameLayout tile_1_3;

    FrameLayout tile_2_1;
    FrameLayout tile_2_2;
    FrameLayout tile_2_3;


    FrameLayout tile_3_1;
    FrameLayout tile_3_2;
    FrameLayout tile_3_3;

    FrameLayout tile_4_1;
    FrameLayout tile_4_2;
    FrameLayout tile_4_3;

    /**
     * These are the row containers around the cells. draw only ever sets them VISIBLE and never
     * hides them, so a row with no shown tile keeps whatever visibility the layout gives it.
     */
    LinearLayout tilesLine1;
    LinearLayout tilesLine2;
    LinearLayout tilesLine3;
    LinearLayout tilesLine4;


    AppUtil appUtil;
    private Lib lib;
    Util util;
    /**
     * This is loaded in init and loaded again by getFeatureFlags, which replaces a null result
     * with an empty MyZone.
     */
    MyZone mz;
    /**
     * This is never null after init. When nothing is saved under its key it is a default
     * CustomerBasic, and its HasCourts field gates the courts tile.
     */
    CustomerBasic cust;

    FragmentActivity activity;
    boolean HasCourts;

    /**
     * These flags gate specific tile types in draw. The two without initializers also start false
     * as Java boolean fields. getFeatureFlags overwrites all of them only when a MyZone was
     * loaded.
     */
    boolean IsClubReservationAvailable;
    boolean IsHITAvailable = false;
    boolean IsHotYogaAvailable = false;
    boolean IsPilatesAvailable = false;
    boolean IsStretchAvailable = false;
    boolean IsGroupTrainingAvailable = false;
    boolean IsNCFITAvailable = false;
    boolean IsPTVideosEnabled;


    /**
     * These are the rows for this section, in the order the database helper returns them. That
     * order decides which row wins when two rows name the same cell, because the first one placed
     * makes the cell visible.
     */
    ArrayList<HomePageParameter> homePageParameters;

    //control types and parameter ids already placed on the page

    HashMap<Integer, Integer> addedItems = new HashMap<>();
    /**
     * Both maps are used as sets: each key is stored as its own value and only containsKey is
     * read. They persist across the loop in draw, so their contents depend on the rows processed
     * so far.
     */
    HashMap<String, String> addedControlTypes = new HashMap<>();

    /**
     * This is the section id passed to the homepage parameter query. Only the (Context, int)
     * constructor sets a value other than 0.
     */
    int sectionId = 0;


    /**
     * This builds section 0, because sectionId keeps its default.
     */
    public HomepageSectionTableWidget(final Context context) {
        super(context);
        init(context, null);
    }

    /**
     * sectionId is assigned before init because init draws at once and the query reads this field.
     * Setting it after construction would not change the grid that has already been built.
     */
    public HomepageSectionTableWidget(final Context context, int sectionId) {
        super(context);
        this.sectionId = sectionId;
        init(context, null);
    }

    /**
     * This is the constructor used when the view is declared in a layout file. sectionId stays 0
     * on this path.
     */
    public HomepageSectionTableWidget(final Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageSectionTableWidget(final Context context, AttributeSet attrs, int defStyleAttr) {
        // The four-argument LinearLayout constructor is available from API level 21.
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageSectionTableWidget(final Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Java runs field initializers before the constructor body, so addedItems, addedControlTypes
     * and the flag defaults already exist when this runs. Everything here must be ready before
     * draw, which reads cust, util and context.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // This cast throws ClassCastException if the view is created with a context that is not a
        // FragmentActivity.
        activity = (FragmentActivity) getContext();
        lib = new Lib();
        appUtil = new AppUtil();
        util = new Util();
        // Both objects are read from local storage under fixed keys. A missing or unreadable entry
        // leaves the field null, which is handled next for cust and in getFeatureFlags for mz.
        mz = (MyZone) util.LoadObject(context, "myzone");
        cust = (CustomerBasic) util.LoadObject(context, "CustomerBasic");

        // A default customer keeps cust.HasCourts readable in draw without a null check. With a
        // default object the courts tile depends on that field's default value.
        if (cust == null) {
            cust = new CustomerBasic();
        }

        draw();

    }


    /**
     * Fills the cells from the database rows in a single pass. Each row is mapped to a cell and
     * passes a duplicate check. The cell gets a widget for its control type when the cell is free
     * and any required flag is on. Finally, the rows that ended up with a visible cell are shown.
     */
    private void draw() {

        boolean line1visible = false;
        boolean line2visible = false;
        boolean line3visible = false;
        boolean line4visible = false;

        int index;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the layout is added as a child of this view and the
        // return value is this view. The findViewById calls below therefore search this widget's
        // own subtree.
        View view = inflater.inflate(R.layout.homepage_section_table, this, true);


        tilesLine1 = (LinearLayout) view.findViewById(R.id.tilesLine1);
        tilesLine2 = (LinearLayout) view.findViewById(R.id.tilesLine2);
        tilesLine3 = (LinearLayout) view.findViewById(R.id.tilesLine3);
        tilesLine4 = (LinearLayout) view.findViewById(R.id.tilesLine4);

        tile_1_1 = (FrameLayout) view.findViewById(R.id.tile_1_1);
        tile_1_2 = (FrameLayout) view.findViewById(R.id.tile_1_2);
        tile_1_3 = (FrameLayout) view.findViewById(R.id.tile_1_3);

        tile_2_1 = (FrameLayout) view.findViewById(R.id.tile_2_1);
        tile_2_2 = (FrameLayout) view.findViewById(R.id.tile_2_2);
        tile_2_3 = (FrameLayout) view.findViewById(R.id.tile_2_3);

        tile_3_1 = (FrameLayout) view.findViewById(R.id.tile_3_1);
        tile_3_2 = (FrameLayout) view.findViewById(R.id.tile_3_2);
        tile_3_3 = (FrameLayout) view.findViewById(R.id.tile_3_3);

        tile_4_1 = (FrameLayout) view.findViewById(R.id.tile_4_1);
        tile_4_2 = (FrameLayout) view.findViewById(R.id.tile_4_2);
        tile_4_3 = (FrameLayout) view.findViewById(R.id.tile_4_3);

        // Flags have to be loaded before the loop, because several control types check them when
        // deciding whether to place a tile.
        getFeatureFlags();


        //get homepageparamters information

        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
        // The helper is opened before the query runs.
        db.open();

        // The section id chosen by the constructor, together with the app-wide brand and variant
        // ids, selects which rows belong to this grid.
        homePageParameters = db.getHomePageParameters(sectionId, App.ClubBrandId, App.VariantId, 0);


        /**
         * Loop thru table and set proper objects based on what is in the table
         */
        FrameLayout obj;


        // A null obj at the start of each pass means the row did not map to a cell, and such a row
        // is then ignored entirely.
        for (index = 0; index < homePageParameters.size(); index++) {
            HomePageParameter page = homePageParameters.get(index);
            obj = null;

            // Only rows 1 to 4 and columns 1 to 3 map to a cell. Any other row or column value
            // leaves obj null, so that parameter is neither logged nor placed.
            switch (page.row) {
                case 1:
                    switch (page.col) {
                        case 1:
                            obj = tile_1_1;
                            break;
                        case 2:
                            obj = tile_1_2;
                            break;
                        case 3:
                            obj = tile_1_3;
                            break;
                    }
                    break;
                case 2:
                    switch (page.col) {
                        case 1:
                            obj = tile_2_1;
                            break;
                        case 2:
                            obj = tile_2_2;
                            break;
                        case 3:
                            obj = tile_2_3;
                            break;
                    }
                    break;
                case 3:
                    switch (page.col) {
                        case 1:
                            obj = tile_3_1;
                            break;
                        case 2:
                            obj = tile_3_2;
                            break;
                        case 3:
                            obj = tile_3_3;
                            break;
                    }
                    break;
                case 4:
                    switch (page.col) {
                        case 1:
                            obj = tile_4_1;
                            break;
                        case 2:
                            obj = tile_4_2;
                            break;
                        case 3:
                            obj = tile_4_3;
                            break;
                    }
                    break;
            }

            if (obj != null) {
                Log.d("krg", "Control type: " + page.controlType);

                // A row is skipped only when its paramId is already in addedItems and its control
                // type is already in addedControlTypes. For example, take type "about" with
                // paramId 7 in three cells. The first passes because neither is recorded, and
                // addToList records "about". The second passes because 7 is not yet recorded, and
                // addToList now records 7. The third is skipped. A row of type "about" with a
                // different paramId still passes.
                if (!addedItems.containsKey(page.paramId) || //item hasn't previously been added
                        !addedControlTypes.containsKey(page.controlType)) { //or control type has not been added


                    // This is a Java string switch, so a null controlType would throw
                    // NullPointerException here. Matching is exact and case-sensitive.
                    switch (page.controlType) {
                        case "about":
                            // The visibility guard makes the first row placed in a cell win. Any
                            // later row naming the same cell places nothing and records nothing.
                            if (!isVisible(obj)) {
                                HomepageTileAboutWidget about = new HomepageTileAboutWidget(context, HomepageTileWidget.Style.homepage, page);
                                obj.addView(about);
                                obj.setVisibility(View.VISIBLE);
                                addToList(page.controlType, page.paramId);
                            }
                            break;
                        case "choice":
                            if (!isVisible(obj)) {
                                HomepageTileChoiceWidget wid = new HomepageTileChoiceWidget(context, HomepageTileWidget.Style.homepage, page);
                                obj.addView(wid);
                                obj.setVisibility(View.VISIBLE);
                                addToList(page.controlType, page.paramId);
                            }
                            break;
                        case "clubreservation":
                            // When club reservation is not available, the cell stays empty and
                            // nothing is recorded. A later row for the same cell can then still
                            // fill it.
                            if (!isVisible(obj) && IsClubReservationAvailable) {
                                HomepageTileClubReservationWidget widget = new HomepageTileClubReservationWidget(context, HomepageTileWidget.Style.homepage, page);
                                obj.addView(widget);
                                obj.setVisibility(View.VISIBLE);
                                addToList(page.controlType, page.paramId);

                            }
                            break;

                        case "contactlessqr":
                            if (!isVisible(obj)) {

                                HomepageTileContactlessWidget wid = new HomepageTileContactlessWidget(context, HomepageTileWidget.Style.homepage, page);


                                obj.addView(wid);
                                obj.setVisibility(View.VISIBLE);
                                addToList(page.controlType, page.paramId);
                            }
                            break;

                        case "courts":
                            // This reads the customer object's HasCourts, not this class's
                            // HasCourts field, so the tile follows the saved customer record.
                            if (!isVisible(obj) && cust.HasCourts) {
                                HomepageTileCourtsWidget wid = new HomepageTileCourtsWidget(context, HomepageTileWidget.Style.homepage, page);

                                obj.addView(wid);
                                obj.setVisibility(View.VISIBLE);
                                addToList(page.controlType, page.paramId);
                            }
                            break;

                        case "employeeportal":
                            if (!isVisible(obj)) {
                                HomepageTileEmployeePortal wid = new HomepageTileEmployeePortal(context, HomepageTileWidget.Style.homepage, page);

                                obj.addView(wid);
                                obj.setVisibility(View.VISIBLE);
                                addToList(page.controlType, page.paramId);
                            }
                            break;
                        case "favorites":
                            if (!isVisible(obj)) {
                                HomepageTileFavoritesWidget wid = new HomepageTileFavoritesWidget(context, HomepageTileWidget.Style.homepage, page);

                                obj.addView(wid);
                                obj.setVisibility(View.VISIBLE);

                                addToList(page.controlType, page.paramId);
                            }
                            break;
                        case "findclass":
                            if (!isVisible(obj)) {
                                HomepageTileFindClassWidget wid = new HomepageTileFindClassWidget(context, HomepageTileWidget.Style.homepage, page);

                                obj.addView(wid);
                                obj.setVisibility(View.VISIBLE);
                                addToList(page.controlType, page.paramId);
                            }
                            break;
                        case "findclub":
                            if (!isVisible(obj)) {
                                HomepageTileFindClubWidget wid = new HomepageTileFindClubWidget(context, HomepageTileWidget.Style.homepage, page);

                                obj.addView(wid);
                                obj.setVisibility(View.VISIBLE);
                                addToList(page.controlType, page.paramId);

                            }
                            break;
                        case "gallery":
                            if (!isVisible(obj)) {
                                HomepageTileGalleryWidget wid = new HomepageTileGalleryWidget(context, HomepageTileWidget.Style.homepage, page);

                                obj.addView(wid);
                                obj.setVisibility(View.VISIBLE);
                                addToList(page.controlType, page.paramId);
                            }
                            break;
                        case "giftcard":
                            if (!isVisible(obj)) {
                                HomepageTileGiftCardWidget wid = new HomepageTileGiftCardWidget(context, HomepageTileWidget.Style.homepage, page);

                                obj.addView(wid);
                                obj.setVisibility(View.VISIBLE);
                                addToList(page.controlType, page.paramId);
                            }
                            break;
                        case "groupersonaltraining":
                            // The group training tile appears only when the flag loaded from
                            // MyZone equals 1. Otherwise the cell is left free for another row.
                            if (!isVisible(obj) && IsGroupTrainingAvailable) {
                                HomepageTileGroupTrainingWidget wid = new HomepageTileGroupTrainingWidget(context, HomepageTileWidget.Style.homepage, page);

                                obj.addView(wid);
                                obj.setVisibility(View.VISIBLE);
                                addToList(page.controlType, page.paramId);

                            }
                            break;
                        case "guestpass":
                            if (!isVisible(obj)) {
                                HomepageTileGuestpassWidget wid = new HomepageTileGuestpassWidget(context, HomepageTileWidget.Style.homepage, page);

                                obj.addView(wid);
                                obj.setVisibility(View.VISIBLE);
                                addToList(page.controlType, page.paramId);
                            }
                            break;
                        case "hiit":
                            // The same gating pattern is used for hiit, hotyoga, ncfit and
                            // pilates. A false flag leaves the cell empty and unrecorded.
                            if (!isVisible(obj) && IsHITAvailable) {
                                HomepageTileHiitWidget wid = new HomepageTileHiitWidget(context, HomepageTileWidget.Style.homepage, page);

                                obj.addView(wid);
                                obj.setVisibility(View.VISIBLE);
                                addToList(page.controlType, page.paramId);
                            }
                            break;
                        case "hotyoga":
                            if (!isVisible(obj) && IsHotYogaAvailable) {
                                HomepageTileHotYogaWidget wid = new HomepageTileHotYogaWidget(context, HomepageTileWidget.Style.homepage, page);

                                obj.addView(wid);
                                obj.setVisibility(View.VISIBLE);
                                addToList(page.controlType, page.paramId);
                            }
                            break;
                        case "login":
                            if (!isVisible(obj)) {
                                HomepageTileLoginWidget wid = new HomepageTileLoginWidget(context, HomepageTileWidget.Style.homepage, page);

                                obj.addView(wid);
                                obj.setVisibility(View.VISIBLE);
                                addToList(page.controlType, page.paramId);
                            }
                            break;
                        case "membershipcard":
                            if (!isVisible(obj)) {
                                HomepageTileMembershipCardWidget wid = new HomepageTileMembershipCardWidget(context, HomepageTileWidget.Style.homepage, page);

                                obj.addView(wid);
                                obj.setVisibility(View.VISIBLE);
                                addToList(page.controlType, page.paramId);
                            }
                            break;
                        case "messages":
                            if (!isVisible(obj)) {
                                HomepageTileMessagesWidget wid = new HomepageTileMessagesWidget(context, HomepageTileWidget.Style.homepage, page);

                                obj.addView(wid);
                                obj.setVisibility(View.VISIBLE);
                                addToList(page.controlType, page.paramId);
                            }
                            break;
                        case "myaccount":
                            if (!isVisible(obj)) {
                                HomepageTileMyAccountWidget wid = new HomepageTileMyAccountWidget(context, HomepageTileWidget.Style.homepage
                                        , page);

                                obj.addView(wid);
                                obj.setVisibility(View.VISIBLE);
                                addToList(page.controlType, page.paramId);
                            }
                            break;
                        case "myzone":
                            if (!isVisible(obj)) {
                                HomepageTileMyZoneWidget wid = new HomepageTileMyZoneWidget(context, HomepageTileWidget.Style.homepage, page);

                                obj.addView(wid);
                                obj.setVisibility(View.VISIBLE);
                                addToList(page.controlType, page.paramId);
                            }
                            break;

                        case "ncfit":
                            if (!isVisible(obj) && IsNCFITAvailable) {
                                HomepageTileNcFitWidget wid = new HomepageTileNcFitWidget(context, HomepageTileWidget.Style.homepage, page);

                                obj.addView(wid);
                                obj.setVisibility(View.VISIBLE);
                                addToList(page.controlType, page.paramId);
                            }
                            break;

                        case "pilates":
                            if (!isVisible(obj) && IsPilatesAvailable) {
                                HomepageTilePilatesWidget wid = new HomepageTilePilatesWidget(context, HomepageTileWidget.Style.homepage, page);

                                obj.addView(wid);
                                obj.setVisibility(View.VISIBLE);
                                addToList(page.controlType, page.paramId);
                            }
                            break;


                        // Both control types build the same at-home class widget. Each is recorded
                        // under its own type string, so the duplicate check treats them as
                        // different types.
                        case "pt":
                        case "athomeworkouts":
                            if (!isVisible(obj)) {
                                HomepageTileAtHomeClassWidget wid = new HomepageTileAtHomeClassWidget(context, HomepageTileWidget.Style.homepage, page);

                                obj.addView(wid);
                                obj.setVisibility(View.VISIBLE);
                                addToList(page.controlType, page.paramId);
                            }
                            break;

                        // Both names build the personal training widget and are recorded
                        // separately by their type string.
                        case "pt2":
                        case "personaltraining":
                            if (!isVisible(obj)) {
                                HomepageTilePersonalTrainingWidget wid = new HomepageTilePersonalTrainingWidget(context, HomepageTileWidget.Style.homepage, page);

                                obj.addView(wid);
                                obj.setVisibility(View.VISIBLE);
                                addToList(page.controlType, page.paramId);
                            }
                            break;
                        case "qrcode":
                            if (!isVisible(obj)) {
                                // This builds the same widget as "membershipcard". It is recorded
                                // as "qrcode", so one of each can pass the type part of the
                                // duplicate check.
                                HomepageTileMembershipCardWidget wid = new HomepageTileMembershipCardWidget(context, HomepageTileWidget.Style.homepage, page);

                                obj.addView(wid);
                                obj.setVisibility(View.VISIBLE);
                                addToList(page.controlType, page.paramId);
                            }
                            break;

                        case "social":
                            if (!isVisible(obj)) {
                                HomepageTileSocialMediaWidget wid = new HomepageTileSocialMediaWidget(context, HomepageTileWidget.Style.homepage, page);

                                obj.addView(wid);
                                obj.setVisibility(View.VISIBLE);
                                addToList(page.controlType, page.paramId);
                            }
                            break;
                        case "stretch":
                            if (!isVisible(obj)) {
                                HomepageTileStretchWidget wid = new HomepageTileStretchWidget(context, HomepageTileWidget.Style.homepage, page);

                                obj.addView(wid);
                                obj.setVisibility(View.VISIBLE);
                                addToList(page.controlType, page.paramId);
                            }
                            break;
                        case "studiozone":
                            if (!isVisible(obj)) {
                                HomepageTileStudioZoneWidget wid = new HomepageTileStudioZoneWidget(context, HomepageTileWidget.Style.homepage, page);

                                obj.addView(wid);
                                obj.setVisibility(View.VISIBLE);
                                addToList(page.controlType, page.paramId);
                            }
                            break;
                        case "weblink":
                            if (!isVisible(obj)) {
                                HomepageTileWebLinkWidget wid = new HomepageTileWebLinkWidget(context, HomepageTileWidget.Style.homepage, page);

                                obj.addView(wid);
                                obj.setVisibility(View.VISIBLE);
                                addToList(page.controlType, page.paramId);
                            }
                            break;
                        // A banner or any unrecognized type places nothing and records nothing.
                        // The cell keeps its layout visibility, and a later row can still use that
                        // cell.
                        case "banner":
                        default:
                            break;
                    }

                    // This is checked after the switch, so it also catches a cell filled by an
                    // earlier row when this row was blocked by the visibility guard. Either way,
                    // only the row that owns the cell is marked.
                    if (isVisible(obj)) {
                        switch (page.row) {
                            case 1:
                                line1visible = true;
                                break;
                            case 2:
                                line2visible = true;
                                break;
                            case 3:
                                line3visible = true;
                                break;
                            case 4:
                                line4visible = true;
                                break;

                        }
                    }
                }
            }
        }

        // Rows are revealed only after the loop, once every parameter has had its chance to fill a
        // cell in that row.
        if (line1visible) {
            tilesLine1.setVisibility(View.VISIBLE);
        }

        if (line2visible) {
            tilesLine2.setVisibility(View.VISIBLE);
        }

        if (line3visible) {
            tilesLine3.setVisibility(View.VISIBLE);
        }

        if (line4visible) {
            tilesLine4.setVisibility(View.VISIBLE);
        }




    }

    /**
     * The first call for a control type records only the type. Any later call for the same type
     * records the paramId if it is new. For example, calls ("about", 7) then ("about", 9) leave
     * "about" in addedControlTypes and 9 in addedItems, while 7 is never recorded.
     */
    private void addToList(String controlType, int paramId) {
        if (!addedControlTypes.containsKey(controlType)) {
            addedControlTypes.put(controlType, controlType);
        } else if (!addedItems.containsKey(paramId)) {
            addedItems.put(paramId, paramId);
        }
    }



    /**
     * Only VISIBLE counts as true. INVISIBLE and GONE both count as not visible, so a cell hidden
     * either way is treated as free to fill.
     */
    private boolean isVisible(View obj) {
        return (obj.getVisibility() == View.VISIBLE);
    }


    /**
     * Load any feature flags
     */
    private void getFeatureFlags() {
        mz = (MyZone) util.LoadObject(context, "myzone");
        if (mz != null) {
            IsPTVideosEnabled = mz.IsPTVideosEnabled == 1;
            IsStretchAvailable = mz.IsStretchAvailable == 1;
            IsHITAvailable = mz.IsHIITAvailable == 1;
            IsHotYogaAvailable = mz.IsHotYogaAvailable == 1;
            IsPilatesAvailable = mz.IsPilatesAvailable == 1;
            IsGroupTrainingAvailable = mz.IsGroupTrainingAvailable == 1;
            IsNCFITAvailable = mz.IsNCFITAvailable == 1;
            IsClubReservationAvailable = mz.IsClubReservationAvailable == 1;

        } else {
            // The flags are left untouched on this path. During construction they still hold their
            // false defaults, so every flag-gated tile is left out.
            mz = new MyZone();  //make blank variable so mz is never null
        }
    }


}
