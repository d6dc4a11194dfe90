/*
 * Builds the schedule fragment for one class type from the intent extras, choosing a coordinate
 * search when longitude is nonzero and a city search otherwise.
 */
package com.garrorex.garrorex.search.findclass;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class FindClassByTypeOneListActivity extends BaseActivity {

	protected Fragment createFragment() {
        // -1 and 10 are the defaults used when the class ID or the radius extra is absent.
        int classID = getIntent().getIntExtra("selectedClass", -1);
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        int distance = getIntent().getIntExtra("userDistanceSearch", 10);
        String city = getIntent().getStringExtra("citySelection");
        
        // Latitude is not checked. A zero longitude routes to the city search even if the city
        // extra is null.
        if(longitude != 0){
        	return FindClassByTypeOneListFragment.newInstance(latitude, longitude, classID, distance);
        }
        
        return FindClassByTypeOneListFragment.newInstance(city, classID,distance);
	}
}
