/*
 * A horizontal strip of five shortcut slots, each filled with a tile widget chosen from a
 * comma-separated list of numbers saved in shared preferences. Every constructor funnels into
 * init. init keeps the context, loads the saved MyZone and CustomerBasic objects and then calls
 * draw. draw inflates the shortcuts layout, binds the five FrameLayout slots and the message-count
 * image, and then runs configureShortcuts. Slot contents are decided once, at construction, from
 * whatever order is stored at that moment.
 */
package com.garrorex.garrorex.navigation.HomepageSections;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MyZone;
import com.garrorex.app.AppUtil;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileCourtsWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileFavoritesWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileFindClassWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileFindClubWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileGroupTrainingWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileGuestpassWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileHiitWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileHotYogaWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMembershipCardWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMessagesWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMyAccountWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTilePersonalTrainingWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTilePilatesWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileStudioZoneWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidget;
import com.garrorex.garrorex.navigation.NavigationEnums;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class HomepageSectionShortcutsWidget extends LinearLayout {
    AppUtil appUtil;
    private Lib lib;
    RecyclerView lvCards;
    ArrayList<HomePageParameter> homePageParameters;
    MyZone mz;
    Util util;
    CustomerBasic cust;
    FragmentActivity activity;
    FrameLayout bottomNav1,bottomNav2,bottomNav3,bottomNav4,bottomNav5;
    boolean IsHITAvailable=false;
    boolean IsHotYogaAvailable=false;
    boolean IsPilatesAvailable=false;
    boolean IsStretchAvailable=false;
    boolean IsGroupTrainingAvailable=false;
    boolean IsNCFITAvailable=false;
    boolean HasCourts;
    boolean IsPTVideosEnabled;

    ImageView imgMsgCount;
    /**
     * Set only by the constructor that takes a section id, and stays 0 for every other
     * constructor.
     */
    int sectionId=0;

    private Context context;

    public HomepageSectionShortcutsWidget(Context context) {
        super(context);
        init(context, null);
    }
    public HomepageSectionShortcutsWidget(Context context,int sectionId) {
        super(context);
        // Assigned before init so the value is already in place when draw and configureShortcuts
        // run inside construction.
        this.sectionId=sectionId;
        init(context, null);
    }

    public HomepageSectionShortcutsWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageSectionShortcutsWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageSectionShortcutsWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // getContext() returns the context given to super, so the widget must be hosted by a
        // FragmentActivity. Any other context fails here with a ClassCastException during
        // construction.
        activity = (FragmentActivity) getContext();
        lib=new Lib();
        appUtil=new AppUtil();
        util = new Util();
        // Yields whatever util.LoadObject returns for the "myzone" key, and no default is
        // substituted here.
        mz=(MyZone) util.LoadObject(context,"myzone");

        cust = (CustomerBasic) util.LoadObject(context, "CustomerBasic");
        // Falls back to an empty CustomerBasic so later reads of cust never see null when nothing
        // was saved under that key.
        if (cust == null) {
            cust = new CustomerBasic();
        }
        draw();

    }

    private void draw()
    {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the inflated children are added to this widget and the returned
        // view is this widget itself. The following findViewById calls therefore search the
        // freshly added children.
        View row = layoutInflater.inflate(R.layout.homepage_section_shortcuts, this, true);
        bottomNav1 = (FrameLayout) row.findViewById(R.id.bottomNav1);
        bottomNav2 = (FrameLayout) row.findViewById(R.id.bottomNav2);
        bottomNav3 = (FrameLayout) row.findViewById(R.id.bottomNav3);
        bottomNav4 = (FrameLayout) row.findViewById(R.id.bottomNav4);
        bottomNav5 = (FrameLayout) row.findViewById(R.id.bottomNav5);
        imgMsgCount=(ImageView) row.findViewById(R.id.imgMsgCount);

        // Must follow the slot lookups above, because configureShortcuts adds tiles into those
        // FrameLayout fields.
        configureShortcuts();

    }

    /**
     * Returns true only for VISIBLE. GONE and INVISIBLE both count as not visible.
     */
    private boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    private void configureShortcuts()
    {
        // Reads through the application-wide context, so this is the same preferences file
        // whichever activity hosts the widget.
        SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        // When no order has been saved, the default five entries apply, and each one lands in the
        // slot with the same position.
        String strShortcutOrder=prefs.getString("BottomNavItems", "4,3,1,2,7");

        // Entries are split on bare commas with no trimming. Each piece must be a plain integer,
        // or Integer.parseInt below throws NumberFormatException.
        String[] strItems = strShortcutOrder.split(",");

        // Collects the five slots in an array so the loop index selects both the list entry and
        // its target slot.
        FrameLayout[] bottomNav = new FrameLayout[5];
        bottomNav[0] = bottomNav1;
        bottomNav[1] = bottomNav2;
        bottomNav[2] = bottomNav3;
        bottomNav[3] = bottomNav4;
        bottomNav[4] = bottomNav5;

        int i=0;
        int iItem=0;

        // Reads exactly five entries. A stored list with fewer than five throws
        // ArrayIndexOutOfBoundsException, and entries after the fifth are ignored.
        for(i=0;i<5;i++)
        {
            // The number is matched against BottomNav ordinals, so stored values depend on the
            // enum's declaration order. With the default list, the first slot gets the tile for
            // the constant whose ordinal is 4, and the fifth slot the one with ordinal 7.
            iItem= Integer.parseInt(strItems[i]);
            // Each branch builds a new tile in the bottom style and appends it to the slot.
            // addView does not clear earlier children, so this method must run only once per
            // inflated layout. A number listed twice produces two tiles of the same kind in two
            // slots.
            if(iItem==NavigationEnums.BottomNav.CheckIn.ordinal())
            {
                HomepageTileMembershipCardWidget tile=new HomepageTileMembershipCardWidget(context, HomepageTileWidget.Style.bottom);
                bottomNav[i].addView(tile);
            }
            else
            if(iItem==NavigationEnums.BottomNav.FindClub.ordinal())
            {
                HomepageTileFindClubWidget tile=new HomepageTileFindClubWidget(context, HomepageTileWidget.Style.bottom);
                bottomNav[i].addView(tile);
            }
            else
            if(iItem==NavigationEnums.BottomNav.FindClass.ordinal())
            {
                HomepageTileFindClassWidget tile=new HomepageTileFindClassWidget(context, HomepageTileWidget.Style.bottom);
                bottomNav[i].addView(tile);
            }
            else
            if(iItem==NavigationEnums.BottomNav.CourtReservation.ordinal())
            {
                HomepageTileCourtsWidget tile=new HomepageTileCourtsWidget(context, HomepageTileWidget.Style.bottom);
                bottomNav[i].addView(tile);
            }
            else
            if(iItem==NavigationEnums.BottomNav.PT.ordinal())
            {
                HomepageTilePersonalTrainingWidget tile=new HomepageTilePersonalTrainingWidget(context, HomepageTileWidget.Style.bottom);
                bottomNav[i].addView(tile);
            }
            else
            if(iItem==NavigationEnums.BottomNav.Membership.ordinal())
            {
                HomepageTileMyAccountWidget tile=new HomepageTileMyAccountWidget(context, HomepageTileWidget.Style.bottom);
                bottomNav[i].addView(tile);
            }
            else
            if(iItem==NavigationEnums.BottomNav.Messages.ordinal())
            {
                HomepageTileMessagesWidget tile=new HomepageTileMessagesWidget(context, HomepageTileWidget.Style.bottom);
                bottomNav[i].addView(tile);
            }
            else
            if(iItem==NavigationEnums.BottomNav.Favorites.ordinal())
            {
                HomepageTileFavoritesWidget tile=new HomepageTileFavoritesWidget(context, HomepageTileWidget.Style.bottom);
                bottomNav[i].addView(tile);
            }
            else
            if(iItem==NavigationEnums.BottomNav.GroupTraining.ordinal())
            {
                HomepageTileGroupTrainingWidget tile=new HomepageTileGroupTrainingWidget(context, HomepageTileWidget.Style.bottom);
                bottomNav[i].addView(tile);
            }
            else
            if(iItem==NavigationEnums.BottomNav.GuestPass.ordinal())
            {
                HomepageTileGuestpassWidget tile=new HomepageTileGuestpassWidget(context, HomepageTileWidget.Style.bottom);
                bottomNav[i].addView(tile);
            }
            else
            if(iItem==NavigationEnums.BottomNav.Hiit.ordinal())
            {
                HomepageTileHiitWidget tile=new HomepageTileHiitWidget(context, HomepageTileWidget.Style.bottom);
                bottomNav[i].addView(tile);
            }
            else
            if(iItem==NavigationEnums.BottomNav.HotYoga.ordinal())
            {
                HomepageTileHotYogaWidget tile=new HomepageTileHotYogaWidget(context, HomepageTileWidget.Style.bottom);
                bottomNav[i].addView(tile);
            }
            else
            if(iItem==NavigationEnums.BottomNav.Pilates.ordinal())
            {
                HomepageTilePilatesWidget tile=new HomepageTilePilatesWidget(context, HomepageTileWidget.Style.bottom);
                bottomNav[i].addView(tile);
            }
            else
            if(iItem==NavigationEnums.BottomNav.StudioZone.ordinal())
            {
                HomepageTileStudioZoneWidget tile=new HomepageTileStudioZoneWidget(context, HomepageTileWidget.Style.bottom);
                bottomNav[i].addView(tile);
            }
            else if(iItem==NavigationEnums.BottomNav.None.ordinal())
            {
                //Hide this nav item
                bottomNav[i].setVisibility(View.GONE);
            }

            // Every value other than None marks the slot visible. This includes a number that
            // matches no BottomNav constant, which leaves a visible slot with no tile in it.
            if(iItem!=NavigationEnums.BottomNav.None.ordinal()) bottomNav[i].setVisibility(View.VISIBLE);

        }
    }
}
