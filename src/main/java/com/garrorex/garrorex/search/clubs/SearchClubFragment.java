/*
 * Shows clubs from the local club database in a list, twenty per page, after the host stores
 * search parameters through lookupNearestClubs and calls refreshTable. ShowNearestClubs picks a
 * query by city or coordinates and by mode, and numbers the results into originalList. FilterList
 * then slices out the current page, and PutFooterAndHeader adds Previous and Next rows as needed.
 * The page state in pageNumber, minRecord and maxRecord is shared by the paging buttons, onResume
 * and the map menu, which sends the whole list to a map screen. Tapping a row while another
 * activity started the host returns that club as the host's result and finishes the host.
 */
package com.garrorex.garrorex.search.clubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.App;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ClubExtended;
import com.garrorex.garrorex.search.findclub.FindClubAdapter;
import com.garrorex.garrorex.search.findclub.FindClubMapActivity;
import com.garrorex.lafitnesslib.R;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class SearchClubFragment extends Fragment {
	private static String EXTRA_SOURCE = "clubsearch_source";// Argument key naming the host activity that started this class.
	/**
	 * Raw query result from the last ShowNearestClubs call; a mode other than rq or pt runs no
	 * query and leaves it holding the previous result.
	 */
	private ArrayList<com.garrorex.app.Club> clubs;
	private String source; // What activity started this fragment. Empty string if no argument was given when this
							// fragment was created.
	private boolean startedForResult; // True if the host activity of this fragment was started for result.
	private ListView listView;
	private double latitude;
	private double longitude;
	private String city;
	private String zipcode;
	private String mode;
	/**
	 * Every club found, each wrapped with its 1-based rank; paging slices this list, and the map
	 * screen receives all of it.
	 */
	private ArrayList<com.garrorex.app.ClubExtended> originalList;
	/**
	 * Current page slice, rebuilt by each FilterList call.
	 */
	private ArrayList<com.garrorex.app.ClubExtended> filteredClubs;
	/**
	 * 1-based page being shown; the Next and Previous rows step it by one.
	 */
	private int pageNumber;
	/**
	 * minRecord and maxRecord are the inclusive 0-based index bounds of the current page, set by
	 * FilterList and read by PutFooterAndHeader.
	 */
	private int maxRecord;
	private int minRecord;
	private FindClubAdapter adapter;
	private View footerView;
	private View headerView;
	private boolean fromMap;

	// Required interface for hosting activities
	OnSearchByClubRequestListener mListener;

	/**
	 * Fails at once, with a ClassCastException naming the activity, when the host does not
	 * implement the listener, because result code 2000 calls it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// OnSearchByClubRequestListener so that we can call methods on it
		try {
			mListener = (OnSearchByClubRequestListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnSearchByClubRequestListener");
		}
	}

	public interface OnSearchByClubRequestListener {
		public void OnSearchByClubRequest(Club club);
	}

	/**
	 * onCreate reads the source back under EXTRA_SOURCE.
	 */
	public static SearchClubFragment newInstance(String source) {
		Bundle args = new Bundle();
		args.putString(EXTRA_SOURCE, source);
		SearchClubFragment fragment = new SearchClubFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Stores the club list and page under the same keys that onOptionsItemSelected puts on the map
	 * intent.
	 */
	public static Fragment newInstance(ArrayList<ClubExtended> list, int number) {
		Bundle args = new Bundle();
		args.putSerializable("selectedClub", list);
		args.putInt("pageSelection", number);
		SearchClubFragment fragment = new SearchClubFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, and with it the list and page fields, when the host is re-created;
		// the views are still rebuilt in onCreateView.
		setRetainInstance(true); // TODO: CAREFUL WITH THIS LINE, COULD HAVE UNWANTED sideeffects.
		setHasOptionsMenu(true);
		
		
		// Only the presence of the startforresult extra is tested, so any value, even an empty
		// one, counts.
		if (getActivity().getIntent().getStringExtra("startforresult") != null)
			startedForResult = true;

		// Get source if any
		if (getArguments() != null) {
			source = getArguments().getString(EXTRA_SOURCE);
		} else {
			source = "";
		}
		
		
		

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.search_fragment_list, container, false);
		// The paging rows belong to the last view and its activity; new ones are made for this one.
		footerView = null;
		headerView = null;
		
		listView = (ListView) rootView.findViewById(R.id.listView_SearchList);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// A header row shifts adapter positions by one, so the index is reduced to match
				// the adapter's items; the only header added here is the Previous row.
				if (listView.getHeaderViewsCount() > 0) {
					position = position - 1;
				}
				// Only when another activity started the host for a result; otherwise a tap does
				// nothing. The selection goes through onActivityResult with code 1000, so a single
				// path sets the result and finishes.
				if (getActivity().getCallingActivity() != null) {
					Intent intent = new Intent();
					intent.putExtra("selectedClub", adapter.getItem(position).club);
					onActivityResult(1000, Activity.RESULT_OK, intent);
				}
			}
		});
		
		
		
		listView.setEmptyView(rootView.findViewById(R.id.View_EmptyView));
		
		return rootView;
	}



	@Override
	public void onResume() {
		super.onResume();
		
		// Rebuilds the page after the view is re-created or after dataFromMap stored new data; a
		// null list means no search has run, so nothing is shown.
		if (originalList != null) {
			filteredClubs = FilterList();
			adapter = new FindClubAdapter(getActivity(), filteredClubs);
			adapter.getFilter().filter(String.valueOf(pageNumber));
			listView.setAdapter(adapter);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1000) {
			// its from the listview in this fragment. return this selected information to the caller of this fragment.
			Intent intent = new Intent();
			intent.putExtra("selectedClub", (Club) data.getSerializableExtra("selectedClub"));
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}

		// Any code other than 1000 and 2000 falls into the cancel branch. That branch sets
		// RESULT_CANCELED with the club under the "club" key and finishes the host.
		else if (requestCode == 2000) {
			// pass the selected club on to the hosting activity.
			mListener.OnSearchByClubRequest((Club) data.getSerializableExtra("selectedClub"));
			AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_findclub), "F_Clubs","F_Club_SpecificClub");
		} else {
			// still return the selected information back, with a canceled result.
			Intent intent = new Intent();
			intent.putExtra("club", (Club) data.getSerializableExtra("selectedClub"));
			getActivity().setResult(Activity.RESULT_CANCELED, intent);
			getActivity().finish();
		}
	}

	private void ShowNearestClubs() {
		// Get nearest clubs from the database

		if (footerView != null){
			// Paging rows are cleared first so a new search starts without stale Previous and Next
			// rows; FilterList adds them back if the new list needs them.
			listView.removeFooterView(footerView);
		}
		
		if (headerView != null){
			listView.removeHeaderView(headerView);
		}

		// The helper stays open only for the queries and is closed right after them.
		ClubDBOpenHelper dbHelper = ClubDBOpenHelper.getInstance(App.AppContext());
		dbHelper.open();
		com.garrorex.app.AppUtil appUtil = new com.garrorex.app.AppUtil();
		
		int mRadius = appUtil.GetSearchRadious(App.AppContext());
		

		// A null city means a coordinate search: rq asks for clubs with courts, while pt or no
		// mode searches within the stored radius. A set city uses the city queries, with the same
		// choice by mode.
		if (city == null) {
			if (mode != null){
				if (mode.equalsIgnoreCase("rq")){
					clubs = (ArrayList) dbHelper.getNearestClubsWithCourts(latitude, longitude);	
				} else if (mode.equalsIgnoreCase("pt")){
					clubs = (ArrayList) dbHelper.getNearestClubsByDistance(latitude, longitude,mRadius);
				}
			} else {
				clubs = (ArrayList) dbHelper.getNearestClubsByDistance(latitude, longitude,mRadius);
			}
			
		} else {
			if (mode != null){
				if (mode.equalsIgnoreCase("rq")){
					clubs = (ArrayList) dbHelper.getNearestClubsWithCourts(city);	
				} else if (mode.equalsIgnoreCase("pt")){
					clubs = (ArrayList) dbHelper.getNearestClubs(city);
				}
			} else {
				clubs = (ArrayList) dbHelper.getNearestClubs(city);
			}
			
		}
		dbHelper.close();

		try {
			// If clubs is still null, size() throws and the empty catch leaves the list as it was.
			if (clubs.size() > 0) {
				originalList = new ArrayList<com.garrorex.app.ClubExtended>();
				for (int i = 0; i <= clubs.size()-1; i++) {
					// Ranks are 1-based positions in query order, so the third club gets 3.
					originalList.add(new com.garrorex.app.ClubExtended(i + 1, clubs.get(i)));
				}
				
				// Each new search starts again at page 1.
				pageNumber = 1;
				
				filteredClubs = FilterList();
				adapter = new FindClubAdapter(getActivity(),filteredClubs);
				listView.setAdapter(adapter);

				if (city == null) {
					// Saves what the user searched by: the zipcode for coordinate searches, the
					// city otherwise.
					saveUserInput(zipcode);
				} else {
					saveUserInput(city);
				}
				
				if (adapter != null){
					listView.setAdapter(adapter);
				}
				

			} else {
				// With no results the adapter is cleared, so the empty view set in onCreateView
				// shows.
				listView.setAdapter(null);
			}
		} catch (Exception e) {

		}
	}

	private void saveUserInput(String zipcode2) {
		// Save zipcode or city user just searched
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// commit writes synchronously, and each successful search replaces the stored value.
		settings.edit().putString("userInputString", zipcode2).commit();
	}
	
	/**
	 * Only stores the data; onResume shows it. A page below 2, such as 0, becomes 1, so the slice
	 * starts at index 0.
	 */
	public void dataFromMap (ArrayList<ClubExtended> list, int page){
		originalList = list;
		pageNumber = page;
		
		if (pageNumber < 2){
			pageNumber = 1;
		}
	}

	public void lookupNearestClubs(double latitude, double longitude, String zipcode,String mode) {
		// Store search parameters; refreshTable() runs the query
		this.latitude = latitude;
		this.longitude = longitude;
		this.zipcode = zipcode;
		this.mode = mode;
		// Clearing city makes the next refresh use coordinates, even right after a city search.
		this.city = null;
	}

	/**
	 * mode is kept, so a city search still follows the last rq or pt choice.
	 */
	public void lookupNearestClubs(String city) {
		// Search by city name on the next refreshTable()
		this.city = city;
	}

	public void refreshTable() {
		ShowNearestClubs();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Allow fragment to add items to action bar
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.search_result_maps, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Allow fragment to respond to action bar presses
		if (item.getItemId() == R.id.menu_SearchResultsMap) {
			AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_map), "Map","");
			// The map screen gets every club found and the current page, not just the visible
			// slice.
			Intent maps = new Intent(getActivity(), FindClubMapActivity.class);
			maps.putExtra("selectedClub", originalList);
			maps.putExtra("pageSelection", pageNumber);
			startActivity(maps);
			return true;
		}
		return false;
	}
	
	
	private void PutFooterAndHeader(){
		LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each button steps pageNumber and rebuilds the page through FilterList, which runs this
		// method again to update the rows.
		if (footerView == null){
			footerView = mInflater.inflate(R.layout.findclub_fragment_footerbutton, null, false);
			Button b = (Button) footerView.findViewById(R.id.button_showNext);
			b.setText("Show Next Results");
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pageNumber = pageNumber + 1;
					filteredClubs = FilterList();
					adapter = new FindClubAdapter(getActivity(),filteredClubs);
					adapter.getFilter().filter(String.valueOf(pageNumber));
					listView.setAdapter(adapter);
				}
			});
		}
		
		if (headerView == null){
			headerView = mInflater.inflate(R.layout.findclub_fragment_headerbutton, null, false);
			
			
			Button b2 = (Button) headerView.findViewById(R.id.button_showNext);
			b2.setText("Show Previous Results");
			b2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pageNumber = pageNumber - 1;
					filteredClubs = FilterList();
					adapter = new FindClubAdapter(getActivity(),filteredClubs);
					adapter.getFilter().filter(String.valueOf(pageNumber));
					listView.setAdapter(adapter);
				}
			});
		}
		
		// Next shows while records remain past this page. With 45 clubs, page 1 has maxRecord 19 <
		// 45, so the row is added; page 3 has 59, so it is removed. Previous shows on every page
		// but the first. The count checks keep a row from being added twice.
		if (maxRecord < originalList.size()){
			if (listView.getFooterViewsCount() == 0){
				listView.addFooterView(footerView);		
			}
		} else {
			listView.removeFooterView(footerView);
		}
		
		if (minRecord != 0){
			if (listView.getHeaderViewsCount() == 0){
				listView.addHeaderView(headerView);		
			}		
		} else {
			listView.removeHeaderView(headerView);
		}
		
	}




	private ArrayList<ClubExtended> FilterList(){
		filteredClubs = new ArrayList<com.garrorex.app.ClubExtended>();
		
		// Pages hold 20 clubs each
		minRecord = (pageNumber * 20) - 20;
		maxRecord = (pageNumber * 20) - 1;
				
		for (int i=0; i <= originalList.size()-1; i++){
			if (i >= minRecord && i <= maxRecord){
				filteredClubs.add(originalList.get(i));
			}
		}
		
		// Paging rows are managed only when at least 20 clubs exist; a shorter list fits on one
		// page with no rows.
		if (originalList.size() / 20 > 0){
			PutFooterAndHeader();
		}
		
		return filteredClubs;
	}
	
	
}
