/*
 * Shows a list of clubs as numbered pins on a Google map, with amenity filtering and a redo search
 * for the visible area. The club list, page number, amenities, center point and search source
 * arrive as intent extras in onCreate. onResume gets the map, then loadMap either filters or draws
 * markers through SetupMarkers. FilterCurrentList narrows the list through ClubDBOpenHelper while
 * unfilteredList keeps the list it started from, and RetreiveClosestClubs replaces both with a
 * database query for the visible bounds. Tapping an info window opens a screen chosen by the
 * search source.
 */
package com.garrorex.garrorex.search.findclub;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.App;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garrorex.app.Amenity;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ClubExtended;
import com.garrorex.app.TouchableWrapper;
import com.garrorex.garrorex.freepass.FreePassActivity;
import com.garrorex.garrorex.guests.GuestsAddActivity;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;
import com.garrorex.lafitnesslib.R;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class FindClubMapFragment extends Fragment implements OnMapReadyCallback {
	private GoogleMap mMap;
	/**
	 * Static so that showRedoSearch can reach it without an instance; it holds the view from the
	 * most recently created fragment view.
	 */
	private static TextView redo;

	private ArrayList<ClubExtended> clubs;
	/**
	 * Snapshot of clubs taken while no filter is active, so each new filter is applied to the full
	 * list rather than to an earlier filtered result.
	 */
	private ArrayList<ClubExtended> unfilteredList;
	private ArrayList<Amenity> amenities;

	private double latitude;
	private double longitude;

	private SupportMapFragment mapFragment;

	private TextView filterTextView;
	/**
	 * Set true only after a filter kept at least one club; while it is true, unfilteredList is not
	 * overwritten.
	 */
	public boolean filtered;

	/**
	 * One-based page of 20 clubs to draw, or -1 to draw the whole list.
	 */
	private int pageNumber;

	private String source;

	String city;
	/**
	 * Bounding box of the drawn clubs, recomputed by SetupMarkers each time it frames more than
	 * one club.
	 */
	double maxLat;
	double maxLong;
	double minLat;
	double minLong;

	double varMaxLat;
	double varMaxLong;
	double varMinLat;
	double varMinLong;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AnalyticsLib.TrackScreenEvent("FindClub_Clubs_List");

		Intent intent = getActivity().getIntent();
		Object tempSelectedClub = intent.getSerializableExtra("selectedClub");
		clubs = (ArrayList<ClubExtended>) tempSelectedClub;
		// A missing pageSelection extra gives -1, which SetupMarkers treats as showing every club.
		pageNumber = intent.getIntExtra("pageSelection", -1);

		Object tempAmenities = intent.getSerializableExtra("selectedAmenity");
		amenities = (ArrayList<Amenity>) tempAmenities;

		// Both default to 0 when the extras are absent; loadMap centers on these when the club or
		// amenity list is missing.
		latitude = intent.getDoubleExtra("latitude", 0);
		longitude = intent.getDoubleExtra("longitude", 0);

		source = intent.getStringExtra("ClubSearchType");
		// An empty source is the case that the info window click sends to the plain club detail
		// screen.
		if (source == null) {
			source = "";
		}
	}
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		super.onCreateView(inflater, container,	savedInstanceState);
		View view = inflater.inflate(R.layout.findclub_fragment_map, container, false);

		redo = (TextView) view.findViewById(R.id.textView_redo);
		filterTextView = (TextView) view.findViewById(R.id.textView_filterText);

		// The wrapper reports the end of a drag to FindClubMapActivity, which shows the redo prompt.
		TouchableWrapper touchView = new TouchableWrapper(getActivity());
		touchView.addView(view);
		return touchView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragmentManager fm = getChildFragmentManager();
		// Reuses a map fragment the child manager already holds, as after a configuration change,
		// and adds a new one only when none is found.
		mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
		if (mapFragment == null) {
			mapFragment = SupportMapFragment.newInstance();
			fm.beginTransaction().replace(R.id.map, mapFragment).commit();
		}
	}

	protected void redoSearchArea() {
		AnalyticsLib.TrackScreenEvent("FindClub_Clubs_Map_RedoSearch");
		// The camera target becomes the new search center, while the visible region bounds limit
		// the database query.
		LatLng centerScreenPin = mMap.getCameraPosition().target;
		LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;

		latitude = centerScreenPin.latitude;
		longitude = centerScreenPin.longitude;

		// Pins from the previous search are removed before RetreiveClosestClubs draws the new
		// result.
		mMap.clear();
		RetreiveClosestClubs(bounds);
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		try{
			//remove the map fragment
			FragmentManager fm = getFragmentManager();
			// The lookup uses the parent fragment manager, and any exception from the removal is
			// caught so destruction carries on.
			Fragment fragment = (fm.findFragmentById(R.id.map));
			if (fragment != null)
			{
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(fragment);
				ft.commit();
			}
		}
		catch (Exception e){}
	}
	@Override
	public void onResume(){
	 	super.onResume();
		// The first time, the map arrives asynchronously, so loadMap runs from the callback; later
		// resumes reuse the stored map and call loadMap directly.
		if (mMap == null) {
			mapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					mMap = googleMap;
					loadMap();
				}
			});
		} else {
			loadMap();
		}

		redo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_findclass), "nearMe", "redoSearchInThisArea");
				// The prompt hides as soon as it is tapped and stays hidden until the activity
				// reports another map interaction.
				redo.setVisibility(View.GONE);
				redoSearchArea();
			}
		});

		// Enables the list and filter menu items once the map screen is active.
		setHasOptionsMenu(true);
	}
	private void loadMap(){
		// Both lists are needed to draw markers; without them the map is only centered on the
		// intent's point at zoom level 10.
		if (clubs != null && amenities != null) {
			// Keeps the incoming list as the unfiltered source; once a filter is active, the
			// stored original is not replaced by the filtered list.
			if (!filtered)
				unfilteredList = clubs;

			boolean hasFilter = false;
			for (Amenity amenity: amenities) {
				if (amenity.checked) hasFilter = true;
			}
			if(hasFilter){
				ArrayList<Amenity> amenitiesCurrentFilter = new ArrayList<Amenity>();
				for (Amenity amenity: amenities) {
					if (amenity.checked) amenitiesCurrentFilter.add(amenity);
				}
				// With one checked amenity this gives "Filter: Pool"; with two, each description
				// is followed by "; ", giving "Filter: Pool; Sauna; ".
				String filterDesript = "Filter: ";
				for (Amenity amenity: amenitiesCurrentFilter) {
					if(amenitiesCurrentFilter.size() == 1)
						filterDesript = filterDesript + amenity.Description;
					else
						filterDesript = filterDesript + amenity.Description + "; ";
				}

				filterTextView.setText(filterDesript);
				filterTextView.setVisibility(View.VISIBLE);
				FilterCurrentList(amenitiesCurrentFilter);
			}
			else{
				SetupMarkers();
			}
		}
		else
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,longitude),10));

		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_findclass), "nearMe", "tapClubPin");
				LatLng position = marker.getPosition();
				findClub(position.latitude, position.longitude);
				// Returning false lets the map do its default marker handling, which opens the
				// info window and moves the camera to the pin.
				return false;
			}
		});

		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_findclass), "nearMe", "goToSelectedClubClassSchedule");
				LatLng position = marker.getPosition();
				// The club is found again from the marker position, since markers here are built
				// only from coordinates, an icon and a title.
				Club club = findClub(position.latitude, position.longitude);
				Intent intent = null;

				// The source from the launching intent picks the target screen. The detail screen
				// gets only the club id, the guest and free-pass screens get the whole club
				// object, and "findclass" also selects detail tab "2". Any other source value
				// starts nothing.
				if(source.equals(""))
				{
					intent = new Intent(getActivity(), ClubDetailActivity.class);
					intent.putExtra("selectedClub", club.getClubId());
				}
				else if(source.equals("guestpass"))
				{
					intent = new Intent(getActivity(), GuestsAddActivity.class);
					intent.putExtra("selectedClub", club);
				}
				else if(source.equals("freepass"))
				{
					intent = new Intent(getActivity(), FreePassActivity.class);
					intent.putExtra("selectedClub", club);
				}
				else if(source.equals("findclass"))
				{
					intent = new Intent(getActivity(), ClubDetailActivity.class);
					intent.putExtra("selectedClub", club.getClubId());
					intent.putExtra("ClubDetailsTab", "2");
				}

				//Intent used Depending on use
				if(intent != null)
					startActivity(intent);
			}
		});

	}
	private Club findClub(double latitude, double longitude) {
		for (ClubExtended c : clubs) {
			// Matches a club whose latitude and longitude both lie within 0.0001 degrees of the
			// given point; the first match in list order wins, and null is returned when none
			// matches.
			if(Math.abs(c.club.getLatitude() - latitude) < .0001 && Math.abs(c.club.getLongitude() - longitude) < .0001)
				return c.club;
		}
		return null;
	}
	/**
	 * Draws a round pin icon for the club at the given index in clubs, labelled with that club's
	 * rank.
	 */
	private Bitmap createFromView(int counter) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		Bitmap output;
		// Bitmap size follows screen density: 240 dpi gives 40 px, 320 dpi gives 60 px, and 480
		// dpi or any other density gives 80 px square.
		if(metrics.densityDpi == 240)
			output = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		else if(metrics.densityDpi == 320)
			output = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		else if(metrics.densityDpi == 480)
			output = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		else
			output = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(output);
		final int color = 0xff0094d9;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, output.getWidth(), output.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// The circle's center and radius are half the side, so it touches all four edges of the
		// square bitmap.
		canvas.drawCircle(output.getHeight() / 2, output.getWidth() / 2, output.getWidth() / 2, paint);
		// Redraws the bitmap onto itself with SRC_IN, which keeps pixels only where the circle
		// already has alpha.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(output, rect, rect, paint);


		//Draw the text
		Paint textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		// Text sizes pair with the bitmap sizes above: 30, 36 and 40 for the three densities, and
		// 40 otherwise.
		if(metrics.densityDpi == 240)
			textPaint.setTextSize(30);
		else if(metrics.densityDpi == 320)
			textPaint.setTextSize(36);
		else if(metrics.densityDpi == 480)
			textPaint.setTextSize(40);
		else
			textPaint.setTextSize(40);

		Typeface boldItalic = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		textPaint.setTypeface(boldItalic);

		textPaint.setTextAlign(Paint.Align.CENTER);
		int xPos = (canvas.getWidth() / 2);
		// Centers the text vertically; ascent is negative, so with ascent -30 and descent 8 on an
		// 80 px bitmap the baseline is 40 - (-22 / 2) = 51.
		int yPos = (int)((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2)) ;
		// The rank is drawn, not the index; FilterCurrentList and RetreiveClosestClubs set each
		// rank to list position plus one.
		canvas.drawText(String.valueOf(clubs.get(counter).rank), xPos, yPos, textPaint);


		return output;
	}
	private void SetupMarkers(){
		// Nothing is drawn until the map has been delivered.
		if (mMap != null) {
			for (int i = 0; i < clubs.size(); i++) {
				Club c = clubs.get(i).club;
				if (pageNumber != -1) {
					// Page n covers indices n*20-20 through n*20-1; for page 2 that is 20 to 39.
					// Pins outside the page are skipped, and the drawn ones keep their list ranks.
					if (i >= (pageNumber * 20) - 20 && i <= (pageNumber * 20) - 1) {
						mMap.addMarker(new MarkerOptions().position(new LatLng(c.getLatitude(), c.getLongitude())).icon(BitmapDescriptorFactory.fromBitmap(createFromView(i))).title(c.getDescription()));
					}
				}
				else {
					mMap.addMarker(new MarkerOptions().position(new LatLng(c.getLatitude(), c.getLongitude())).icon(BitmapDescriptorFactory.fromBitmap(createFromView(i))).title(c.getDescription()));
				}
			}

			// A single club is shown at zoom level 15 instead of through bounds, because a box
			// around one point has no area to fit.
			if(clubs.size() == 1){
				Club c = clubs.get(0).club;
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(c.getLatitude(), c.getLongitude()), 15));
			}
			else if (clubs.size() > 1) {
				if (pageNumber != -1) {
					// The box starts from the page's first club, so the list must hold more than
					// initCounter entries; for page 3, initCounter is 40 and endCounter is 59.
					int initCounter = (pageNumber * 20) - 20;
					int endCounter = initCounter + 19; //Ex: pageNumber = 1, initCounter = 0, endCounter = 19;

					minLat = clubs.get(initCounter).club.getLatitude();
					minLong = clubs.get(initCounter).club.getLongitude();
					maxLat = clubs.get(initCounter).club.getLatitude();
					maxLong = clubs.get(initCounter).club.getLongitude();

					// Only entries on the current page widen the box; the loop visits the whole
					// list but skips indices outside initCounter to endCounter.
					for (int i = 0; i < clubs.size(); i++){
						if (i >= initCounter && i <= endCounter){
							if (minLat > clubs.get(i).club.getLatitude())
								minLat = clubs.get(i).club.getLatitude();

							if (maxLat < clubs.get(i).club.getLatitude())
								maxLat = clubs.get(i).club.getLatitude();

							if (minLong > clubs.get(i).club.getLongitude())
								minLong = clubs.get(i).club.getLongitude();

							if (maxLong < clubs.get(i).club.getLongitude())
								maxLong = clubs.get(i).club.getLongitude();
						}
					}
				}
				else{
					minLat = clubs.get(0).club.getLatitude();
					minLong = clubs.get(0).club.getLongitude();
					maxLat = clubs.get(0).club.getLatitude();
					maxLong = clubs.get(0).club.getLongitude();

					for (int i = 1; i < clubs.size(); i++){
						if (minLat > clubs.get(i).club.getLatitude())
							minLat = clubs.get(i).club.getLatitude();

						if (maxLat < clubs.get(i).club.getLatitude())
							maxLat = clubs.get(i).club.getLatitude();

						if (minLong > clubs.get(i).club.getLongitude())
							minLong = clubs.get(i).club.getLongitude();

						if (maxLong < clubs.get(i).club.getLongitude())
							maxLong = clubs.get(i).club.getLongitude();
					}
				}

				LatLngBounds bounds = new LatLngBounds(new LatLng(minLat,minLong),new LatLng(maxLat , maxLong));

				// Jumps without animation so the box fits the full screen size, with 125 px
				// padding on each side.
				mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, getActivity().getResources().getDisplayMetrics().widthPixels, getActivity().getResources().getDisplayMetrics().heightPixels, 125));
				// The custom info window is installed in this branch, where more than one club is
				// drawn.
				ClubWindowAdapter adapter = new ClubWindowAdapter();
				mMap.setInfoWindowAdapter(adapter);
			}
		}
	}
	/**
	 * Filters from unfilteredList rather than from clubs, so switching from one filter to another
	 * starts from the full result.
	 */
	private void FilterCurrentList(ArrayList<Amenity> amenitiesCurrentFilter){
		if(!filtered)
			unfilteredList = clubs;

		ClubDBOpenHelper oh = ClubDBOpenHelper.getInstance(App.AppContext());
		oh.open();
		// filterOutClubs receives the checked amenities and the full list, and returns the clubs
		// to keep.
		ArrayList<ClubExtended> tempList = oh.filterOutClubs(amenitiesCurrentFilter, unfilteredList);
		try{
			if(tempList.size() > 0){
				filtered = true;
				mMap.clear(); 

				clubs = new ArrayList<ClubExtended>();
				for(int i = 0; i < tempList.size(); i++){
					// Kept clubs are renumbered from 1 in their returned order, so pin numbers
					// restart for the filtered view.
					clubs.add(new ClubExtended((i + 1), tempList.get(i).club));
				}

				// Paging is dropped so that every kept club gets a pin.
				pageNumber = -1;
				SetupMarkers();
				setHasOptionsMenu(true); 
			}
			else{
				// When no club passes the filter, the pins are cleared while clubs and the
				// filtered flag keep their earlier values.
				mMap.clear();
			}
		}
		catch(Exception e){}
	}
	/**
	 * Queries the database for clubs around the current center and inside the given corners, then
	 * resets the view to the new unfiltered result.
	 */
	private void RetreiveClosestClubs(LatLngBounds bounds) {
		try {			
			setHasOptionsMenu(false);
		}
		catch(Exception e) {}

		LatLng northEast = bounds.northeast;
		LatLng southWest = bounds.southwest;

		ClubDBOpenHelper oh = ClubDBOpenHelper.getInstance(App.AppContext());
		oh.open();
		// Passes the center first, then the north-east and south-west corners of the visible
		// region.
		ArrayList<Club> tempclubs = (ArrayList<Club>) oh.getNearestClubs(latitude, longitude, northEast.latitude, northEast.longitude, southWest.latitude, southWest.longitude);
		try {
			if(tempclubs.size() > 0){
				mMap.clear();

				clubs = new ArrayList<ClubExtended>(); //rank the clubs in list order
				for(int i = 0; i < tempclubs.size(); i++){
					clubs.add(new ClubExtended((i + 1), tempclubs.get(i)));
				}

				// Reloads the amenity list from the database so the filter choices follow the new
				// search.
				GetFilterItems(clubs);
				pageNumber = -1;
				filterTextView.setVisibility(View.GONE);
				// The new result becomes the unfiltered base; the next filter copies it into
				// unfilteredList.
				filtered = false;

				SetupMarkers();
			}
			else{
				// With no results, the old pins are still removed, and the club list is left as it
				// was.
				Toast toast =  Toast.makeText(getActivity(), "No Clubs with given search criteria in the area selected.", Toast.LENGTH_SHORT);
				toast.show();

				mMap.clear(); 
			}
			setHasOptionsMenu(true); 
		}
		catch(Exception e) {}
	}

	/**
	 * Called by FindClubMapActivity through the touch wrapper; it acts on the static view, so a
	 * fragment view must have been created first.
	 */
	public static void showRedoSearch(){
		redo.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_list) {
			AnalyticsLib.TrackHome(getActivity().getResources().getString(R.string.event_src_findClub), "map_list", "");
			Intent intentList = new Intent(getActivity(), FindClubActivity.class);
			intentList.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// While a filter is active, the list screen receives every club, with the amenities
			// and their checked state passed alongside.
			if(filtered)
				intentList.putExtra("selectedClub", unfilteredList);
			else
				intentList.putExtra("selectedClub", clubs);

			intentList.putExtra("pageSelection", pageNumber);
			intentList.putExtra("selectedAmenity", amenities);
			intentList.putExtra("ClubSearchType", source);

			startActivity(intentList);

			return true;
		}
		if (itemId == R.id.menu_filter) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			if(amenities != null){
				FindClubFilterDialogFragment filterDialog = FindClubFilterDialogFragment.newInstance(amenities);
				// Setting this fragment as the target with FILTER_REQUEST routes the dialog's
				// result into onActivityResult below.
				filterDialog.setTargetFragment(FindClubMapFragment.this, FindClubFragment.FILTER_REQUEST);
				filterDialog.show(fm, null);
			}
			return true;
		}
		return false;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu optionsMenu, MenuInflater inflater){
		super.onCreateOptionsMenu(optionsMenu, inflater);
	    inflater.inflate(R.menu.findclub_map, optionsMenu);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only a FILTER_DATA result that carries an intent is handled; anything else leaves the
		// map unchanged.
		if(requestCode == FindClubFragment.FILTER_REQUEST && resultCode == FindClubFragment.FILTER_DATA && intent != null ){
			Object tempAmenities = intent.getSerializableExtra("FindClub.Filter");
			amenities = (ArrayList<Amenity>) tempAmenities;

			String filterDescription = "";

			boolean hasFilter = false;
			int counter = 0;
			for (Amenity amenity: amenities) {
				if (amenity.checked) {
					hasFilter = true;
					counter++;
				}
			}

			if(hasFilter){
				// The prefix is "Filter: " for one checked amenity and "Filters: " for several,
				// whereas loadMap always uses the singular.
				if(counter == 1)
					filterDescription = "Filter: ";
				else
					filterDescription = "Filters: ";

				ArrayList<Amenity> amenitiesCurrentFilter = new ArrayList<Amenity>();
				for (Amenity amenity: amenities) {
					if (amenity.checked) amenitiesCurrentFilter.add(amenity);
				}

				for (Amenity amenity: amenitiesCurrentFilter) {
					if(amenitiesCurrentFilter.size() == 1)
						filterDescription = filterDescription + amenity.Description;
					else
						filterDescription = filterDescription + amenity.Description + "; ";
				}

				filterTextView.setText(filterDescription);
				filterTextView.setVisibility(View.VISIBLE);
				FilterCurrentList(amenitiesCurrentFilter);
			}
			else{
				// Clearing every checkbox restores the unfiltered list, renumbered from 1 and
				// shown without paging.
				filterTextView.setVisibility(View.GONE);
				filtered = false;

				if(unfilteredList.size() > 0){
					mMap.clear(); 

					clubs = new ArrayList<ClubExtended>(); //rank the clubs in list order
					for(int i = 0; i < unfilteredList.size(); i++){
						clubs.add(new ClubExtended((i + 1), unfilteredList.get(i).club));
					}

					pageNumber = -1;
					SetupMarkers();
				}
				setHasOptionsMenu(true); 
			}
		}
	}
	private void GetFilterItems(ArrayList<ClubExtended> tempClubs){
		// The options menu is turned off while amenities load and turned on again afterwards; a
		// failure while turning it back on is caught.
		setHasOptionsMenu(false);

		ClubDBOpenHelper oh = ClubDBOpenHelper.getInstance(App.AppContext());
		oh.open();
		amenities = oh.getAllAmenities();
		oh.close();

		try{
			setHasOptionsMenu(true);
		}
		catch(Exception e){}
	}

	//Inner Classes
	private class ClubWindowAdapter implements GoogleMap.InfoWindowAdapter {
        /**
         * Builds the detail view for a pin from the club matching its position; the map wraps this
         * view in its default frame.
         */
        @Override
        public View getInfoContents(Marker marker) {
            View view = getActivity().getLayoutInflater().inflate(
                        R.layout.search_fragment_mapdetail, null);
            LatLng position = marker.getPosition();
            // Looks the club up by the marker's coordinates, using the same 0.0001-degree
            // tolerance as pin taps.
            Club c = findClub(position.latitude, position.longitude);
            TextView description = (TextView) view.findViewById(R.id.textView_mapClubDescription);
            TextView address = (TextView) view.findViewById(R.id.textView_mapClubAddress);
            description.setText(c.getDescription());
            // City and state go on a second line under the street address.
            address.setText(c.getAddress() + "\n" + c.getCityState());

            return view;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null makes the map call getInfoContents for the content instead.
            return null;
        }
    }

}
