/*
 * Shows one receipt's HTML in a WebView inside an AlertDialog with an OK button. It is built
 * through newInstance, which stores the message and the title in the arguments bundle so that both
 * survive when the fragment is recreated.
 */
package com.garrorex.garrorex.membership;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

public class MembershipReceiptDialogFragment extends DialogFragment{

	public static final String TITLE = "com.garrorex.garrorex.membership.title";
	public static final String MESSAGE = "com.garrorex.garrorex.membership.message";
	private String message;
	private String title;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Expects the arguments set by newInstance; a fragment created any other way has no bundle
		// here.
		message = getArguments().getString(MESSAGE);
		title = getArguments().getString(TITLE);
		
		
		WebView view = new WebView(getActivity());
		// Message is loaded as HTML with UTF-8 as the encoding, taken as plain text rather than
		// URL-encoded data.
		view.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);
		
		 // A null listener on the positive button means OK only dismisses the dialog.
		 AlertDialog alert = new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setView(view)
		.setPositiveButton(android.R.string.ok, null)
		.create();	 
		
		 return alert;
		
	}



	public static MembershipReceiptDialogFragment newInstance(String message, String title)
	{
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        args.putString(TITLE, title);
        MembershipReceiptDialogFragment fragment = new MembershipReceiptDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }
	
	/**
	 * Same as the two-argument form, with the title fixed to "Membership".
	 */
	public static MembershipReceiptDialogFragment newInstance(String message)
	{
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        args.putString(TITLE, "Membership");
        MembershipReceiptDialogFragment fragment = new MembershipReceiptDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }
	
}
