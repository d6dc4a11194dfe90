/*
 * Builds a PIN-related AlertDialog from strings passed in its arguments bundle, and acts on the
 * chosen button according to a mode string. A factory packs the title, message, button labels and
 * mode into the bundle. onCreateDialog reads them back, adds only the buttons whose labels are
 * non-empty, and wires each to mode-specific actions. In "create" mode the factory forces the
 * title and all three labels, and onCreateDialog swaps the message for a string resource. The
 * actions clear the stored PIN, change the reminder or logged-in flag, and open the home, login or
 * PIN-creation screen.
 */
package com.garrorex.garrorex.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.garrorex.api.Lib;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.lib.AnalyticsLib;

public class DigitPinDialogFragment extends DialogFragment {
    /**
     * Bundle keys. MODE and TITLE are private, so only the six-argument factory sets them.
     */
    private static final String MODE = "com.garrorex.garrorex.digitpin.mode";
    private static final String TITLE = "com.garrorex.garrorex.digitpin.title";
    public static final String MESSAGE = "com.garrorex.garrorex.digitpin.message";
    public static final String OK_BUTTON = "com.garrorex.garrorex.digitpin.okutton";
    public static final String CANCEL_BUTTON = "com.garrorex.garrorex.digitpin.cancelutton";
    public static final String NEUTRAL_BUTTON = "com.garrorex.garrorex.digitpin.neutralutton";
    private String message;
    private String okButton;
    private String mode;
    private String title;
    private String cancelButton;
    private String neutralButton;
    public DigitPinDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The fields are refilled from the arguments each time the dialog is built, and the button
        // listeners below read these fields when clicked.
        message = getArguments().getString(MESSAGE);
        okButton = getArguments().getString(OK_BUTTON);
        mode = getArguments().getString(MODE);
        title = getArguments().getString(TITLE);
        cancelButton = getArguments().getString(CANCEL_BUTTON);
        neutralButton = getArguments().getString(NEUTRAL_BUTTON);

        AlertDialog.Builder builder  = new AlertDialog.Builder(getActivity());


        if(title != null && !title.equals("")){
            builder.setTitle(title);
        }

        // In "create" mode the caller's message is discarded and the resource text is shown
        // instead.
        if("create".equals(mode)){
            message = this.getResources().getString(R.string.createpinmessage);
        }

        if(message != null && !message.equals(""))
            builder.setMessage(message);
        if(okButton != null && !okButton.equals("")){
        // Positive button: "create" opens PIN creation, "forgot" deletes the PIN and logs out, and
        // "error" only dismisses. Any other mode falls through to a check for a message containing
        // "more than 10 times", which clears the PIN and opens the login screen. Otherwise the
        // click does nothing beyond the dialog's own close.
        builder.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(mode.equals("create")){
                    CreatePin();
                }else if(mode.equals("forgot")){
                    forgotpin();
                }else if(mode.equals("error")){
                    dialog.dismiss();
                }else if(message.contains("more than 10 times")){
                    dialog.dismiss();
                    new Lib().clearDigitalPin();
                    AnalyticsLib.TrackHome(DigitPinDialogFragment.this.getResources().getString(R.string.event_src_settings), "pinManagement_logout", "");
                    Intent myIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(myIntent);
                }
            }
        });
        }
        if(cancelButton != null && !cancelButton.equals("")){
        // Negative button: "create" turns the reminder off and returns home, and "delete" only
        // dismisses. In other modes, such as "forgot", the click has no action of its own.
        builder.setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(mode.equals("create")){
                    SetIsPinCreationReminderLater(false);
                }else if(mode.equals("delete")){
                    dialog.dismiss();
                }

            }
        });
        }
        if(neutralButton != null && !neutralButton.equals("")){
        // The neutral button always turns the PIN reminder on and returns home. In "create" mode
        // it carries the forced "Remind Me Later" label.
        builder.setNeutralButton(neutralButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SetIsPinCreationReminderLater(true);
            }
        });
        }

        return builder.create();
    }

    /**
     * SetIsPinCreationReminderLater(true) already starts MainActivity. LoginActivity is launched
     * after it, so the login screen ends up above home.
     */
    private void forgotpin(){
        deletepin();
        SetIsPinCreationReminderLater(true);
        Lib lib = new Lib();
        lib.SetLoggedInFlag(getActivity(),false);
        AnalyticsLib.TrackHome(DigitPinDialogFragment.this.getResources().getString(R.string.event_src_settings), "pinManagement_logout", "");
        Intent myIntent = new Intent(getActivity(), LoginActivity.class);
        startActivity(myIntent);

    }

    private void deletepin(){
        Lib objLib = new Lib();
        objLib.clearDigitalPin();
    }

    /**
     * Only the message goes into the bundle. All button labels are null, so the dialog shows just
     * the message with no buttons.
     */
    public static DigitPinDialogFragment newInstance(String message){
        Bundle args = new Bundle();
        args.putString(MESSAGE,message);
        DigitPinDialogFragment fragment = new DigitPinDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static DigitPinDialogFragment newInstance(String message, String okButton,
                                                     String cancel,String neutral,String mode ,
                                                     String title){

        Bundle args = new Bundle();

        // For "create", the caller's title and labels are replaced with fixed English text, and
        // other modes keep the caller's values. For example, the forgot-PIN caller passes "" as
        // neutral, so its dialog shows only Ok and Cancel.
        if(mode.equals("create")){
            title = "Create Pin";
            neutral = "Remind Me Later";
            cancel = "No";
            okButton = "Yes";
        }

        args.putString(TITLE,title);
        args.putString(MESSAGE,message);
        args.putString(OK_BUTTON,okButton);
        args.putString(CANCEL_BUTTON,cancel);
        args.putString(NEUTRAL_BUTTON,neutral);
        args.putString(MODE,mode);

        DigitPinDialogFragment fragment = new DigitPinDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens step one of PIN creation with extra "mode"="create". The manage screen opens the same
     * activity with "reset".
     */
    private void CreatePin(){

        Intent myIntent = new Intent(getActivity(),DigitPinCreateActivityStep1.class);
        myIntent.putExtra("mode","create");
        startActivity(myIntent);
    }

    private void returnToHome(){
        Intent myIntent = new Intent(getActivity(),MainActivity.class);
        startActivity(myIntent);
    }

    /**
     * Saves the reminder choice through Lib, then always starts MainActivity.
     */
    private void SetIsPinCreationReminderLater(boolean YesNo){
        Lib Objlib = new Lib();
        Objlib.setPINReminder(getActivity(), YesNo);
        returnToHome();
    }
}
