/*
 * Lets the user pick an alternative court from a list and sends the chosen AmenityAvailability
 * back to the target fragment. The title, country code and court list are stored in the argument
 * Bundle, with the courts as a Serializable. onCreateDialog turns each court's Description into a
 * list entry, in the same order as the courts. A tap reports back through onActivityResult using
 * ReservationUpcomingFragment's CHANGE_COURT_REQUEST and CHANGE_COURT_RESULT codes. Cancel only
 * dismisses.
 */
package com.garrorex.garrorex.reservation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.garrorex.api.AmenityAvailability;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class ChangeCourtDialog extends DialogFragment {

	public static final String TITLE = "com.garrorex.garrorex.android.title";
	public static final String COURTS = "com.garrorex.garrorex.android.courts";
	/**
	 * Stored and read back, but not used in building the dialog shown here.
	 */
	private static final String COUNTRYCODE = "com.garrorex.garrorex.android.countrycode";
	private String title;
	private ArrayList<AmenityAvailability> courts;
	private String CountryCode;
	public static ChangeCourtDialog newInstance(String title, ArrayList<AmenityAvailability> courts, String countryCode) {
		ChangeCourtDialog f = new ChangeCourtDialog();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(COUNTRYCODE, countryCode);
		args.putSerializable(COURTS, courts);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AnalyticsLib.TrackScreenEvent("UpcomingRes_ChangeCourt_SelectCourt");
		
		title = getArguments().getString(TITLE);
		courts = (ArrayList<AmenityAvailability>) getArguments().getSerializable(COURTS);
		CountryCode = getArguments().getString(COUNTRYCODE);

		// The labels are added in the same order as courts, so the tapped index maps straight back
		// to its AmenityAvailability.
		ArrayList<String> courtsStrings = new ArrayList<String>();
		for (AmenityAvailability court: courts) {
			courtsStrings.add(court.Description);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setItems(courtsStrings.toArray(new CharSequence[courtsStrings.size()]), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	// For example, tapping the third label gives which = 2 and selects
		        	// courts.get(2).
		        	AmenityAvailability court = courts.get(which);
		           // The 'which' argument contains the index position
		           // of the selected item
		        	
		        	Intent intent = new Intent();
		    		// The receiving fragment reads the selected court from this extra key.
		    		intent.putExtra("com.garrorex.garrorex.reservation.alternateCourt", court);
		    		getTargetFragment().onActivityResult(ReservationUpcomingFragment.CHANGE_COURT_REQUEST, ReservationUpcomingFragment.CHANGE_COURT_RESULT, intent);
		        	
		        	dismiss();
		        }
		 });
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		// Cancelling sends no result, so the target fragment keeps its current court.
        		dismiss();
        	}
        });
		
		return builder.create();
	}	
}
