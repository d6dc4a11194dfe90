/*
 * Shows one class's schedule at one club, with the club name in a header, the class name as the
 * action-bar subtitle, and a menu to share, favorite or open a guest pass. The IDs arrive as
 * fragment arguments and are read in onAttach, which must run before the database reads in
 * onCreate. onResume turns the loaded schedule into list rows, and tapping a row opens that
 * entry's description screen. Favorites live in an object saved under FavoriteClasses, which is
 * reloaded after every add or remove so the menu icon follows what is stored.
 */
package com.garrorex.garrorex.search.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.App;
import com.BaseActivity;
import com.garrorex.api.Lib;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClassInfo;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.FavoriteClasses3;
import com.garrorex.garrorex.freepass.FreePassActivity;
import com.garrorex.garrorex.search.findclass.FindClassDescriptionActivity;
import com.garrorex.garrorex.search.findclass.FindClassListAdapter;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class ClassDetailFragment extends Fragment {

	private String							clubID;
	private String							classID;
	private Club							club;
	private ClassInfo 						classInfo;
	private ListView						listView;
	private FindClassListAdapter			adapter;
	/**
	 * May be null; the menu code and the toggle both check for that, and when it is null a
	 * favorite tap always adds.
	 */
	private FavoriteClasses3 				classFavorites;
	private ShareActionProvider				mShareActionProvider;
	private ArrayList<AerobicClass> 		classes;
	private Util							util;
	private Lib								lib;
	private AppUtil							appUtil;		

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		util = new Util();
		lib = new Lib();
		appUtil = new AppUtil();
		
		// These keys match those written by newInstance; classID must be a decimal integer string,
		// because Integer.parseInt throws on anything else.
		classID = getArguments().getString("selectedClass");
		clubID = getArguments().getString("selectedClub");
		
		classFavorites = (FavoriteClasses3) util.LoadObject(getActivity(), "FavoriteClasses");
	}
	
	public static ClassDetailFragment newInstance(String clubID, String classID){
		Bundle args = new Bundle();
		args.putString("selectedClass", classID);
		args.putString("selectedClub", clubID);
		ClassDetailFragment fragment = new ClassDetailFragment();
		fragment.setArguments(args);
		return fragment;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps club, class and schedule across configuration changes, so
		// these database reads are not repeated on rotation.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		
		ClubDBOpenHelper dbHelper = ClubDBOpenHelper.getInstance(App.AppContext());
		dbHelper.open();
		club = dbHelper.getClubByClubID(clubID);
		classInfo = dbHelper.getClassByClassID(Integer.parseInt(classID));
		classes =  dbHelper.getClassScheduleforClubClassTimeSensitive(clubID, Integer.parseInt(classID));
		dbHelper.close();
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		
		((BaseActivity)getActivity()).getSupportActionBar().setSubtitle(classInfo._name);
		
		View v = inflater.inflate(R.layout.findclass_fragment_list, parent, false);
		
		LinearLayout divHeader = (LinearLayout) v.findViewById(R.id.divHeader);
		// Shows the header that carries the club name, written as @ followed by the club's
		// description.
		divHeader.setVisibility(View.VISIBLE);
		TextView selectedClub = (TextView) v.findViewById(R.id.txtClubName);
		selectedClub.setText("@" + club.getDescription());
		

		listView = (ListView) v.findViewById(R.id.listView_findclass);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				
				// Logs the tap, then opens the description screen with the tapped schedule entry
				// passed as the classDetail extra.
				AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_findclass), "F_ClassbyType", "F_ClassType_ClassDetails");
				
				Intent intent = new Intent(getActivity(), FindClassDescriptionActivity.class);
				intent.putExtra("classDetail", adapter.getClass(position));
				startActivity(intent);
			}
		});
		return v;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();

		// The schedule is fetched again only if the query in onCreate gave null; otherwise the
		// adapter is rebuilt on each resume, with distance hidden and rows cut to name and time.
		if (classes == null){
			GetClassSchedule();
		} else {
			adapter = new FindClassListAdapter(getActivity(), classes);
			adapter.showDistance = false;
			adapter.nameAndTimeOnly = true;
			listView.setAdapter(adapter);
		}

	}
	
	
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.search_favoriteshare, menu);
		
		// Any exception while installing the share intent is swallowed, so the favorite and
		// guest-pass setup below still runs.
		try{
			MenuItem item = menu.findItem(R.id.menu_SearchShare);
			if (item != null) {
				mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
				mShareActionProvider.setShareIntent(getDefaultIntent());
			}
		} catch (Exception e){}
		
		// Signed-out users see only guest pass, signed-in users only favorite.
		if (!lib.IsUserLoggedIn(getActivity())){
			MenuItem mi = menu.findItem(R.id.menu_SearchFavorite);
			mi.setVisible(false);
		} else {
			MenuItem mi = menu.findItem(R.id.menu_guestpass);
			mi.setVisible(false);
		}
		
		if (classFavorites != null){
			MenuItem favorite = menu.findItem(R.id.menu_SearchFavorite);
			
			// Only the on icon is set here; otherwise the icon stays as inflated from the menu
			// resource.
			if (classFavorites.containsId(clubID, String.valueOf(classID)))
				favorite.setIcon(getResources().getDrawable(R.drawable.favorite_on));
		}

	}
	
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// With no saved favorites this adds; otherwise it removes a saved club-and-class pair or
		// adds an unsaved one. Each branch reloads the saved object so later checks see the new
		// state.
		if (itemId == R.id.menu_SearchFavorite) {
			if (classFavorites == null){
				appUtil.AddFavoriteClass(clubID, String.valueOf(classID));
				classFavorites = (FavoriteClasses3) util.LoadObject(getActivity(), "FavoriteClasses");
				item.setIcon(getResources().getDrawable(R.drawable.favorite_on));
			} else {
				if (classFavorites.containsId(clubID,String.valueOf(classID))){
					appUtil.RemoveFavoriteClass(clubID, String.valueOf(classID));
					classFavorites = (FavoriteClasses3) util.LoadObject(getActivity(), "FavoriteClasses");
					item.setIcon(getResources().getDrawable(R.drawable.favorite_off));
				} else {
					appUtil.AddFavoriteClass(clubID, String.valueOf(classID));
					classFavorites = (FavoriteClasses3) util.LoadObject(getActivity(), "FavoriteClasses");
					item.setIcon(getResources().getDrawable(R.drawable.favorite_on));
				}
			}
			
			return true;
		}
		if (itemId == R.id.menu_guestpass) {
			// Opens the free-pass screen for this club, passing the Club object as the
			// selectedClub extra.
			AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_findclass), "F_Clubs", "Club_GuestPass");
			
			Intent intent = new Intent(getActivity(), FreePassActivity.class);
			intent.putExtra("selectedClub", club);
			startActivity(intent);
			
			return true;
		}
		return false;
	}
	
	
	private Intent getDefaultIntent() {
		// Plain-text send intent for the share provider; the subject is the app name followed by
		// ': '.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		String clubInfo = new StringBuilder().toString();
		String appName = getString(com.rensavia.graphview.R.string.app_name);
		intent.putExtra(Intent.EXTRA_TEXT, clubInfo);
		intent.putExtra(Intent.EXTRA_SUBJECT, appName + ": ");
		return intent;
	}
	
	/**
	 * Builds an adapter with distance hidden; the list and the subtitle, taken from the first
	 * entry's class name, are set only when the schedule has entries.
	 */
	private void GetClassSchedule(){
		ClubDBOpenHelper dbHelper = ClubDBOpenHelper.getInstance(App.AppContext());
		dbHelper.open();
		classes = dbHelper.getClassScheduleforClubClassTimeSensitive(clubID, Integer.parseInt(classID));
		dbHelper.close();
		
		adapter = new FindClassListAdapter(getActivity(), classes);
		adapter.showDistance = false;
		if (classes.size() > 0){
			((BaseActivity)getActivity()).getSupportActionBar().setSubtitle(classes.get(0).getClassName());
			listView.setAdapter(adapter);
		}
	}
	

}
