/*
 * Homepage tile that lists up to ten nearby clubs in a horizontal RecyclerView. Every constructor
 * runs init, which takes one location fix if one is available, and then draw. draw inflates the
 * layout, loads clubs within the saved search radius from the club database, and wraps the first
 * ten as ClubExtended entries ranked 1 to 10. The adapter gets a click handler that opens the
 * detail screen for the tapped club. With no clubs, the list is hidden and the no-clubs text is
 * shown; all of this happens once, at construction.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ClubExtended;
import com.garrorex.app.GPSTracker;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class HomepageNearbyClubsWidget extends LinearLayout {
    ArrayList<HomepageReminderItem> list = new ArrayList<>();
    String[] data;
    private Context context;
    private HomepageNearbyClubsAdapter adapter;
    ArrayList<Club> clubs;
    HomepageNearbyClubsWidget thisControl;
    private GPSTracker gps;
    /**
     * Position used for the database query; it stays at 0,0 when no location was read.
     */
    private double lat;
    private double lon;
    TextView tvNoClubs;
    private int itemNumber;

    public HomepageNearbyClubsWidget(Context context) {
        super(context, null);
        init(context, null);
    }

    public HomepageNearbyClubsWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageNearbyClubsWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageNearbyClubsWidget(Context context, AttributeSet attrs,
                                     int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        thisControl = this; //Get access to the current control when in nested classes
        this.context = context;
        lat = 0.0;
        lon = 0.0;

        this.gps = new GPSTracker(context);
        if (this.gps != null) {
            // Coordinates are copied and GPS is stopped only when a location is returned;
            // otherwise the query runs with 0,0.
            if (this.gps.getLocation() != null) {
                lat = this.gps.getLatitude();
                lon = this.gps.getLongitude();
                this.gps.stopUsingGPS();
            }
        }

        itemNumber = itemNumber;
        Util util = new Util();
        draw();
    }

    private void draw() {
        LinearLayout ll = this;
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout becomes this LinearLayout's child and the returned
        // view is this widget itself.
        View v = mInflater.inflate(R.layout.homepage_nearby_clubs_widget, ll, true);

        RecyclerView lvList = v.findViewById(R.id.lvList);
        tvNoClubs = v.findViewById(R.id.tvNoClubs);
        // This must run before the size check below, because it is what fills clubs.
        ShowNearestClubs(lat, lon);
        try {
            if (clubs.size() > 0) {
                ArrayList<ClubExtended> clubsExtended = new ArrayList<ClubExtended>();
                int size = clubs.size();
                // Caps the tile at ten clubs; for example, 14 results give entries ranked 1 to 10,
                // with the rank taken from the index in the result order.
                if (size > 10) size = 10;
                for (int i = 0; i < size; i++) {
                    clubsExtended.add(new ClubExtended(i + 1, clubs.get(i)));
                }
                adapter = new HomepageNearbyClubsAdapter(context, clubsExtended);
                // Scrolls horizontally and is not reversed, so rank 1 comes first.
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);

                lvList.setLayoutManager(layoutManager);
                lvList.setHasFixedSize(true);
                lvList.setAdapter(adapter);

                // The listener is set after setAdapter, so it reaches only row views created after
                // this call, in onCreateViewHolder.
                adapter.setOnItemClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position comes from the clicked row view and is mapped through the
                        // adapter's get to the Club, whose id is passed to ClubDetailActivity
                        // under "selectedClub".
                        int itemPosition = lvList.getChildLayoutPosition(v);
                        HomepageNearbyClubsAdapter adapter = (HomepageNearbyClubsAdapter) lvList.getAdapter();
                        Club club = adapter.get(itemPosition).club; // Get the club object that was clicked
                        Intent i = new Intent(context, ClubDetailActivity.class);
                        i.putExtra("selectedClub", club.getClubId());
                        context.startActivity(i);
                    }
                });
            } else {
                tvNoClubs.setVisibility(View.VISIBLE);
                lvList.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Fills the clubs field from the database using the given coordinates and the radius from
     * AppUtil. The order of the results decides the ranks shown.
     */
    private void ShowNearestClubs(Double lat, Double lon) {
        ClubDBOpenHelper dbHelper;
        int searchRadius = new AppUtil().GetSearchRadious(App.AppContext());
        dbHelper = ClubDBOpenHelper.getInstance(App.AppContext());
        dbHelper.open();
        clubs = (ArrayList<com.garrorex.app.Club>) dbHelper.getNearestClubsByDistance(lat, lon, searchRadius);
    }
}
