/*
 * Homepage tile that shows suggested classes near the device in a horizontal RecyclerView, or a
 * "no classes" text when none are found. Construction reads the current GPS position once, falling
 * back to 0.0, 0.0 when no location is available. draw then asks the club database, through
 * ShowNearestClasses, for suggestions based on that position, the saved search radius and the
 * saved favorite classes and instructors. Tapping a row looks up the full class detail in the club
 * database and opens FindClassDescriptionActivity with it.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.FavoriteClasses3;
import com.garrorex.app.FavoriteInstructors2;
import com.garrorex.app.GPSTracker;
import com.garrorex.garrorex.search.findclass.FindClassDescriptionActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class HomepageNearbyClassesWidget extends LinearLayout {
    private Context context;
    String[] data;
    private int itemNumber;
    private GPSTracker gps;
    private double lat;
    private double lon;
    ClubDBOpenHelper clubDb;
    ArrayList<HomePageSuggestedClasses> classes;
    private HomepageNearbyClassesAdapter adapter;
    HomepageNearbyClassesWidget thisControl;
    TextView tvNoClasses;

    public HomepageNearbyClassesWidget(Context context) {
        super(context, null);
        init(context, null);
    }

    public HomepageNearbyClassesWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageNearbyClassesWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageNearbyClassesWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        thisControl = this;
        this.context = context;
        // Coordinates default to 0.0, 0.0 and are replaced only when GPSTracker returns a
        // location. GPS use is stopped right after one reading, since the position is needed only
        // once, in draw.
        lat = 0.0;
        lon = 0.0;
        this.gps = new GPSTracker(context);
        if (gps != null)
            if (gps.getLocation() != null) {
                lat = gps.getLatitude();
                lon = gps.getLongitude();
                gps.stopUsingGPS();
            }
        this.itemNumber = itemNumber;
        Util util = new Util();
        // The club database singleton is fetched with the application context, so the helper does
        // not hold a reference to this view's context.
        clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
        draw();
    }

    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View w = inflater.inflate(R.layout.homepage_nearby_classes_widget, this, true);

        RecyclerView lvList = (RecyclerView) w.findViewById(R.id.lvList);
        tvNoClasses = (TextView) w.findViewById(R.id.tvNoClasses);
        // Fills the classes field; it must run before the size check below, which reads that
        // field.
        ShowNearestClasses(lat, lon);

        // Any exception in this block, including classes being null, leaves the layout as inflated
        // with neither the list nor the empty text explicitly set.
        try {
            if (classes.size() > 0) {
                adapter = new HomepageNearbyClassesAdapter(context, classes);

                // Horizontal, non-reversed layout, so suggestions scroll sideways across the tile.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                lvList.setLayoutManager(linearLayoutManager);
                lvList.setHasFixedSize(true);

                lvList.setAdapter(adapter);
                // The listener is registered after setAdapter but still before any row exists.
                // Rows are created only when the RecyclerView lays out later, and the adapter
                // attaches the stored listener to each one as it is created.
                adapter.setOnItemClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // the user clicked an item, get its position
                        int position = lvList.getChildLayoutPosition(v);
                        HomePageSuggestedClasses classData = ((HomepageNearbyClassesAdapter) lvList.getAdapter()).get(position);
                        AerobicClass AerobicClass;
                        // Reloads the full class record by club, class, class-day and time so that
                        // the detail screen receives a complete AerobicClass as the "classDetail"
                        // extra.
                        AerobicClass = clubDb.getClassDetail(classData.clubId, classData.classId,
                                classData.classDayId, classData.classTime);
                        Intent intent = new Intent(context, FindClassDescriptionActivity.class);
                        intent.putExtra("classDetail", AerobicClass);
                        context.startActivity(intent);

                    }
                });
            } else {
                tvNoClasses.setVisibility(View.VISIBLE);
                lvList.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Loads the saved favorite classes and instructors, substituting empty objects when none are
     * stored, so the query always receives non-null favorites.
     */
    private void ShowNearestClasses(Double lat, Double lon) {

        Util util = new Util();
        FavoriteClasses3 fc = (FavoriteClasses3) util.LoadObject(context, "FavoriteClasses");
        if(fc == null) {
            fc = new FavoriteClasses3();
        }

        FavoriteInstructors2 fi = (FavoriteInstructors2) util.LoadObject(context, "FavoriteInstructors");
        if(fi == null){
            fi = new FavoriteInstructors2();
        }

        AppUtil cU = new AppUtil();
        // The search radius comes from app settings read through AppUtil with the application
        // context.
        int radius = cU.GetSearchRadious(App.AppContext());
        // The database is opened explicitly before the query runs.
        clubDb.open();
        classes = clubDb.getSuggestedClassesMultiDays(2, lat,lon,radius,fi,fc);

        Log.d("krg", "found " + classes.size() + " suggested classes");

    }
}
