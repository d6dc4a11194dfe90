/*
 * Shows a simple message dialog with a title and an OK button. The text and title are passed
 * through the argument Bundle, and the message is rendered as HTML.
 */
package com.garrorex.garrorex.reservation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;

import androidx.fragment.app.DialogFragment;

public class CustomDialogFragment extends DialogFragment {
	
	public static final String MESSAGE = "com.garrorex.garrorex.android.message";
	public static final String TITLE = "com.garrorex.garrorex.android.title";
	private String message;
	private String title;
	
	/**
	 * The framework needs a public no-argument constructor to recreate the fragment, and it
	 * restores the text from the arguments.
	 */
	public CustomDialogFragment() {
	}

	public static CustomDialogFragment newInstance(String message, String title) {
		CustomDialogFragment f = new CustomDialogFragment();
		Bundle args = new Bundle();
		args.putString(MESSAGE, message);
		args.putString(TITLE, title);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		message = getArguments().getString(MESSAGE);
		title = getArguments().getString(TITLE);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(Html.fromHtml(message));
		// The listener is empty; AlertDialog closes itself when the button is pressed, so OK only
		// dismisses.
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		return builder.create();
	}	
}
