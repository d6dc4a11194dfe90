/*
 * Shows a Yes/No confirmation before a reservation is cancelled and logs an analytics event on
 * show and on each choice. The message and title travel in the fragment's arguments, so they
 * survive the dialog being recreated. Only Yes reports back: it calls the target fragment's
 * onActivityResult with the target request code and RESULT_OK. The caller is expected to have set
 * a target fragment.
 */
package com.garrorex.garrorex.reservation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;

import androidx.fragment.app.DialogFragment;

import com.lib.AnalyticsLib;

public class CancelDialogFragment extends DialogFragment {

	public static final String MESSAGE = "com.garrorex.garrorex.android.message";
	public static final String TITLE = "com.garrorex.garrorex.android.title";
	private String message;
	private String title;
	/**
	 * Use this factory rather than the constructor so the message and title are kept in the
	 * argument Bundle that onCreateDialog reads.
	 */
	public static CancelDialogFragment newInstance(String message, String title) {
		CancelDialogFragment f = new CancelDialogFragment();
		Bundle args = new Bundle();
		args.putString(MESSAGE, message);
		args.putString(TITLE, title);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AnalyticsLib.TrackScreenEvent("UpcomingRes_Cancel_Confirm");

		message = getArguments().getString(MESSAGE);
		title = getArguments().getString(TITLE);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		// The message is parsed as HTML, so markup in it is rendered rather than shown as text.
		builder.setMessage(Html.fromHtml(message));
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				AnalyticsLib.TrackScreenEvent("UpcomingRes_Cancel_Yes");
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// No sends no result, so the target fragment learns nothing of a declined
				// cancellation.
				AnalyticsLib.TrackScreenEvent("UpcomingRes_Cancel_No");
				dialog.dismiss();
			}
		});
		return builder.create();
	}	
}
