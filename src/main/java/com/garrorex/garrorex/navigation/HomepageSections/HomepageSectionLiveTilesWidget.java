/*
 * Builds the homepage live-tiles section. It inflates a layout holding a RecyclerView and reads
 * the user's card list from private preferences. Each stored number is mapped to a HomePageWidgets
 * value, and the list goes to HomepageSectionLiveTilesAdapter. After the adapter is set,
 * getFeatureFlags copies availability flags from the saved MyZone object into boolean fields. Each
 * flag stays false when no MyZone is saved.
 */
package com.garrorex.garrorex.navigation.HomepageSections;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MyZone;
import com.garrorex.app.AppUtil;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.navigation.NavigationEnums;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class HomepageSectionLiveTilesWidget extends LinearLayout {
    private Context context;
    FragmentActivity activity;
    private Lib lib;
    Util util;
    AppUtil appUtil;
    MyZone mz;
    CustomerBasic cust;
    ArrayList<HomePageParameter> homePageParameters;

    /**
     * Only the (Context, int) constructor sets this. Every other constructor leaves it 0.
     */
    int sectionId=0;

    /**
     * Each flag becomes true only when the matching MyZone field equals 1. IsPTVideosEnabled and
     * HasCourts get Java's default of false.
     */
    boolean IsHITAvailable=false;
    boolean IsHotYogaAvailable=false;
    boolean IsPTVideosEnabled;
    boolean IsPilatesAvailable=false;
    boolean IsStretchAvailable=false;
    boolean IsGroupTrainingAvailable=false;
    boolean HasCourts;
    boolean IsNCFITAvailable=false;

    RecyclerView lvCards;

    public HomepageSectionLiveTilesWidget(Context context) {
        super(context);
        init(context, null);
    }
    public HomepageSectionLiveTilesWidget(Context context, int sectionId) {
        super(context);
        this.sectionId=sectionId;
        init(context, null);
    }
    public HomepageSectionLiveTilesWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }
    public HomepageSectionLiveTilesWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }
    public HomepageSectionLiveTilesWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        this.context = context;
        // The context must be a FragmentActivity, or this cast throws ClassCastException.
        this.activity = (FragmentActivity)getContext();
        lib=new Lib();
        appUtil=new AppUtil();
        util=new Util();

        mz = (MyZone) util.LoadObject(context,"myzone");
        cust=(CustomerBasic)util.LoadObject(context,"CustomerBasic");
        if (cust==null) cust=new CustomerBasic();

        draw();
    }
    private void draw() {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myView = inflater.inflate(R.layout.homepage_section_livetiles, this, true);

        lvCards=(RecyclerView)myView.findViewById(R.id.lvCards);

        // Must run after lvCards is looked up, since setupItemsShow attaches the layout manager
        // and adapter to it.
        setupItemsShow();

        getFeatureFlags();
    }

    private boolean isVisible(View view) {
        return view.getVisibility() == VISIBLE;
    }
    private void setupItemsShow()  {
        ArrayList<NavigationEnums.HomePageWidgets> itemsToShow=new ArrayList<NavigationEnums.HomePageWidgets>();

        SharedPreferences p = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        // Preference format is a comma-separated list of HomePageWidgets ordinals, for example
        // "5,3,4". Order is kept and duplicates produce duplicate cards. A non-numeric entry makes
        // parseInt throw NumberFormatException; an empty string (every card removed) shows none.
        String itemsString=p.getString("HomePageItems","5,3,4");

        // String.split drops trailing empty strings, so "5,3," yields two entries. An inner gap
        // such as "5,,3" yields an empty entry that parseInt rejects.
        String[] itemsStringArray=itemsString.isEmpty() ? new String[0] : itemsString.split(",");
        for (int i=0;i<itemsStringArray.length;i++) {
            int type=Integer.parseInt(itemsStringArray[i]);

            // Only five values are recognised. Banners, or a number matching no ordinal, is
            // skipped without error. A number that matches keeps its position in the saved order.
            if (type==NavigationEnums.HomePageWidgets.Reminders.ordinal()) {
                itemsToShow.add(NavigationEnums.HomePageWidgets.Reminders);
            }
            if (type==NavigationEnums.HomePageWidgets.Messages.ordinal()) {
                itemsToShow.add(NavigationEnums.HomePageWidgets.Messages);
            }
            if (type==NavigationEnums.HomePageWidgets.NearByClasses.ordinal()) {
                itemsToShow.add(NavigationEnums.HomePageWidgets.NearByClasses);
            }
            if (type==NavigationEnums.HomePageWidgets.NearByClubs.ordinal()) {
                itemsToShow.add(NavigationEnums.HomePageWidgets.NearByClubs);
            }
            if (type==NavigationEnums.HomePageWidgets.CheckinHistory.ordinal()) {
                itemsToShow.add(NavigationEnums.HomePageWidgets.CheckinHistory);
            }

        }

        HomepageSectionLiveTilesAdapter adapter = new HomepageSectionLiveTilesAdapter(context, itemsToShow);

        // layout manager
        LinearLayoutManager llm = new LinearLayoutManager(context);

        lvCards.setLayoutManager(llm);
        lvCards.setAdapter(adapter);

    }

    private void getFeatureFlags() {
        // Reloads the saved MyZone, so the flags reflect what is stored at this moment rather than
        // what init read.
        mz = (MyZone) util.LoadObject(context, "myzone");

        if (mz != null) {
            // MyZone exposes these as ints. Any value other than 1, including 0 or 2, counts as
            // disabled.
            IsPTVideosEnabled = (mz.IsPTVideosEnabled == 1);

            IsStretchAvailable = mz.IsStretchAvailable == 1;
            IsHITAvailable = mz.IsHIITAvailable == 1;
            IsHotYogaAvailable = mz.IsHotYogaAvailable == 1;
            IsPilatesAvailable = mz.IsPilatesAvailable == 1;
            IsGroupTrainingAvailable=mz.IsGroupTrainingAvailable==1;
            IsNCFITAvailable=mz.IsNCFITAvailable==1;
        } else {
            // set default
            mz = new MyZone();

        }
    }
}
