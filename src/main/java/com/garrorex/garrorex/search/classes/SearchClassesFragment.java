/*
 * Lists classes found near a location, given either as a coordinate pair or as a city name, and
 * opens a per-class search when one is tapped. A caller first sets the location with one of the
 * lookupNearestClubs overloads, then calls refreshTable, which queries the club database off the
 * UI thread and fills the list when the query finishes. A null city selects coordinate mode
 * everywhere the location is used.
 */
package com.garrorex.garrorex.search.classes;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.App;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.search.findclass.FindClassByTypeOneListActivity;
import com.garrorex.lafitnesslib.R;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class SearchClassesFragment extends Fragment {

	private ListView						listView;
	private String							city;
	private double							latitude;
	private double							longitude;
	private String							zipcode;
	private SearchClassesAdapter			adapter;
	private ArrayList<AerobicClass> 		classes;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained across configuration changes, so the location fields and loaded classes survive
		// rotation.
		setRetainInstance(true);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.search_fragment_classes, parent, false);
		
		listView = (ListView) v.findViewById(R.id.listView_SearchList);
		listView.setEmptyView(v.findViewById(R.id.View_EmptyView));
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_findclub), "F_Classes", "F_Select_Class");
				
				int classID = adapter.getClass(position).getClassID();
				
				Intent intent = new Intent(getActivity(), FindClassByTypeOneListActivity.class);
				// Sends the same location mode the search used, plus the class ID and the user's
				// saved search radius.
				if (city == null){
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
				} else {
					intent.putExtra("citySelection", city);
				}
				intent.putExtra("selectedClass", classID);
				intent.putExtra("userDistanceSearch", new AppUtil().GetSearchRadious(App.AppContext()));
				startActivity(intent);
			}
			
		});
	
		return v;
	}
	
	/**
	 * Clearing city switches to coordinate mode; the zip code is kept only to be saved as the
	 * user's input after a non-empty search.
	 */
	public void lookupNearestClubs(double latitude, double longitude, String zipCode){
		this.latitude = latitude;
		this.longitude = longitude;
		this.zipcode = zipCode;
		this.city = null;
	}

	/**
	 * Sets only city and leaves the old coordinates; if neither overload was called, city is null
	 * and the search uses 0.0, 0.0.
	 */
	public void lookupNearestClubs(String city){
		this.city = city;
	}
	
	private void saveUserInput(String userInput){
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		android.content.SharedPreferences.Editor editor = prefs.edit();
		editor.putString("userInputString", userInput);
		editor.commit();
	}
	
	public void refreshTable(){
		new ShowNearestClasses().execute();
	}
	
	private class ShowNearestClasses extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			ClubDBOpenHelper dbHelper = ClubDBOpenHelper.getInstance(App.AppContext());
			dbHelper.open();
			if (city == null)
				classes = dbHelper.getNearestClasses(latitude, longitude);
			else
				classes = dbHelper.getNearestClasses(city);
			dbHelper.close();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			try{
				// The list is replaced only when there are results, so an empty result keeps the
				// previous adapter; any exception here, including one from a null result, is
				// swallowed.
				if (classes.size() > 0){
					
					if (city == null)
						saveUserInput(zipcode);
					else 
						saveUserInput(city);
					
					adapter = new SearchClassesAdapter(getActivity(), classes);
					if (adapter != null)
						listView.setAdapter(adapter);
					
				}
			} catch (Exception e){}
			
			
		}
		
	}

}
