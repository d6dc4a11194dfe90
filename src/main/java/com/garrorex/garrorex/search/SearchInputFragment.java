package com.garrorex.garrorex.search;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.database.CursorWrapper;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.App;
import com.BaseNonFragmentActivity;
import com.g2.lib.GPSLocationLib;
import com.garrorex.app.GPSTracker;
import com.garrorex.app.PostalCodeDBOpenHelper;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.GeofenceLib;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Validators;

import java.util.ArrayList;
import java.util.List;

/* SearchInputFragment : Fragment */
//  The purpose of this object is to request search input from the user and communicate it to the host activity

public class SearchInputFragment extends Fragment implements PermissionsPromptInterface {
    public boolean ContactUs = false;
    private static boolean fromMap;    //fromMap: search was launched from map
    private OnNewSearchRequestListener mListener;   // interface used to communicate search request

    //promptingForPermission : used to know if permission is not turned on and contact needs to prompt the user for permission to use gps
    boolean promptingForPermission = false;
    //promptedForPermission : used to know if checked for permission. If user clicks no - continue (by turning on location services) we still want to continue
    // the app without constantly prompting them for permission ( but the gps button will work if location services is turned on.)
    boolean promptedForPermission = false;
    //locationChecked : used to run the automatic location check only on the first resume
    private boolean locationChecked = false;

    private ArrayList <String> cities;

    private Button gpsButton;
    private String userInput;
    private AutoCompleteTextView userInputEditText;
    private double lat;
    private double lon;
    public boolean havegps = false;

    private Validators validator;

    //used to handle gps hardware access
    GPSTracker gps;

    //used to reference search view used in search action bar
    MenuItem searchMenuItem;
    SearchView searchView;
    SearchView searchViewAction;

    private PermissionsPromptInterface thisFragment;

