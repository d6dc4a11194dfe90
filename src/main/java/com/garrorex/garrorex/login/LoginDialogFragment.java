/*
 * Shows a login alert built entirely from its argument Bundle, which the three static factories
 * fill. onCreateDialog reads the arguments into fields, falling back to a login-error title and
 * the platform OK label. It builds a two-button dialog when a non-empty negative label is present
 * and a one-button dialog otherwise. The positive button calls navigate, which acts only when a
 * mode argument was supplied and reopens LoginAccountCreationActivity with the swapped mode and
 * the passed summary and account. The negative button starts MainActivity.
 */
package com.garrorex.garrorex.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.garrorex.api.AccountSummary;
import com.garrorex.api.MemberAccount;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;

public class LoginDialogFragment extends DialogFragment {
    /**
     * Argument keys shared by the factories and onCreateDialog; the mode, summary and account keys
     * are literals that match the extra names navigate puts on its intent, so the creation
     * activity reads them under the same names.
     */
    public static final String NEG_BUTTON = "com.garrorex.garrorex.login.negbutton";
    public static final String POS_BUTTON = "com.garrorex.garrorex.login.posbutton";
    public static final String MESSAGE = "com.garrorex.garrorex.login.message";
    public static final String TITLE = "com.garrorex.garrorex.login.title";
    /**
     * Stays empty unless the seven-argument factory supplied a mode; while empty, the positive
     * button only closes the dialog because navigate does nothing.
     */
    private String mode = "";
    private String posButton;
    private String negButton;
    private String title = "";
    private String message;
    private AccountSummary summary;
    private MemberAccount account;

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title falls back to the login_error string only when the key is absent, which is the
        // case for the one-argument factory.
        if (getArguments().containsKey(LoginDialogFragment.TITLE))
            this.title = getArguments().getString(LoginDialogFragment.TITLE);
        else
            this.title = getString(R.string.login_error);
        this.message = getArguments().getString(LoginDialogFragment.MESSAGE);
        if (getArguments().containsKey(LoginDialogFragment.POS_BUTTON))
            this.posButton = getArguments().getString(LoginDialogFragment.POS_BUTTON);
        else
            this.posButton = getString(android.R.string.ok);
        // A missing negative label becomes the empty string, and that empty value is what selects
        // the single-button layout further down.
        if (getArguments().containsKey(LoginDialogFragment.NEG_BUTTON))
            this.negButton = getArguments().getString(LoginDialogFragment.NEG_BUTTON);
        else
            this.negButton = "";
        if (getArguments().containsKey("com.garrorex.garrorex.login.Mode"))
            this.mode = getArguments().getString("com.garrorex.garrorex.login.Mode");
        // Bundle.getSerializable returns null for a missing key, so summary and account are null
        // for the one- and two-argument factories; navigate reads them only when mode is set,
        // which those factories never do.
        this.summary = (AccountSummary) getArguments().getSerializable("com.garrorex.garrorex.login.AccountSummary");
        this.account = (MemberAccount) getArguments().getSerializable("com.garrorex.garrorex.login.MemberAccount");

        // Example: newInstance(msg) stores no NEG_BUTTON, so negButton is "", its length is 0, and
        // type 2 gives a dialog with just the OK button.
        if(this.negButton.length() > 0) {
            return createAlertDialog(1);
        }
        else  {
            return createAlertDialog(2);
        }
    }

    public static LoginDialogFragment newInstance(String msg) {
        Bundle args = new Bundle();
        args.putString(LoginDialogFragment.MESSAGE, msg);
        // Stores the literal "OK" label, so the android.R.string.ok fallback in onCreateDialog is
        // not used for dialogs made by this factory.
        args.putString(LoginDialogFragment.POS_BUTTON, "OK");
        LoginDialogFragment fragment = new LoginDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }



    public static LoginDialogFragment newInstance(String title,String msg) {
        Bundle args = new Bundle();
        args.putString(LoginDialogFragment.MESSAGE, msg);
        args.putString(LoginDialogFragment.POS_BUTTON, "OK");
        args.putString(LoginDialogFragment.TITLE, title);
        LoginDialogFragment fragment = new LoginDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only this factory stores a negative label and a mode, so only its dialogs can show two
     * buttons or make the positive button navigate.
     */
    public static LoginDialogFragment newInstance(String title,String msg,String posbutton, String negbutton,String mode,AccountSummary summary,MemberAccount account) {
        Bundle args = new Bundle();
        args.putString(LoginDialogFragment.MESSAGE, msg);
        args.putString(LoginDialogFragment.POS_BUTTON, posbutton);
        args.putString(LoginDialogFragment.NEG_BUTTON, negbutton);
        args.putString(LoginDialogFragment.TITLE, title);
        args.putString("com.garrorex.garrorex.login.Mode", mode);
        args.putSerializable("com.garrorex.garrorex.login.AccountSummary", summary);
        args.putSerializable("com.garrorex.garrorex.login.MemberAccount", account);
        LoginDialogFragment fragment = new LoginDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // 1: positive and negative buttons; anything else: positive button only.
    private android.app.Dialog createAlertDialog(int whichType) {
        switch (whichType) {
            case 1:
                return new android.app.AlertDialog.Builder(getActivity())
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(this.posButton,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        navigate();
                                    }
                                }
                        )
                        .setNegativeButton(this.negButton,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        returnToHome();
                                    }
                                }
                        )
                        .create();
            default:
                return new android.app.AlertDialog.Builder(getActivity())
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(this.posButton,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        navigate();
                                    }
                                }
                        )
                        .create();
        }
    }

    /**
     * Starts MainActivity without intent flags, unlike LoginFragment.returnToHome, which adds
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    private void returnToHome() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
    }
    // Swaps the mode and opens account creation with it.
    private void navigate(){
        // Matching is case-insensitive and any unlisted value falls through doing nothing.
        // Example: mode "Reset" lowercases to "reset", the field becomes "create", and "create" is
        // sent as the Mode extra along with the summary and account.
        if(this.mode.length() > 0) {
            switch(this.mode.toLowerCase()){
                case "reset":
                    this.mode = "create";
                    Intent in = new Intent(getActivity(), LoginAccountCreationActivity.class);
                    in.putExtra("com.garrorex.garrorex.login.Mode", this.mode);
                    in.putExtra("com.garrorex.garrorex.login.AccountSummary", summary);
                    in.putExtra("com.garrorex.garrorex.login.MemberAccount", account);
                    startActivity(in);
                    break;
                case "create":
                    this.mode = "reset";
                    Intent i = new Intent(getActivity(), LoginAccountCreationActivity.class);
                    i.putExtra("com.garrorex.garrorex.login.Mode", this.mode);
                    i.putExtra("com.garrorex.garrorex.login.AccountSummary", summary);
                    i.putExtra("com.garrorex.garrorex.login.MemberAccount", account);
                    startActivity(i);
                    break;
            }
        }

    }
}
