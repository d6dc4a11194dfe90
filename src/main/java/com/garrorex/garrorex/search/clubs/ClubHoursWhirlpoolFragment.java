/*
 * Shows whirlpool spa hours in a dialog. newInstance packs the day and hours lists into the
 * fragment arguments. onCreateDialog reads them back, binds them through a
 * ClubHoursWhirlpoolAdapter to a list inside an inflated layout, and adds a Close button that
 * dismisses the dialog. Because the lists live in the arguments rather than only in fields, they
 * are still there when the dialog is rebuilt.
 */
package com.garrorex.garrorex.search.clubs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class ClubHoursWhirlpoolFragment extends DialogFragment {
	private ClubHoursWhirlpoolAdapter whirlpoolAdapter;
	public static final String WHIRLPOOL_DAYS = "com.garrorex.clubs.whirlpool.days";
	public static final String WHIRLPOOL_HOURS = "com.garrorex.clubs.whirlpool.times";
	private ListView whirlpoolListView;
	private ArrayList<String> whirlpoolDays, whirlpoolHours;

	public static ClubHoursWhirlpoolFragment newInstance(
			ArrayList<String> whirlpoolDays, ArrayList<String> whirlpoolHours) {

		Bundle args = new Bundle();
		// The lists are stored under the same keys that onCreateDialog later reads with
		// getStringArrayList, which expects lists of strings.
		args.putSerializable(WHIRLPOOL_DAYS, whirlpoolDays);
		args.putSerializable(WHIRLPOOL_HOURS, whirlpoolHours);
		ClubHoursWhirlpoolFragment fragment = new ClubHoursWhirlpoolFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.search_fragment_clubhourswhirlpoolfragment,
				null);
		whirlpoolDays = getArguments().getStringArrayList(
				WHIRLPOOL_DAYS);
		whirlpoolHours = getArguments().getStringArrayList(
				WHIRLPOOL_HOURS);
		whirlpoolAdapter = new ClubHoursWhirlpoolAdapter(getActivity(),
				whirlpoolDays, whirlpoolHours);
		whirlpoolListView = (ListView) v.findViewById(R.id.listViewWhirlpoolHours);
		whirlpoolListView.setAdapter(whirlpoolAdapter);
		// Rows only display hours, so clicks on the list are turned off.
		whirlpoolListView.setClickable(false);
		builder.setNegativeButton("Close",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dismiss();
					}
				});
		builder.setTitle("whirlpool Spa Hours");
		builder.setView(v);
		return builder.create();
	}
}
