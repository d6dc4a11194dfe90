/*
 * Dialog that offers two ways into the class search: near me, which opens FindClubActivity in
 * "findclass" mode, and by class type, which opens FindClassByTypeListActivity with a starting
 * point. The starting point is resolved once, when the dialog is built. It comes from a GPS fix
 * or, without one, from a postal code typed in the field and looked up in the local postal
 * database. The search radius is read from AppUtil and saved to preferences under
 * "userDistanceSearch". The optional "source" argument only changes the analytics labels.
 */
package com.garrorex.garrorex.search.findclass;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.app.AppUtil;
import com.garrorex.app.GPSTracker;
import com.garrorex.app.PostalCodeDBOpenHelper;
import com.garrorex.garrorex.search.findclub.FindClubActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Validators;
import com.lib.AnalyticsLib;

import java.util.List;

public class FindClassDialog extends DialogFragment {
	
	public String dialogTitle = "Group Exercise";
	Validators validator;
	TextView nearMe;
	TextView zipText;
	TextView byClassType;
	private double latitude;
	private double longitude;
	private int distance;
	private List<Address> addressList;
	GPSTracker gps;
	Location location;
	private double longitudeGPS;
	/**
	 * Remain 0 until a GPS fix or a valid typed postal code sets them.
	 */
	private double latitudeGPS;
	/**
	 * "home" selects the home analytics labels; any other value, including a missing argument, is
	 * tracked as the menu.
	 */
	String source = "";
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        
		validator = new Validators();
		
        if (getArguments() != null) {
        	source = getArguments().getString("source", "");
        }
        
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.findclass_dialog, null);
        
        AppUtil appUtil = new AppUtil();
		// Saved under the same key that the list screens read as the radius extra.
		distance = appUtil.GetSearchRadious(getActivity());	   	

			nearMe = (TextView) view.findViewById(R.id.txtNearMe);
			PreferenceManager.getDefaultSharedPreferences(getActivity())
					.edit().putInt("userDistanceSearch", distance).commit();
	
			Lib lib = new Lib();
			// Read once when the dialog is built; both listeners use this value, not the login
			// state at click time.
			final boolean loggedIn = lib.IsUserLoggedIn(getActivity());
			nearMe.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {				
					if(source.equals("home")){
						if(loggedIn){
							AnalyticsLib.TrackHome("home", "findClass", "");
						}else{
							AnalyticsLib.TrackHome("home", "findClass", "nearMe");
						}
					}else{
						AnalyticsLib.TrackHome("menu", "findClass", "nearMe");
					}			
					// Unlike the class-type path, this one starts the activity without dismissing
					// the dialog.
					Intent intent = new Intent(getActivity(), FindClubActivity.class);
					intent.putExtra("ClubSearchType", "findclass");	
					startActivity(intent);
		        }
			});
			byClassType = (TextView) view.findViewById(R.id.txtByClassType);
			byClassType.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
                    if(source.equals("home")){
                        if(loggedIn){
                            AnalyticsLib.TrackHome("home", "findClass", "byType");
                        }else{
                            AnalyticsLib.TrackHome("home", "findClass", "");
                        }
                    }else{
                        AnalyticsLib.TrackHome("menu", "findClass", "byType");
                    }					
					Intent intent = new Intent(getActivity(), FindClassByTypeListActivity.class);
					// Without a GPS fix these come from the typed postal code.
					intent.putExtra("latitude", latitudeGPS);
					intent.putExtra("longitude", longitudeGPS);
					intent.putExtra("userDistanceSearch", distance);
                    dismiss(); //Dismiss this dialog
					startActivity(intent);
				}
			});

			zipText = (TextView) view.findViewById(R.id.editText_zipcode);
			// zipText must be assigned first, because this method may fill it and attach its
			// listener.
			ResumeAfterPermissionsPrompt();

        builder.setView(view);
        // Create the AlertDialog object and return it
        return builder.create();
    }
	
	/**
	 * Takes one GPS reading and releases the tracker at once. With a fix, the coordinates are used
	 * and the postal field gets no listener. Without one, the field is prefilled with the last
	 * saved postal code or the default string, and pressing done, search or enter looks it up.
	 */
	private void ResumeAfterPermissionsPrompt() {
		// Zip code or current location is used to get the starting point that we are searching from
		// Use the GPS
		gps = new GPSTracker(getActivity());
		location = gps.getLocation();
		gps.stopUsingGPS();
		gps = null;

		if (location != null) {
			latitudeGPS = location.getLatitude();
			longitudeGPS = location.getLongitude();
		}
		else {
			SharedPreferences userPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
			String savedZip = userPref.getString("userInputString", getString(R.string.search_default_postal_code));

			zipText.setText(savedZip);

			zipText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
					boolean verdict = false;

					// Done, search or enter pressed
					if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH || keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						com.garrorex.lib.Lib.HideKeyboard(textView);
						// The action is consumed even when the postal code is rejected.
						verdict = true;

						String postal = zipText.getText().toString().trim();

						// Show a message for an empty or invalid postal code
						if (postal.length() <= 0 || !validator.isZipCode(postal) && (App.BrandId != 1 || !validator.isCanadianPostalCode(postal))) {
							Toast.makeText(getActivity(), getString(R.string.search_postal), Toast.LENGTH_SHORT).show();
						} else {
							PostalCodeDBOpenHelper db = PostalCodeDBOpenHelper.getInstance(App.AppContext());
							db.open();
							// Both postal formats use the local database here, whereas the list
							// fragment geocodes 6–7 character codes.
							latitudeGPS = db.getLatitude(postal);
							longitudeGPS = db.getLongitude(postal);
							db.close();
							// Saves the code so that the next dialog prefills it.
							userPref.edit().putString("userInputString", postal).commit();
						}
					}

					return verdict;
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		if (gps != null) {
   			gps.stopUsingGPS();
   			gps = null;
   		}
	}
}
