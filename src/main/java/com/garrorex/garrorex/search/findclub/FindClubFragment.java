/*
 * Lists clubs found from passed-in data, the device location, a typed zip or postal code, or a
 * city/state query, and shows them 20 at a time with optional amenity filtering. Each search asks
 * ClubDBOpenHelper for clubs, numbers them from 1 into originalList, and FilterList slices the
 * current page into filteredClubs for a new FindClubAdapter. unfilteredList keeps the last full
 * result so that amenity filters can be reapplied or cleared, and the filtered flag records which
 * of the two lists is on screen. onResume chooses between a passed list, passed amenities and a
 * location search that may need the location permission. The search box is wired up in
 * finishPageSetup, which has to wait until onCreateOptionsMenu has built the menu. Tapping a club
 * either returns it to the caller or opens a screen chosen by the source extra.
 */
package com.garrorex.garrorex.search.findclub;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.CursorWrapper;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.App;
import com.BaseActivity;
import com.garrorex.app.Amenity;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ClubExtended;
import com.garrorex.app.GPSTracker;
import com.garrorex.app.PostalCodeDBOpenHelper;
import com.garrorex.garrorex.freepass.FreePassActivity;
import com.garrorex.garrorex.guests.GuestsAddActivity;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.GeofenceLib;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Validators;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.List;

public class FindClubFragment extends Fragment implements PermissionsPromptInterface {
    /**
     * FILTER_DATASET is the extra key that carries the amenity list back from the filter dialog.
     * FILTER_REQUEST is the request code given with setTargetFragment, and onActivityResult only
     * accepts a result whose code is FILTER_DATA.
     */
    public static final String FILTER_DATASET = "FindClub.Filter";
    public static final int FILTER_REQUEST = 1000;
    public static final int FILTER_DATA = 2000;
    ArrayList<Amenity> amenities;
    public boolean havegps = false;
    /**
     * True while originalList holds an amenity-filtered subset and unfilteredList holds the full
     * search result. It decides which list the map receives and whether unfilteredList gets a
     * fresh snapshot.
     */
    public boolean filtered;
    /**
     * promptingForPermission is true while the permission prompt is open and stops finishPageSetup
     * from grabbing focus. promptedForPermission makes onResume ask at most once per fragment
     * instance, because the resume that follows the dialog would otherwise prompt again.
     */
    boolean promptingForPermission = false;
    boolean promptedForPermission = false;
    AutoCompleteTextView completeTextView;
    private PermissionsPromptInterface thisFragment;

    private SearchView searchViewAction;
    private MenuItem searchMenuItem;
    private ListView listView;
    private TextView filterTextView;
    /**
     * originalList is the list being paged, with entries numbered from 1. filteredClubs is the
     * page currently shown, and unfilteredList is the baseline that amenity filters start from.
     */
    private ArrayList<ClubExtended> originalList, filteredClubs, unfilteredList;
    private FindClubAdapter adapter;
    /**
     * Bounds of the current page, set by FilterList and read by PutFooterAndHeader to decide which
     * paging buttons to show.
     */
    private int minRecord, maxRecord;
    private View footerView, headerView;
    private String source;

    private ArrayList<Club> clubs;
    /**
     * Device coordinates from a GPS fix. A value of 0 means no fix, and ShowNearestClubsByCity
     * then falls back to a text-only query.
     */
    private double lat, lon;
    /**
     * One-based page index. Page n covers rows (n-1)*20 up to n*20.
     */
    private int pageNumber;

    private GPSTracker gps;

    //region LifeCycle Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        thisFragment = this;

