/*
 * Lists the class types offered near a point or in a city, and lets the user change the search
 * from the action bar's search box. The search state lives in fields: coordinates, radius and
 * city. A postal code or zip code is turned into coordinates by RetreiveLatLong and then queried
 * by loadData. Any other text is queried by LoadClassesByCity. Tapping a row opens
 * FindClassByTypeOneListActivity with the current search state and the chosen class ID. Because
 * the instance is retained, onResume queries the database only while classes is null and otherwise
 * rebinds the list it already has.
 */
package com.garrorex.garrorex.search.findclass;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.database.CursorWrapper;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.App;
import com.BaseActivity;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.GPSTracker;
import com.garrorex.app.PostalCodeDBOpenHelper;
import com.garrorex.garrorex.search.classes.SearchClassesAdapter;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Validators;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.List;

public class FindClassByTypeListFragment extends Fragment {

	private ListView listView;

	/**
	 * Search radius from the arguments, passed unchanged to the coordinate query and to the
	 * schedule screen.
	 */
	private int distance;

	/**
	 * A latitude and longitude of 0 mean no coordinates; the schedule activity tests only
	 * longitude != 0 to choose between its coordinate and city searches.
	 */
	private double latitude;

	private double longitude;
	
	/**
	 * When true, finishPageSetup neither focuses the search field nor shows the keyboard.
	 */
	boolean promptingForPermission = false;
	/**
	 * Set from a non-empty city argument and by LoadClassesByCity. It stays null after a coordinate search, so the schedule
	 * screen then gets a null city.
	 */
	String city;

    private SearchClassesAdapter adapter;
    private GPSTracker gps;
	/**
	 * Null until the first query. onResume uses null to decide whether to hit the database, so a
	 * retained non-null list is rebound rather than reloaded.
	 */
	private ArrayList<AerobicClass> classes;
	
	/**
	 * This is for the text entry
	 */
	private MenuItem searchMenuItem;
	private SearchView searchViewAction;
	AutoCompleteTextView completeTextView;
	
