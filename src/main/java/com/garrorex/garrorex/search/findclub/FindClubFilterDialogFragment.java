/*
 * Shows a multi-choice dialog of amenities and reports the chosen set back to the target fragment.
 * newInstance puts the list into the arguments bundle. onCreateDialog reads it back and builds
 * parallel arrays of descriptions and checked flags. Checkbox clicks write straight into the
 * Amenity objects. OK and Clear Filters both pass the list in an Intent to the target fragment's
 * onActivityResult with FindClubFragment's filter codes, so a target fragment must be set before
 * the dialog is shown.
 */
package com.garrorex.garrorex.search.findclub;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.garrorex.app.Amenity;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class FindClubFilterDialogFragment extends DialogFragment {
	private ArrayList<Amenity> amenities;
	/**
	 * Bundle key under which newInstance stores the serialized amenity list and onCreateDialog
	 * reads it.
	 */
	public static final String AMENITIES = "com.garrorex.garrorex.findclub.filter";

	public static FindClubFilterDialogFragment newInstance(ArrayList<Amenity> amenities) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(AMENITIES, amenities);
		FindClubFilterDialogFragment fragment = new FindClubFilterDialogFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle bundle) {
		amenities = (ArrayList<Amenity>) getArguments().getSerializable(AMENITIES);
		boolean[] amenityChecked;
		final ArrayList<String> amenityName = new ArrayList<String>();
		int count = amenities.size();
		for (Amenity a : amenities) {
			amenityName.add(a.Description);
		}
		// The flags are indexed like the names, so a click at position n updates amenities.get(n).
		amenityChecked = new boolean[amenities.size()];
		for (int x = 0; x < count; x++) {
			amenityChecked[x] = amenities.get(x).checked;
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle("Search by Club Amenities");
		alert.setMultiChoiceItems(amenityName.toArray(new CharSequence[amenityName.size()]), amenityChecked,
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface d, int position, boolean isChecked) {
						if (isChecked) {
							amenities.get(position).checked = true;
						} else {
							amenities.get(position).checked = false;
						}
					}
				});
		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AnalyticsLib.TrackScreenEvent("FindClub_SelectAmenity");
				Intent intent = new Intent();
				intent.putExtra("FindClub.Filter", amenities);
				// The result is delivered by calling the target fragment directly, with
				// FILTER_REQUEST and FILTER_DATA as the request and result codes.
				getTargetFragment().onActivityResult(FindClubFragment.FILTER_REQUEST, FindClubFragment.FILTER_DATA, intent);
				dismiss();
			}
		});
		alert.setNeutralButton("Clear Filters", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AnalyticsLib.TrackScreenEvent("FindClub_SelectAmenity_ClearFilter");
				// Unchecks every amenity before sending, so the target receives the full list with
				// nothing selected.
				int total = amenities.size();
				for (int x = 0; x < total; x++) {
					amenities.get(x).checked = false;
				}
				Intent intent = new Intent();
				intent.putExtra("FindClub.Filter", amenities);
				getTargetFragment().onActivityResult(FindClubFragment.FILTER_REQUEST, FindClubFragment.FILTER_DATA, intent);
			}
		});
		return alert.create();
	}
}