        // Get passed info
        Intent intent = getActivity().getIntent();
        // The list, amenities and page come from the host activity's intent, so a screen such as
        // the map can hand its state back here.
        originalList = (ArrayList<ClubExtended>) intent.getSerializableExtra("selectedClub");
        amenities = (ArrayList<Amenity>) intent.getSerializableExtra("selectedAmenity");
        pageNumber = intent.getIntExtra("pageSelection", -1);
        // A missing extra gives -1, and both that and 0 are clamped to page 1, which covers rows
        // 0–19.
        if (pageNumber < 2) {
            pageNumber = 1;
        }
        // The source picks the screen opened when a club is tapped and whether queries are limited
        // by brand. An empty source means the club detail screen.
        source = intent.getStringExtra("ClubSearchType");
        if (source == null) {
            source = "";
        }

        lat = 0;
        lon = 0;

        setHasOptionsMenu(true);

        // onPause sets gps to null, so later code creates a new tracker when it needs one.
        gps = new GPSTracker(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.findclub_fragment, container, false);

        listView = (ListView) view.findViewById(R.id.listView);
        filterTextView = ((TextView) view.findViewById(R.id.textView_filterText));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AnalyticsLib.TrackScreenEvent("FindClub_Clubs_SelectClub");

                // When the "previous" header is present it takes list position 0, so adapter
                // indices are one lower. For example, a tap at position 3 maps to item 2.
                if( listView.getHeaderViewsCount() > 0 ) {
                    position = position - 1;
                }

                Club selectedClub = adapter.getItem(position).club;

