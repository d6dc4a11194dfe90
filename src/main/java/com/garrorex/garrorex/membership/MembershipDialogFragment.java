/*
 * Shows a one-button alert dialog whose title and HTML message come from the fragment arguments.
 * Both newInstance overloads pack those values into arguments, and the one-argument form uses
 * "Membership" as the title. Keeping them in arguments rather than constructor fields lets the
 * dialog be rebuilt when the fragment is recreated.
 */
package com.garrorex.garrorex.membership;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;

import androidx.fragment.app.DialogFragment;

public class MembershipDialogFragment extends DialogFragment {
    public final static String MESSAGE = "com.garrorex.garrorex.membership.message";
    public final static String TITLE = "com.garrorex.garrorex.membership.title";
    private String message;
    private String title;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Arguments exist only when the fragment was built through newInstance. Without them,
        // getArguments returns null and this line throws.
        message = getArguments().getString(MESSAGE);
        title = getArguments().getString(TITLE);

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public static MembershipDialogFragment newInstance(String message, String title) {
        Bundle args = new Bundle();

        args.putString(MESSAGE, message);
        args.putString(TITLE, title);

        MembershipDialogFragment fragment = new MembershipDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static MembershipDialogFragment newInstance(String message) {
        Bundle args = new Bundle();

        args.putString(MESSAGE, message);
        args.putString(TITLE, "Membership");

        MembershipDialogFragment fragment = new MembershipDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
