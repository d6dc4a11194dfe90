/*
 * Shows the upcoming schedule of one class type near a point or in a city and opens the class
 * description when a row is tapped. Arguments set the coordinates, city, radius and class ID.
 * onResume loads once while classes is null, and the retained instance keeps the adapter for later
 * views. A local broadcast receiver, registered in onResume and unregistered in onPause, redraws
 * the list when favorites change. onPause also starts UpdateFavoritesService if the adapter
 * reports changed favorites.
 */
package com.garrorex.garrorex.search.findclass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.BaseActivity;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.UpdateFavoritesService;
import com.garrorex.lafitnesslib.R;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.Calendar;

public class FindClassByTypeOneListFragment extends Fragment {
	
	private ArrayList<AerobicClass> classes;

	private ListView listView;

	private int distance;

	private double latitude = 0;

	private double longitude = 0;
	/**
	 * Empty on the coordinate path and possibly null on the city path. loadData hides distances
	 * whenever it is a non-empty city.
	 */
	private String city;

    private FindClassListAdapter adapter;

	private int classID = 0;
	
	UpdateFavoriteBroadcastReceiver msgReceiver;
	
	/**
	 * Keeps onResume from registering the receiver twice. onPause clears it after unregistering.
	 */
	boolean receiverRegistered;

	/**
	 * Built once in onCreate and reused for every registration in onResume.
	 */
	private IntentFilter intentFilters;

	// By city
	public static Fragment newInstance(String city, int classID, int distance){
		Bundle args = new Bundle();
		args.putDouble("latitude", 0);
		args.putDouble("longitude", 0);
		args.putInt("userDistanceSearch", distance);
		args.putInt("selectedClass", classID);
		args.putString("citySelection", city);
		
		Fragment fragment = new FindClassByTypeOneListFragment();
		fragment.setArguments(args);
		return fragment;
	}
	public static Fragment newInstance(double latitude, double longitude, int classID, int distance){
		Bundle args = new Bundle();
		args.putDouble("latitude", latitude);
		args.putDouble("longitude", longitude);
		args.putInt("userDistanceSearch", distance);
		args.putInt("selectedClass", classID);
		args.putString("citySelection", "");
		
		Fragment fragment = new FindClassByTypeOneListFragment();
		fragment.setArguments(args);
		return fragment;
	}
	 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		classID = getArguments().getInt("selectedClass");
		latitude = getArguments().getDouble("latitude");
		longitude = getArguments().getDouble("longitude");
		distance = getArguments().getInt("userDistanceSearch");
		city = getArguments().getString("citySelection");
		
		// Keeps classes and adapter across re-creation; onCreateView then rebinds the kept adapter
		// to the new ListView.
		setRetainInstance(true);
		
		intentFilters = new IntentFilter();
		intentFilters.addAction("com.garrorex.garrorex.UpdateFavorite");
		intentFilters.addCategory(Intent.CATEGORY_DEFAULT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.findclass_fragment_list, parent, false);

		listView = (ListView) view.findViewById(R.id.listView_findclass);
		// adapter is non-null only after a load that found results.
		if (adapter != null) {
			listView.setAdapter(adapter);
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				AnalyticsLib.TrackScreenEvent("FindClass_SelectSchedulebyClassType");
				AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_findclass), "byType", "selectClassType_schedule_selectClass");							
				Intent intent = new Intent(getActivity(), FindClassDescriptionActivity.class);
				// The class is sent as an extra that FindClassDescriptionActivity reads with
				// getSerializableExtra.
				intent.putExtra("classDetail", adapter.getClass(position));
				startActivity(intent);
			}
		});
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Receive notifications and updates when the user changes a favorite
		if (msgReceiver == null) {
			msgReceiver = new UpdateFavoriteBroadcastReceiver();
		}
     	if (!receiverRegistered) {
     		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(msgReceiver, intentFilters);
     		receiverRegistered = true;
     	}
        
		if(classes == null){
			// city may be null here when neither coordinates nor a city are known. The coordinate
			// factory stores "" so this check is safe on that path.
			if(longitude != 0 || (city != null && !city.isEmpty())) {
				loadData();
			}
		}
	}
	
	private void loadData(){
		ClubDBOpenHelper dbHelper = ClubDBOpenHelper.getInstance(App.AppContext());
		dbHelper.open();
		// Nonzero longitude selects the coordinate query, matching the test in onResume.
		if(longitude != 0){
			classes = dbHelper.getNearestClubsClassScheduleTimeSensitive2(latitude, longitude, classID, distance);
		}else{
			classes = dbHelper.getNearestClubsClassScheduleTimeSensitive2(city, classID, distance);
		}
		
		// Bind the results to the adapter to display
		try {
			if (classes.size() > 0) {
				// Bind the results to the adapter to display
		        adapter = new FindClassListAdapter(getActivity(), classes);
		        // The coordinate factory stores "", so distances stay visible only for coordinate
		        // searches.
		        if(!city.equals(""))
		        {
		        	adapter.showDistance = false; // Don't show distance when searching by city
		        }
				// Assign the ActionBar to the class name
		        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
		        actionBar.setSubtitle(classes.get(0).getClassName());
		        
		        listView.setAdapter(adapter);
		        
		        // Scroll to the first class starting after 15 minutes ago
		        long tempTime = Calendar.getInstance().getTimeInMillis() - 60 * 15 * 1000;
		        for (int i = 0; i < classes.size(); i++) {
					if(classes.get(i).getStartTm() > tempTime)
					{
						listView.setSelection(i);
						break;
					}
				}
			} 
		} catch (Exception e) {
			// No results
		}
	}

	@Override
    public void onPause() {
        try {
        	// adapter is null when no results were bound, so the favorites check is skipped
        	// and the receiver is still unregistered.
        	if (adapter != null && adapter.FavoritesUpdated) {
				Intent intent = new Intent(App.AppContext(),UpdateFavoritesService.class);
				App.AppContext().startService(intent);
        	}
        	// Pairs with the registration in onResume so the receiver is active only while the
        	// screen is resumed.
        	LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(msgReceiver);
        	receiverRegistered = false;
        } catch (Exception ex) {
        }
        super.onPause();
    }

	/**
	 * On the favorite-update action, asks the adapter to redraw its rows. Exceptions, such as a
	 * null adapter before any results, are ignored.
	 */
	public class UpdateFavoriteBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals("com.garrorex.garrorex.UpdateFavorite")){
					adapter.notifyDataSetChanged();
				}
			}catch (Exception e) {
			}
		}
	}
}