                // Started for a result (the VIP guest form's club picker): hand the club back under "club".
                if (getActivity().getIntent().getStringExtra("startforresult") != null) {
                    getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("club", selectedClub));
                    getActivity().finish();
                    return;
                }

                Intent nextIntent = null;
                // An empty source and "findclass" both open club detail by id, and "findclass"
                // also asks for tab "2". "guestpass" and "freepass" pass the whole Club object.
                // Any other value starts nothing.
                if (source.equals("")) {
                    nextIntent = new Intent(getActivity(), ClubDetailActivity.class);
                    nextIntent.putExtra("selectedClub", selectedClub.getClubId());
                } else if (source.equals("guestpass")) {
                    nextIntent = new Intent(getActivity(), GuestsAddActivity.class);
                    nextIntent.putExtra("selectedClub", selectedClub);
                } else if (source.equals("freepass")) {
                    nextIntent = new Intent(getActivity(), FreePassActivity.class);
                    nextIntent.putExtra("selectedClub", selectedClub);
                } else if (source.equals("findclass")) {
                    nextIntent = new Intent(getActivity(), ClubDetailActivity.class);
                    nextIntent.putExtra("selectedClub", selectedClub.getClubId());
                    nextIntent.putExtra("ClubDetailsTab", "2");
                }

                if (nextIntent != null) {
                    startActivity(nextIntent);
                }
            }
        });


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        App.clubSearchType = source;

        // There are three start-up paths. A passed list with no amenities is paged directly.
        // Passed amenities are reapplied to the passed list. Otherwise the list comes from a
        // location search, which needs the permission.
        if (originalList != null && amenities == null) {
            filteredClubs = FilterList();
            adapter = new FindClubAdapter(getActivity(), filteredClubs);
            listView.setAdapter(adapter);
        } else if (amenities != null) {
            // The snapshot is taken only when the list is not already filtered, so a filtered
            // subset never replaces the full baseline.
            if (!filtered) {
                unfilteredList = originalList;
            }
            CheckForFilters();
        } else {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                ResumeAfterPermissionsPrompt();
            } else if (!promptedForPermission){
                promptingForPermission = true;
                promptedForPermission = true;
                ((BaseActivity)getActivity()).PromptForPermission(thisFragment, Manifest.permission.ACCESS_FINE_LOCATION, true, 0);
            }
        }
    }

    private void ResumeAfterPermissionsPrompt()
    {
        // gps can be null after onPause, so it is recreated before use.
        if( gps == null ) {
            gps = new GPSTracker(getActivity());
        }

        // Use the current location if one is available
        if (gps.getLocation() != null) {
            havegps = true;
            lat = gps.getLatitude();
            lon = gps.getLongitude();
            ShowNearestClubs(gps.getLatitude(), gps.getLongitude());
            gps.stopUsingGPS();
        } else {
            setHasOptionsMenu(true);
        }

        gps.stopUsingGPS();
    }

    @Override
    public void OnPermessionPromptResult(boolean isGranted, int resourceId)
    {
        // Cleared before finishPageSetup so that the search box may take focus and show the
        // keyboard now that the dialog has closed.
        promptingForPermission = false;

        // The same geofencing state, 1, is saved whether or not the permission was granted.
        GeofenceLib geofenceLib = new GeofenceLib(getActivity());
        if (isGranted) {
            // Update club list with current location
            ResumeAfterPermissionsPrompt();

            // Save the geofencing location state
            geofenceLib.SaveGeoFencingLocationState(1);
        } else {
            // Save the geofencing location state
            geofenceLib.SaveGeoFencingLocationState(1);
        }

        // Finishes the search setup that was put off during the prompt. It returns early if the
        // menu has not been created yet.
        finishPageSetup();
    }

    /**
     * Adds a "next" footer when rows remain past this page and a "previous" header when this is
     * not page 1. Both views are inflated once and reused. Their buttons change pageNumber and
     * rebuild the page through FilterList. Any exception is swallowed.
     */
    private void PutFooterAndHeader() {
        try {
            //Put in footer button
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            if (footerView == null) {
                footerView = inflater.inflate(R.layout.findclub_fragment_footerbutton, null, false);
                Button showMoreBtn = (Button) footerView.findViewById(R.id.button_showNext);
                showMoreBtn.setText("Show next 20 results");
                showMoreBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pageNumber = pageNumber + 1;
                        filteredClubs = FilterList();
                        adapter = new FindClubAdapter(getActivity(), filteredClubs);
                        listView.setAdapter(adapter);
                    }
                });
            }

            if (headerView == null) {
                headerView = inflater.inflate(R.layout.findclub_fragment_headerbutton, null, false);
                Button prevButton = (Button) headerView.findViewById(R.id.button_showNext);
                prevButton.setText("Show Previous 20 results");
                prevButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pageNumber = pageNumber - 1;
                        filteredClubs = FilterList();
                        adapter = new FindClubAdapter(getActivity(), filteredClubs);
                        listView.setAdapter(adapter);
                    }
                });
            }

            // With 45 clubs, page 2 has maxRecord 40, which is less than 45, so the footer is
            // shown. On page 3, maxRecord is 60, so the footer is removed.
            if (maxRecord < originalList.size()) {
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerView);
                }
            } else {
                listView.removeFooterView(footerView);
            }

            // minRecord is 0 only on page 1, so the header appears from page 2 onward.
            if (minRecord != 0) {
                if (listView.getHeaderViewsCount() == 0) {
                    listView.addHeaderView(headerView);
                }
            } else {
                listView.removeHeaderView(headerView);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Needs originalList to be non-null and pageNumber to be set first. Page 3 gives minRecord 40
     * and maxRecord 60, so rows 40–59 are kept. A short last page gives a shorter slice, and a
     * page past the end gives an empty one.
     */
    private ArrayList<ClubExtended> FilterList() {
        ArrayList<ClubExtended> temp = new ArrayList<ClubExtended>();
        // Select records based on the page selected/matching positions
        minRecord = (pageNumber * 20) - 20;
        maxRecord = (pageNumber * 20);

        for (int i = 0; i < originalList.size(); i++) {
            // Page n holds the 20 rows from minRecord up to, not including, maxRecord.
            if (i >= minRecord && i < maxRecord) {
                temp.add(originalList.get(i));
            }
        }

        // Refreshes the paging buttons as a side effect, so every page change through FilterList
        // keeps them in step.
        PutFooterAndHeader();

        return temp;
    }

    @Override
    public void onPause() {
        // Cleared while this screen is not in front. onResume sets it again from source.
        App.clubSearchType = "";
        super.onPause();
        // Stops location updates while paused and drops the tracker, which the resume paths
        // recreate.
        if (gps != null) {
            gps.stopUsingGPS();
            gps = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the amenity dialog count. It reports to this fragment as target with
        // FILTER_REQUEST and returns FILTER_DATA.
        if (requestCode == FILTER_REQUEST && resultCode == FILTER_DATA) {
            if (data != null) {
                amenities = (ArrayList<Amenity>) data.getSerializableExtra(FILTER_DATASET);
                CheckForFilters();
            }
        }
    }

    //endregion

    //region Menu related

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.findclub_list, menu);

        // Get reference to the SearchView
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        searchMenuItem = menu.findItem(R.id.menu_search);
        searchViewAction = (SearchView) searchMenuItem.getActionView();
        // Suggestions come from the host activity's searchable configuration. Column 1 of each
        // suggestion row is read when a suggestion is picked.
        searchViewAction.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchViewAction.setQueryHint(getText(R.string.zipCodeOrCity));

        // Called here because searchViewAction only exists once the menu has been inflated.
        finishPageSetup();
    }

    private void finishPageSetup() {
        // Returns early until onCreateOptionsMenu has run. The permission callback calls this
        // again later.
        if( searchViewAction == null) {
            return;
        }

        if (gps == null)
            gps = new GPSTracker(getActivity());

        gps.getLocation();
        searchViewAction.setIconified(true);

        gps.stopUsingGPS();
        // A latitude of 0 is taken to mean there is no location. The search box then stays
        // expanded and, unless the permission prompt is open, takes focus with the keyboard.
        // Otherwise it collapses to an icon.
        if (gps.getLatitude() == 0) {
            searchViewAction.setIconifiedByDefault(false);
            if( !promptingForPermission ) {
                searchViewAction.requestFocus();
                Lib.ShowKeyboard(getView());
            }

        } else {
            searchViewAction.setIconifiedByDefault(true);
        }

        // Set 'OnItemClick' event when the city/state breadcrumbs are clicked
        completeTextView = searchViewAction.findViewById(androidx.mediarouter.R.id.search_src_text);
        completeTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Query for selected item
                CursorWrapper cw = (CursorWrapper)completeTextView.getAdapter().getItem( position );
                // The suggestion adapter's items are cursor rows, and column 1 holds the text that
                // is searched for and shown in the box.
                String selectedItem = cw.getString( 1 );
                completeTextView.setText(selectedItem);

                // Search for clubs in selected City/State/Zip
                ShowNearestClubsByCity(selectedItem);

                // Hide the keyboard
                Lib.HideKeyboard(getView());
            }
        });

        searchViewAction.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Validators v = new Validators();
                // A 5-digit zip, or a Canadian postal code when App.BrandId is 1, goes through a
                // coordinate lookup. Anything else is searched as city or state text.
                if (v.isZipCode(query) || (App.BrandId == 1 && v.isCanadianPostalCode(query))) {
                    RetreiveLatLong(query);

                    Lib.HideKeyboard(getView());
                } else {
                    // Perhaps perform a search by City/State
                    ShowNearestClubsByCity(query);

                    // Hide the keyboard
                    Lib.HideKeyboard(getView());
                }

                // Returning true marks the submission as handled, so SearchView does not run its
                // default search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to SearchView, which can then show
                // suggestions.
                return false;
            }
        });
    }

    private void HideSearchInputBox() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 50);
    }

    private void ShowSearchInputBox() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchViewAction.setIconified(false);
            }
        }, 50);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // The map gets the full unfiltered list while a filter is active, together with the page,
        // amenities, coordinates and source. When there is no list, a toast asks for a zip or
        // postal code instead.
        if (id == R.id.menu_map) {
            AnalyticsLib.TrackHome(getActivity().getResources().getString(R.string.event_src_findClub), "list_map", "");
            Intent nextIntent = null;
            nextIntent = new Intent(getActivity(), FindClubMapActivity.class);

            nextIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            Toast t = Toast.makeText(getActivity(), "Cannot determine club locations. Please enter a zip/postal code.", Toast.LENGTH_LONG);

            if (filtered) {
                if (unfilteredList == null || unfilteredList.isEmpty()) {
                    t.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                    t.show();
                    return true;
                }

                nextIntent.putExtra("selectedClub", unfilteredList);
            } else {
                if (originalList == null || originalList.isEmpty()) {
                    t.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                    t.show();
                    return true;
                }

                nextIntent.putExtra("selectedClub", originalList);
            }

            nextIntent.putExtra("pageSelection", pageNumber);
            nextIntent.putExtra("selectedAmenity", amenities);
            nextIntent.putExtra("latitude", lat);
            nextIntent.putExtra("longitude", lon);
            nextIntent.putExtra("ClubSearchType", source);

            startActivity(nextIntent);

            return true;
        } else if (id == R.id.menu_filter) {

            AnalyticsLib.TrackScreenEvent("FindClub_Clubs_Amenities");
            FragmentManager fm = getActivity().getSupportFragmentManager();

            // The dialog starts from the current amenity list, checks included, and reports back
            // through onActivityResult.
            FindClubFilterDialogFragment filterDialog = FindClubFilterDialogFragment.newInstance(amenities);
            filterDialog.setTargetFragment(this, FILTER_REQUEST);
            filterDialog.show(fm, null);

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // Apply the checked amenity filters, or restore the unfiltered list when none are checked
    private void CheckForFilters() {
        // With one checked amenity "A" the text is "Filter: A". With two, "A" and "B", it is
        // "Filters: A; B; ", each entry followed by "; ".
        boolean isChecked = false;
        int checkedCount = 0;
        for (Amenity amenity : amenities) {
            if (amenity.checked) {
                isChecked = true;
                checkedCount++;
            }
        }

        if (isChecked) {
            String filtersText = "";
            if (checkedCount == 1) {
                filtersText = "Filter: ";
            } else {
                filtersText = "Filters: ";
            }

            ArrayList<Amenity> checkedAmens = new ArrayList<>();

            // Show indicator text at the top of the list
            for (Amenity a : amenities) {
                if (a.checked) {
                    checkedAmens.add(a);

                    if (checkedCount == 1) {
                        filtersText += a.Description;
                    } else {
                        filtersText += a.Description + "; ";
                    }
                }

            }

            filterTextView.setText(filtersText);
            filterTextView.setVisibility(View.VISIBLE);

            FilterCurrentList(checkedAmens);
        } else {
            filterTextView.setVisibility(View.GONE);
            filtered = false;

            // Clearing all checks rebuilds originalList from the baseline, numbered again from 1,
            // and returns to page 1.
            if (unfilteredList != null && unfilteredList.size() > 0) {
                originalList = new ArrayList<ClubExtended>();
                for (int i = 0, size = unfilteredList.size(); i < size; i++) {
                    originalList.add(new ClubExtended(i + 1, unfilteredList.get(i).club));
                }

                pageNumber = 1;
                filteredClubs = FilterList();
                adapter = new FindClubAdapter(getActivity(), filteredClubs);
                listView.setAdapter(adapter);
                setHasOptionsMenu(true);
            } else {
                // Clear the list if there are no query results
                listView.setEmptyView(getView().findViewById(R.id.textView_emptySearch));
                setHasOptionsMenu(true);
                if (adapter != null) {
                    adapter.clear();
                }
            }
        }
    }

    /**
     * The snapshot is taken only on the first filter, so each later filter runs against the full
     * result rather than an already narrowed list. Matches are numbered again from 1. If nothing
     * matches, originalList and filtered stay unchanged, the adapter is cleared and the
     * filter-empty view is used.
     */
    private void FilterCurrentList(ArrayList<Amenity> checkedAmens) {
        if (filtered == false) {
            unfilteredList = originalList;
        }

        // Filter out clubs that don't have the selected amenities
        ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
        clubDBOpenHelper.open();
        ArrayList<ClubExtended> returnList = clubDBOpenHelper.filterOutClubs(checkedAmens, unfilteredList);

        try {
            if (returnList.size() > 0) {
                filtered = true;
                originalList = new ArrayList<ClubExtended>();
                for (int i = 0, size = returnList.size(); i < size; i++) {
                    originalList.add(new ClubExtended(i + 1, returnList.get(i).club));
                }

                pageNumber = 1;
                filteredClubs = FilterList();
                adapter = new FindClubAdapter(getActivity(), filteredClubs);
                listView.setAdapter(adapter);
            } else {
                // No Results
                if (adapter != null) {
                    adapter.clear();
                }
                listView.setEmptyView(getView().findViewById(R.id.textView_emptyFilter));
            }

            setHasOptionsMenu(true);
        } catch (Exception e) {
        }
    }

    /**
     * Loads every amenity from the database for the filter dialog. The options menu is hidden
     * during the load, and the callers turn it back on afterwards.
     */
    private ArrayList<Amenity> GetFilterItems(ArrayList<ClubExtended> tempClubList) {
        try {
            setHasOptionsMenu(false);
        } catch (Exception ex) {
        }

        ArrayList<Amenity> tempAmens = new ArrayList<Amenity>();
        ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
        clubDBOpenHelper.open();
        tempAmens = clubDBOpenHelper.getAllAmenities();
        clubDBOpenHelper.close();

        return tempAmens;
    }

    /**
     * A 5-character key is looked up in the postal code database. A 6- or 7-character key goes to
     * the Geocoder, which takes the first of up to 10 matches. Any other length, or a failed
     * lookup, leaves the coordinates at 0,0, and ShowNearestClubs is still called with them.
     */
    private void RetreiveLatLong(String key) {
        double longitude = 0, latitude = 0;
        if (key.length() == 5) {
            PostalCodeDBOpenHelper postalCodeDBOpenHelper;
            postalCodeDBOpenHelper = PostalCodeDBOpenHelper.getInstance(App.AppContext());

            postalCodeDBOpenHelper.open();
            longitude = postalCodeDBOpenHelper.getLongitude(key);
            latitude = postalCodeDBOpenHelper.getLatitude(key);
            postalCodeDBOpenHelper.close();
        }

        // Postal codes of 6 or 7 characters are looked up with the Geocoder
        if (key.length() == 6 || key.length() == 7) {
            // Resets any value from the 5-character branch, although that branch and this one
            // never both run for the same key.
            latitude = 0.0;
            longitude = 0.0;
            // The Geocoder is skipped when Lib.ConnectionState() returns -1, which leaves the
            // coordinates at 0,0.
            if (Lib.ConnectionState() != -1) {
                Geocoder gc = new Geocoder(App.AppContext());
                List<Address> list = null;
                try {
                    // Search for a match based on the entered key value
                    list = gc.getFromLocationName(key, 10);
                    if (list.size() > 0) {
                        latitude = list.get(0).getLatitude();
                        longitude = list.get(0).getLongitude();
                    }
                } catch (Exception e) {
                }
            }
        }

        ShowNearestClubs(latitude, longitude);
    }


//endregion

    //region Data Related

    public static Fragment newInstance(ArrayList<ClubExtended> clubList, int nextPage, ArrayList<Amenity> amenities) {
        // Puts the list, page and amenities in an argument bundle under the same keys that
        // onCreate reads from the activity's intent extras.
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedClub", clubList);
        bundle.putInt("pageSelection", nextPage);
        bundle.putSerializable("selectedAmenity", amenities);

        FindClubFragment fragment = new FindClubFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * With lon 0 (no fix) the query uses only the text. Otherwise the device location and the
     * configured radius in miles are added. The "guestpass" source limits results to
     * App.ClubBrandId. Exceptions, such as a null result, are swallowed.
     */
    private void ShowNearestClubsByCity(String city) {
        Location ll = new Location("");
        ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
        clubDBOpenHelper.open();

        if (lon == 0) {
            if (source.equals("guestpass")) {
                clubs = (ArrayList<Club>) clubDBOpenHelper.getNearestClubsByBrand(city, App.ClubBrandId);
            } else {
                clubs = (ArrayList<Club>) clubDBOpenHelper.getNearestClubs(city);
            }
        } else {
            AppUtil appConfig = new AppUtil();
            int radiousInMiles = appConfig.GetSearchRadious(App.AppContext());

            if (source.equals("guestpass")) {
                clubs = (ArrayList<Club>) clubDBOpenHelper.getNearestClubsByCity(city, lat, lon, radiousInMiles, App.ClubBrandId);
            } else {
                clubs = (ArrayList<Club>) clubDBOpenHelper.getNearestClubsByCity(city, lat, lon, radiousInMiles);
            }
        }

        try {
            if (clubs.size() > 0) {
                originalList = new ArrayList<ClubExtended>();
                for (int i = 0, size = clubs.size(); i < size; i++) {
                    originalList.add(new ClubExtended(i + 1, clubs.get(i)));
                }

                // The new result becomes the filtering baseline as well, so earlier amenity
                // filtering no longer applies to this list.
                unfilteredList = originalList;

                pageNumber = 1;
                filteredClubs = FilterList();
                adapter = new FindClubAdapter(getActivity(), filteredClubs);
                listView.setAdapter(adapter);
                filterTextView.setVisibility(View.GONE);

                listView.requestFocus();
                HideSearchInputBox();

            } else {
                // No Results
                listView.setEmptyView(getView().findViewById(R.id.textView_emptySearch));
                if (adapter != null) {
                    adapter.clear();
                }
            }

            if (clubs.size() > 0) {     // only populate Amens if there are possibly clubs available
                // Reloading the amenities gives the filter dialog a fresh list and replaces the
                // previously checked amenities.
                amenities = GetFilterItems(originalList);
            }

            setHasOptionsMenu(true);
        } catch (Exception ex) {

        }
    }


    /**
     * Searches by distance within the configured radius, and the "guestpass" source limits results
     * by brand. RetreiveLatLong can pass 0,0 when its lookup fails. Results are numbered from 1
     * and shown from page 1.
     */
    private void ShowNearestClubs(Double lati, Double longi) {
        AppUtil appConfig = new AppUtil();
        int radiousInMiles = appConfig.GetSearchRadious(App.AppContext());

        ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
        clubDBOpenHelper.open();
        if (source.equals("guestpass")) {
            clubs = (ArrayList<Club>) clubDBOpenHelper.getNearestClubsByDistance(lati, longi, radiousInMiles, App.ClubBrandId);
        } else {
            clubs = (ArrayList<Club>) clubDBOpenHelper.getNearestClubsByDistance(lati, longi, radiousInMiles);
        }

        try {
            if (clubs.size() > 0) {
                originalList = new ArrayList<ClubExtended>();
                for (int i = 0, size = clubs.size(); i < size; i++) {
                    originalList.add(new ClubExtended(i + 1, clubs.get(i)));
                }

                // The same list instance serves as both the paging list and the filter baseline
                // until a filter replaces originalList.
                unfilteredList = originalList;

                pageNumber = 1;
                filteredClubs = FilterList();
                adapter = new FindClubAdapter(getActivity(), filteredClubs);
                listView.setAdapter(adapter);
                filterTextView.setVisibility(View.GONE);

                HideSearchInputBox();
            } else {
                // No Results
                listView.setEmptyView(getView().findViewById(R.id.textView_emptySearch));
                if (adapter != null) {
                    adapter.clear();
                }
            }

            if (clubs.size() > 0) {     // only populate Amens if there are possibly clubs available
                // Loads the amenity list only when clubs were found, which replaces any earlier
                // checks.
                amenities = GetFilterItems(originalList);
            }

            setHasOptionsMenu(true);

        } catch (Exception ex) {

        }
    }

    //endregion
}