    /* Event Handlers */
    // ---------------------------------------

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interfaces. If not, it throws an exception
        try {
            // The host activity must implement OnNewSearchRequestListener. Every search result is
            // delivered through this cast reference.
            mListener = (OnNewSearchRequestListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnNewSearchRequestListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisFragment = this;
        validator = new Validators();


// get bundle passed arguments
        if (getArguments() != null) {

            // fromMap is static, so it is shared across all instances. The last created or
            // configured fragment overwrites it for every other instance.
            fromMap = getArguments().getBoolean("fromMap");

        } else {
            fromMap = false;
        }
        setHasOptionsMenu(true);

        //initialize gps hardware access class
        gps = new GPSTracker(getActivity());
        lat = 0;
        lon = 0;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflates the search input layout
        View result = inflater.inflate(R.layout.search_fragment_input, container, false);

        //Gps button and the zipcode/name text field
        gpsButton = (Button) result.findViewById(R.id.button_SearchGps);
        userInputEditText = (AutoCompleteTextView) result.findViewById(R.id.editText_SearchZipCode);

        //<editor-fold desc="GPS Click Event Listener">
        gpsButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            gpsButtonClick_continue();
                        } else {
                            //prompt for permissions. Once completed the fragment OnPermessionPromptResult() code will determine results
                            ((BaseNonFragmentActivity)getActivity()).PromptForPermission(thisFragment, Manifest.permission.ACCESS_FINE_LOCATION, false, 0);
                        }

                    }
                });
        //</editor-fold>

        //retrieving zipcode to use as default input and passing to appropriate edittext field
        userInput = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("userInputString", getString(R.string.search_default_postal_code));
        userInputEditText.setText(userInput);

        userInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Prevent enter key from firing duplicate event
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        // A hardware Enter key delivers both a key-down and a key-up. Returning
                        // true on key-up consumes it, so only the key-down runs the search once.
                        if(event.getAction() == KeyEvent.ACTION_UP){
                            //Ignore key up event, only key down is handled
                            return true;
                        }
                    }

                    Lib.HideKeyboard(v);
                    userInput = userInputEditText.getText().toString();

                    //determine if keyword is either a zipcode or a name
                    if (userInput.length() > 0 && (validator.isZipCode(userInput) || (App.BrandId == 1 && validator.isCanadianPostalCode(userInput)))) {
                        //is a zipcode
                        RetreiveLatLong(userInputEditText.getText().toString().trim());
                    } else if (validator.isPersonName(userInputEditText.getText().toString())) {
                        //is a name
                        mListener.onNewSearchRequest(userInputEditText.getText().toString().trim(),1);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.search_postal), Toast.LENGTH_SHORT).show();
                    }

                    handled = true;
                }
                return handled;
            }
        });

        userInputEditText.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (validator.isPersonName(userInputEditText.getText().toString())) {
                        //is a name
                        mListener.onNewSearchRequest(userInputEditText.getText().toString(),1);
                        Lib.HideKeyboard(view);
                    }
                }
            }
        );

        // The inline text field and GPS button are hidden, so input comes through the action-bar
        // SearchView set up in onCreateOptionsMenu.
        userInputEditText.setVisibility(View.GONE);
        gpsButton.setVisibility(View.GONE);
        return result;

    }

    /** CheckPermission() :
     * Checks that fine location access is granted to this application.
     * If it is, the current location is retrieved and searched; otherwise the
     * user is prompted for permission once.
     */
    private void CheckPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            ResumeAfterPermissionsPrompt();
        } else {
            //Permission not granted. Check if already prompted user that didn't want to turn on location access
            if(!promptedForPermission){
                //set permission
                promptingForPermission = true;
                promptedForPermission = true;

                //prompt for permissions. Once completed the fragment OnPermessionPromptResult() code will determine results
                ((BaseNonFragmentActivity)getActivity()).PromptForPermission(thisFragment, Manifest.permission.ACCESS_FINE_LOCATION, false, 0);
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        //inflate menu items
        inflater.inflate(R.menu.search_club, menu);

        //initialize searchviews
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.menu_search);
        searchViewAction = (SearchView) searchMenuItem.getActionView();

        searchViewAction.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        // ContactUs should be set before the menu is created, because the hint and submit rules
        // read it at this point.
        if(ContactUs){
            searchViewAction.setQueryHint("Zipcode") ;
        } else{
            searchViewAction.setQueryHint(getText(R.string.zipCodeOrCity));
        }
        searchViewAction.setIconified(false);
        // The search view exists only after the menu is inflated, so the remaining setup is run
        // from here instead of from onCreateView.
        finishPageSetup();
    }

    private void finishPageSetup(){
        if(searchViewAction == null) return;
        //<editor-fold desc="Retrieve location">
        if(gps == null)gps = new GPSTracker(getActivity());
        gps.getLocation();
        // The tracker is stopped right after this one-shot read, so no location updates keep
        // running while the menu is shown.
        gps.stopUsingGPS();
        // A latitude of exactly 0 is taken to mean no location. The keyboard is shown only when no
        // permission prompt is open, so it does not pop up behind the system dialog.
        if (gps.getLatitude() == 0 && !promptingForPermission) {
            searchViewAction.requestFocus();
            Lib.ShowKeyboard(getView());
        }
        //</editor-fold>

        //<editor-fold desc="Search View Setup">

        final AutoCompleteTextView completeTextView = (AutoCompleteTextView) searchViewAction.findViewById(androidx.mediarouter.R.id.search_src_text);
        completeTextView.setOnItemClickListener(
                new android.widget.AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Suggestions come from the SearchView's cursor-backed adapter. Column 1
                        // holds the text that was shown, which is assumed to be a String.
                        final CursorWrapper c = (CursorWrapper) completeTextView.getAdapter().getItem(position);
                        String userInput = c.getString(1);
                        completeTextView.setText(userInput);
                        Lib.HideKeyboard(getView());

                        if (validator.isPersonName(userInput)) {
                            //is a name
                            mListener.onNewSearchRequest(userInput,1);
                            Lib.HideKeyboard(view);
                        }

                    }
                });

        searchViewAction.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                Validators validator = new Validators();
                //test query if it is a zipcode
                if (validator.isZipCode(query) || (App.BrandId == 1 && validator.isCanadianPostalCode(query))) {
                    //is a zipcode
                    RetreiveLatLong(query);
                    Lib.HideKeyboard(getView());
                    return true;
                } else if (!ContactUs) {
                    //is a name
                    mListener.onNewSearchRequest(query,1);
                    Lib.HideKeyboard(getView());
                    return true;
                } else {
                    Toast.makeText(getActivity(), getString(R.string.search_postal), Toast.LENGTH_SHORT).show();
                    return false;
                }

            }

            @Override
            public boolean onQueryTextChange(String newText) {

                return false;
            }

        });
        //</editor-fold>

    }

    /* ResumeAfterPermissionsPrompt()
         Checks for GPS location retrieval and writes requests to query activity
    */
    private void ResumeAfterPermissionsPrompt() {
        //<editor-fold desc="Check for gps location current location is available">
        if (gps == null) gps = new GPSTracker(getActivity());
        if (gps.getLocation() != null) {  // gps location available
            havegps = true;
            lat = gps.getLatitude(); // returns latitude
            lon = gps.getLongitude(); // returns longitude
            //Retrieve zipcode of gps coordinate. make sure you turn on location services in the emulator for gps to get accurate location
            String zipcode = getZipCode(lat, lon);
            // The final argument 0 (the "delete" flag) separates GPS-based searches from typed
            // ones, which pass 1.
            mListener.onNewSearchRequest(lat, lon, 0, zipcode);
            gps.stopUsingGPS();
        } else {
            // When there is no location, nothing is sent. The options menu is requested again so
            // the search field stays available for manual input.
            setHasOptionsMenu(true);
        }
        //</editor-fold>

        gps.stopUsingGPS();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on the first resume only. When permission is already granted, it triggers a
        // location search once, so later resumes keep the current search.
        if (!locationChecked) {
            locationChecked = true;
            CheckPermission();
        }
    }

    @Override
    public void OnPermessionPromptResult(boolean result, int result_code) {
        // The prompt is cleared before the result is checked, so finishPageSetup can show the
        // keyboard again even if permission was denied.
        promptingForPermission = false;
        if(result) {
            gpsButtonClick_continue();

            GeofenceLib geofenceLib = new GeofenceLib(getActivity());
            // The value 1 stores geofencing as on, and only when permission was granted.
            geofenceLib.SaveGeoFencingLocationState(1);  //on
        }
    }

    private void gpsButtonClick_continue(){
        GPSLocationLib gpsLib = new GPSLocationLib(getContext());
        Double[] loc = gpsLib.getLocation();
        // A latitude that is zero or negative is treated as "no fix", which shows the no-GPS
        // toast. This also rejects any valid location south of the equator.
        if (loc [0] > 0) {
            String zipcode = getZipCode(loc[0], loc[1]);
            mListener.onNewSearchRequest(loc[0], loc[1], 0, zipcode);
        } else {
            Toast.makeText(getActivity(), getString(R.string.search_nogps), Toast.LENGTH_SHORT).show();
        }
    }

    private String getZipCode(double latitude, double longitude) {
        PostalCodeDBOpenHelper dbHelper = PostalCodeDBOpenHelper.getInstance(App.AppContext());
        dbHelper.open();
        String zipcode = dbHelper.getZipCode(latitude, longitude);
        // The derived zip code becomes the stored default. The next onCreateView fills it into the
        // text field in place of the resource default.
        saveUserInput(zipcode);
        userInputEditText.setText(zipcode);
        dbHelper.close();
        return zipcode;
    }

    /* Other Functions */
    // ---------------------------------------

    //Save Pref Settings on LL Text entered
    private void saveUserInput(String str) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Editor edit = pref.edit();
        edit.putString("userInputString", str);
        // commit writes synchronously, so the value is stored before the method returns.
        edit.commit();
    }

    //Searches Query activity, converting text into LL values
    private void RetreiveLatLong(String zipcode) {
        double lat = 0;
        double lon = 0;
        // Input of exactly 5 characters is looked up in the local postal-code database. Any other
        // length that is neither 6 nor 7 characters leaves lat and lon at 0, and that 0,0 is still
        // sent to the listener below.
        if(zipcode.length() == 5) {
            PostalCodeDBOpenHelper dbHelper = PostalCodeDBOpenHelper.getInstance(App.AppContext());
            dbHelper.open();
            lon = dbHelper.getLongitude(zipcode);
            lat = dbHelper.getLatitude(zipcode);
            dbHelper.close();
        }

        // A length of 6 or 7 covers a Canadian postal code written with or without its space, for
        // example "A1A1A1" or "A1A 1A1". These codes go to the Geocoder instead of the local
        // database.
        if(zipcode.length() == 6 || zipcode.length() == 7) {
            // A ConnectionState of -1 means there is no connection, so the Geocoder cannot be
            // used. Contact-us mode sends 0,0, and other modes fall back to the default Canada
            // coordinates from resources.
            if (Lib.ConnectionState() == -1) {
                if(ContactUs) {
                    lat = 0;
                    lon = 0;
                } else {
                    //set to default for Canada
                    lat = Double.parseDouble(getResources().getString(R.string.contactUs_defaultCanadaLatitude));
                    lon = Double.parseDouble(getResources().getString(R.string.contactUs_defaultCanadaLongitude));
                }
            } else {
                Geocoder coder = new Geocoder(App.AppContext());
                List<Address> address;
                try {

                    // May throw an IOException
                    address = coder.getFromLocationName(zipcode, 10);  //get any of  10 results matching
                    // An empty result list in contact-us mode leaves lat and lon at 0. If the
                    // lookup throws, the same defaults as for an empty result are used and the
                    // search is still sent.
                    if (address.size() > 0) {
                        lat = address.get(0).getLatitude();
                        lon = address.get(0).getLongitude();
                    } else if(!ContactUs) {
                        //set to default for Canada
                        lat = Double.parseDouble(getResources().getString(R.string.contactUs_defaultCanadaLatitude));
                        lon = Double.parseDouble(getResources().getString(R.string.contactUs_defaultCanadaLongitude));
                    }
                } catch (Exception ex) {
                    if(!ContactUs) {
                        //set to default for Canada
                        lat = Double.parseDouble(getResources().getString(R.string.contactUs_defaultCanadaLatitude));
                        lon = Double.parseDouble(getResources().getString(R.string.contactUs_defaultCanadaLongitude));
                    }
                }
            }
        }
        // This always runs, whatever the branches above produced. Exceptions from the listener are
        // swallowed, so a failing host does not crash the input handler.
        try {
            mListener.onNewSearchRequest(lat, lon,1,zipcode);
        }catch(Exception e) {

        }
    }

    public void setSearchFrom(boolean from) {
        fromMap = from;
    }

    //newInstance: passes data to bundle or variable belonging to this object
    public static Fragment newInstance(boolean fromMap) {
        Bundle args = new Bundle();
        // The flag is passed as an argument so that onCreate reads it back when the fragment is
        // recreated.
        args.putBoolean("fromMap", fromMap);
        Fragment fragment = new SearchInputFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public interface OnNewSearchRequestListener {
        // Custom Listener Interface
        void onNewSearchRequest(double lat, double lon, int delete, String zipcode);

        void onNewSearchRequest(String clubName, int delete);
    }
}
