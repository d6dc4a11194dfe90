/*
 * Shows a simple alert with a title and message. newInstance packs both strings into the
 * fragment's arguments Bundle under the MESSAGE and TITLE keys, and onCreateDialog reads them back
 * to build an AlertDialog with no buttons.
 */
package com.garrorex.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * Generic dialog builder for alert dialogs
 */
public class GenericDialog extends DialogFragment {
    public static final String MESSAGE = "com.garrorex.garrorex.genericdialog.message";
    public static final String TITLE = "com.garrorex.garrorex.genericdialog.title";
    private String title;
    private String message;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() returns null on a fragment created without newInstance, so this line
        // needs that setup; the framework keeps the arguments when the fragment is recreated.
        message = getArguments().getString(MESSAGE);
        title = getArguments().getString(TITLE);
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    public static Fragment newInstance(String message, String title){
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        args.putString(TITLE, title);
        Fragment fragment = new GenericDialog();
        fragment.setArguments(args);
        return fragment;
    }

}