	// By location
	public static Fragment newInstance(double latitude, double longitude, int distance){
		Bundle args = new Bundle();
		args.putDouble("latitude", latitude);
		args.putDouble("longitude", longitude);
		args.putInt("userDistanceSearch", distance);
		args.putString("citySelection", "");
		Fragment fragment = new FindClassByTypeListFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	// by city
	public static Fragment newInstance(String city, int distance){
		Bundle args = new Bundle();
		args.putDouble("latitude", 0);
		args.putDouble("longitude", 0);
		args.putInt("userDistanceSearch", distance);
		args.putString("citySelection", city);
		Fragment fragment = new FindClassByTypeListFragment();
		fragment.setArguments(args);
		return fragment;
	}
	 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		latitude = getArguments().getDouble("latitude");
		longitude = getArguments().getDouble("longitude");
		distance = getArguments().getInt("userDistanceSearch");
		String citySelection = getArguments().getString("citySelection");
		if (citySelection != null && !citySelection.isEmpty()) {
			city = citySelection;
		}
		
		// Keeps classes, adapter and city across activity re-creation, which lets onResume skip
		// the query.
		setRetainInstance(true);
		// Needed for onCreateOptionsMenu to run, and that method is where the search box is built.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_fragment_classes, container, false);

		// Sub title
		ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
		actionBar.setSubtitle("Find Class - By Class Type");
			
		listView = (ListView) view.findViewById(R.id.listView_SearchList);

		View viewEmpty = view.findViewById(R.id.View_EmptyView);
		// Shown while the list has no entries
		listView.setEmptyView(viewEmpty);

		// Open the schedule for the selected class type
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				AnalyticsLib.TrackScreenEvent("FindClass_SelectType");
				// The label carries the class ID; for example, ID 42 gives "selectClassType_42".
				AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_findclass), "byType", "selectClassType_"+String.valueOf(adapter.getClass(position).getClassID()));							
				Intent intent = new Intent(getActivity(), FindClassByTypeOneListActivity.class);
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				intent.putExtra("userDistanceSearch", distance);
				intent.putExtra("selectedClass", adapter.getClass(position).getClassID());
				// city may be null. The receiving activity ignores it whenever longitude is
				// nonzero.
				intent.putExtra("citySelection", city);
				startActivity(intent);
			}
		});
		
		return view;
	}

	@Override
    public void onResume() {
        super.onResume();
        
		// A retained empty list binds no adapter, so the new ListView shows its empty view.
		if((classes == null)){
			if (city != null) {
				LoadClassesByCity(city);
			} else {
				loadData();
			}
		}else{
	        if(classes.size() > 0){
	        	adapter = new SearchClassesAdapter(getActivity(), classes);
	        	if (adapter != null) {
					listView.setAdapter(adapter);
				}
			}
		}
		
     }
	
	/**
	 * Queries class types within distance of latitude/longitude and does not read or change city.
	 */
	private void loadData(){
		// Load the list form from the database
        ClubDBOpenHelper dbHelper = ClubDBOpenHelper.getInstance(App.AppContext());
		dbHelper.open();
		// An empty result clears any earlier adapter from the list.
		classes = dbHelper.getNearestClasses(latitude, longitude, distance);
		
		// Bind the class data to the adapter for display
		if (classes.size() > 0) {
			// Bind the results to the adapter to display
	        adapter = new SearchClassesAdapter(getActivity(), classes);
	        if (adapter != null) {
				listView.setAdapter(adapter);
			}
		} else {
			adapter = null;
			listView.setAdapter(null);
		}
	}
	
	/**
	 * Records the city even when nothing is found. The coordinates are zeroed only on a hit, so a
	 * city with no results keeps the earlier coordinates.
	 */
	private void LoadClassesByCity(String city) {
		this.city = city;
		ClubDBOpenHelper dbHelper = ClubDBOpenHelper.getInstance(App.AppContext());
		dbHelper.open();
		classes = dbHelper.getNearestClasses(city);
		
		// Bind the class data to the adapter for display
		if (classes.size() > 0) {
			// Zeroing longitude makes FindClassByTypeOneListActivity use the city path for the
			// next tap.
			latitude = 0;
			longitude = 0;
			// Bind the results to the adapter to display
	        adapter = new SearchClassesAdapter(getActivity(), classes);
	        if (adapter != null) {
				listView.setAdapter(adapter);
			}
		} else {
			adapter = null;
			listView.setAdapter(null);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.findclass_map, menu);
		menu.findItem(R.id.menu_findCLassClubList).setVisible(false);
	    // Associate searchable configuration with the SearchView
	    SearchManager searchManager =(SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

		// Set up SearchView
		searchMenuItem = menu.findItem(R.id.menu_search);
		searchViewAction = (SearchView) searchMenuItem.getActionView();
		// The host activity's searchable configuration supplies the suggestion cursor that
		// completeTextView's adapter returns.
		SearchableInfo s = searchManager.getSearchableInfo(getActivity().getComponentName());
		
		searchViewAction.setSearchableInfo(s);
		searchViewAction.setQueryHint(getText(R.string.zipCodeOrCity));
		// Runs after searchViewAction is assigned, because finishPageSetup returns early while it
		// is null.
		finishPageSetup();
		
	}
	
	/**
	 * Takes a one-shot GPS reading to decide whether the search box starts expanded, then wires
	 * the suggestion-click and submit handlers.
	 */
	private void finishPageSetup() {
		if (searchViewAction == null) return;
		
		if (gps == null) {
			gps = new GPSTracker(getActivity());
		}
	
		gps.getLocation();
		searchViewAction.setIconified(true);
		gps.stopUsingGPS();
		
		// An exact 0 latitude counts as no fix. The box is then left expanded and focused so the
		// user can type a postal code or city.
		if (gps.getLatitude() == 0) {
			searchViewAction.setIconifiedByDefault(false);
			if (!promptingForPermission) {
				searchViewAction.requestFocus();
				Lib.ShowKeyboard(getView());
			}
		}
		else { 
			searchViewAction.setIconifiedByDefault(true);
		}

        // Looks up the SearchView's inner text field by its resource id so that a click handler
        // can be attached to its suggestions.
        completeTextView = (AutoCompleteTextView)searchViewAction.findViewById(androidx.mediarouter.R.id.search_src_text);

		completeTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			
				// Column 1 of the suggestion cursor row is taken as the city name.
				CursorWrapper cur = (CursorWrapper) completeTextView.getAdapter().getItem(position);
				final String city = cur.getString(1);
				
				completeTextView.setText(city);

				LoadClassesByCity(city);
				Lib.HideKeyboard(getView());
				
				return;
			}
		});
        
		// Event listener for search view
				searchViewAction.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

					@Override
					public boolean onQueryTextSubmit(String zipOrCity) {
						Validators validator = new Validators();
						
						// && binds tighter than ||, so a US zip is accepted for every brand but a
						// Canadian code only when App.BrandId is 1; anything else is searched as a
						// city.
						if (validator.isZipCode(zipOrCity) || App.BrandId == 1 && (validator.isCanadianPostalCode(zipOrCity))){
							RetreiveLatLong(zipOrCity);
							Lib.HideKeyboard(getView());
						} else {
							// City name
							LoadClassesByCity(zipOrCity);
							Lib.HideKeyboard(getView());
							
						}
						
						return true;
					}

					@Override
					public boolean onQueryTextChange(String zipOrCity) {
						return false;
					}
				});
	}
	
	/**
	 * The length picks the source: 5 characters use the local postal database, and 6 or 7 (a
	 * Canadian code without or with its space) use the Geocoder. Any other length leaves the
	 * coordinates unchanged, and loadData runs in every case.
	 */
	private void RetreiveLatLong(String zipOrCity) {
		// Retrieve latitude and longitude from zip
		if (zipOrCity.length() == 5) {
			PostalCodeDBOpenHelper db = PostalCodeDBOpenHelper.getInstance(App.AppContext());
			db.open();
			longitude = db.getLongitude(zipOrCity);
			latitude = db.getLatitude(zipOrCity);
			db.close();
		}

		// Canada Postal Code. This requires the user to have network connectivity to
		// use the geocoder
		if (zipOrCity.length() == 6 || zipOrCity.length() == 7) {
			// A connection state of -1 counts as offline, so the query runs at 0,0.
			if (Lib.ConnectionState() == -1) {
				latitude = 0;
				longitude = 0;
			} else {
				Geocoder geoCoder = new Geocoder(App.AppContext());
				try {
					// Asks for up to 10 matches and uses only the first; if an exception is
					// thrown, the previous coordinates stay and loadData still runs.
					List<Address> addressList = geoCoder.getFromLocationName(
							zipOrCity, 10);
					if (addressList.size() > 0)// Check if valid address
					{
						latitude = addressList.get(0).getLatitude();
						longitude = addressList.get(0).getLongitude();
					} else {
						latitude = 0;
						longitude = 0;
					}
				} catch (Exception e) {
				}
			}
		}
		loadData();
	}
}
