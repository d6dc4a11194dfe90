/*
 * Shows a one-time welcome prompt asking whether the user is a member, then routes them. Either
 * answer stores "firstRunDialog" as false in the "private_preferences" file before leaving. "Yes"
 * opens the four-digit PIN login when AppUtil reports a stored PIN, or the full login screen
 * otherwise. "No" opens MainActivity directly.
 */
package com.garrorex.garrorex.navigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.App;
import com.garrorex.app.AppUtil;

public class FirstTimeDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState){
        return new AlertDialog.Builder(getActivity())
                .setTitle("Welcome")
                .setMessage("Are you a member?")
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Uses the application context rather than the activity, so the
                                // same preferences file is reached however this fragment is
                                // hosted; apply() saves in the background without blocking the
                                // click.
                                SharedPreferences mPrefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
                                mPrefs.edit().putBoolean("firstRunDialog", false).apply();

                                // With a PIN already saved, the faster PIN screen is used; without
                                // one, the user needs full credentials.
                                if(!new AppUtil().HasPin(getActivity())) {
                                    Intent intent = new Intent(getActivity(), com.garrorex.garrorex.login.LoginActivity.class);
                                    startActivity(intent);
                                }
                                else {
                                    Intent intent = new Intent(getActivity(), com.garrorex.garrorex.login.DigitPinLoginActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }
                )
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            // Clears the same flag as the "Yes" branch, so declining also stops
                            // the prompt from being treated as a first run again.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                SharedPreferences mPrefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
                                mPrefs.edit().putBoolean("firstRunDialog", false).apply();

                                // Relies on the fragment still being attached, since getActivity()
                                // returns null after detachment.
                                Intent intent = new Intent(getActivity(), com.garrorex.garrorex.navigation.MainActivity.class);
                                startActivity(intent);
                            }
                        }
                )
                .create();
    }
}
