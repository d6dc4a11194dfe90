/*
 * Shows one club on a map, with a pin at its coordinates, and offers a menu action that opens
 * driving directions to it. The club arrives through the arguments built by newInstance and is
 * read in onCreate. onCreateView then asks for the map asynchronously, and loadMap places the
 * marker and moves the camera once the map is ready. The marker and the directions link both read
 * the same club field, so it has to be set before either of them runs.
 */
package com.garrorex.garrorex.search.clubs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garrorex.app.Club;
import com.garrorex.lafitnesslib.R;
import com.lib.AnalyticsLib;

public class ClubMapFragment extends SupportMapFragment {

    private GoogleMap mMap;
    private Club club;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The club is assigned only when the arguments hold one under the key that both
        // newInstance methods write.
        if (getArguments().getSerializable("selectedClub") != null) {
            this.club = (Club) getArguments()
                    .getSerializable("selectedClub");
        }
        // Retaining the instance keeps this fragment and its club field across configuration
        // changes. The options menu flag is what makes onCreateOptionsMenu get called at all.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    public static ClubMapFragment newInstance(Club selectedClub) {

        Bundle args = new Bundle();
        args.putSerializable("selectedClub", selectedClub);
        ClubMapFragment fragment = new ClubMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ClubMapFragment newInstance(Club selectedClub, double latitude, double longitude) {

        Bundle args = new Bundle();
        args.putSerializable("selectedClub", selectedClub);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        ClubMapFragment fragment = new ClubMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The map is handed back later through the callback, so loadMap runs only after
        // onCreateView has already returned the map's view.
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                loadMap(googleMap);
            }
        });
        return v;
    }

    private void loadMap(GoogleMap googleMap) {
        mMap = googleMap;
        if (mMap != null) {
            Marker clubMarker = mMap.addMarker(new MarkerOptions().position(
                            new LatLng(club.getLatitude(), club.getLongitude()))
                            .icon(BitmapDescriptorFactory
                                    .fromResource((R.drawable.map_pin)))
                            .title(club.getDescription()));

            // Opening the info window straight away shows the club description without the user
            // having to tap the pin.
            clubMarker.showInfoWindow();
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(club.getLatitude(), club.getLongitude()), 13));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search_map_directions, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_SearchDirections) {
            AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_map), "Map_Driving Directions", "");
            // The club coordinates go in as the destination, for example daddr=34.05,-118.24.
            // ACTION_VIEW lets whichever app handles the link open the route.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("http://maps.google.com/maps?f=d&daddr="
                            + club.getLatitude() + ","
                            + club.getLongitude())));
            return true;
        }
        // Returning false lets other menu items be handled elsewhere.
        return false;
    }
}
