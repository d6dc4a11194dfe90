/*
 * Offers three choices around device location before a class search: open the system location
 * settings, continue, or continue and stop being asked. Continue and Don't Ask Again both log the
 * same analytics event and show FindClassDialog with the "source" extra this activity received.
 * Don't Ask Again first stores a flag in the app-wide "private_preferences" file.
 */
package com.garrorex.garrorex.search.findclass;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.App;
import com.garrorex.lafitnesslib.R;
import com.lib.AnalyticsLib;

public class FindClassGPSIntermediate extends FragmentActivity{

	private Button btnClubGPSYes;
	private Button btnClubGPSContinue;
	private Button btnClubGPSDontAskAgain;
	private String source = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// getStringExtra gives null when the caller sent no "source". That replaces the empty
		// default, and the null is then passed on to the dialog.
		source = getIntent().getStringExtra("source");
		setContentView(R.layout.findclub_gps_intermediate);
		
		//btnClubGPSYes
		btnClubGPSYes = (Button)findViewById(R.id.clubGPSYes);
		btnClubGPSYes.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Only opens the system location settings screen; this activity stays underneath
				// and no dialog is shown, so the user comes back to the same three buttons.
				Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		        startActivity(intent);
			}
		});
		
		//btnClubGPSContinue
		btnClubGPSContinue = (Button)findViewById(R.id.clubGPSContinue);
		btnClubGPSContinue.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				AnalyticsLib.TrackScreenEvent("FindClass_NoGPS");
				 
				DialogFragment cDialog = new FindClassDialog();
				Bundle args = new Bundle();
				args.putString("source", source);
				cDialog.setArguments(args);
				cDialog.show(getSupportFragmentManager(), "Find Class Dialog");
			}
		});
		
		//btnClubGPSDontAskAgain
		btnClubGPSDontAskAgain = (Button)findViewById(R.id.clubGPSDontAskAgain);
		btnClubGPSDontAskAgain.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				String PERMISSION = "android.permission.ACCESS_FINE_LOCATION";
                 SharedPreferences pSharedPref = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
                 SharedPreferences.Editor editor = pSharedPref.edit();
                 // The key is the prefix plus the permission string, so any reader of this flag
                 // must build exactly the same key.
                 editor.putBoolean("DontAskAgain_" + PERMISSION, true);
                 // commit writes synchronously, so the flag is stored before the dialog opens.
                 editor.commit();
				
				AnalyticsLib.TrackScreenEvent("FindClass_NoGPS");
				DialogFragment cDialog = new FindClassDialog();
				Bundle args = new Bundle();
				args.putString("source", source);
				cDialog.setArguments(args);
				cDialog.show(getSupportFragmentManager(), "Find Class Dialog");
			}
		});
	}
}
