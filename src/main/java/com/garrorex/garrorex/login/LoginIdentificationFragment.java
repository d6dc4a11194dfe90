/*
 * Collects a member's key tag barcode as the first login step, checks that it is not blank, and
 * looks up the matching account summary on a background thread. On success it starts
 * LoginVerificationActivity, passing on the mode and the summary. The mode argument ("create" or
 * anything else, which counts as reset) picks the action bar title and the dialog title. Because
 * the instance is retained, fields such as isTaskRunning and summary outlive a rebuilt view, and
 * onCreateView uses isTaskRunning to show the busy state again.
 */
package com.garrorex.garrorex.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.BaseActivity;
import com.garrorex.api.AccountSummary;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.Lib;
import com.garrorex.lafitnesslib.R;
import com.lib.AnalyticsLib;

public class LoginIdentificationFragment extends Fragment {
    private static final String LOG = "Login - Identification";

    private BaseActivity base;
    private ProgressBar pBar;
    private LinearLayout llHelp;
    private LinearLayout llMain;
    private Button btnOk;
    private TextView textViewHeader;
    private EditText keyTagEditText;
    private Button nextButton;
    /**
     * Read from the arguments in onCreate and compared case-insensitively with "create" in both
     * lifecycle methods, so it must not be null.
     */
    private String mode;
    /**
     * Starts as "Create Account" or "Reset Account" from the mode; a failed lookup whose message
     * mentions creating an account switches it to "Create Account", and it stays that way for
     * later dialogs.
     */
    private String dialogTitle = "";
    /**
     * Set only after a successful lookup and sent as an intent extra, which
     * LoginVerificationActivity reads back with getSerializableExtra.
     */
    private AccountSummary summary;
    private Lib lib;
    /**
     * Set to true in onPreExecute and cleared in onPostExecute; because the instance is retained
     * it survives a configuration change, so a rebuilt view can show the progress bar again.
     */
    private boolean isTaskRunning;

    /**
     * Intent extra key that LoginVerificationFragment uses when it hands the member account to the
     * account creation screen.
     */
    public static final String MEMBER_ACCOUNT = "com.garrorex.garrorex.login.MemberAccount";
    public static final String ACCOUNT_SUMMARY = "com.garrorex.garrorex.login.AccountSummary";
    /**
     * Shared key for the fragment arguments and the intent extras on both login screens.
     */
    public static final String MODE = "com.garrorex.garrorex.login.Mode";
    public static final String ZIPCODE = "com.garrorex.garrorex.login.ZipCode";
    public static final String BARCODE  = "com.garrorex.garrorex.login.BARCODE";
    /**
     * Holds the argument until validate() replaces it with the trimmed text from the field; the
     * background task sends this field.
     */
    private String barcode;


    /**
     * Mode is compared case-insensitively against "create"; any other value is treated as reset.
     * A null or empty barcode leaves the key tag field empty.
     */
    public static LoginIdentificationFragment newInstance(String mode,String barcode) {
        Bundle args = new Bundle();
        args.putString(MODE, mode);
        args.putString(BARCODE, barcode);
        LoginIdentificationFragment fragment = new LoginIdentificationFragment();
        // Keeping mode and barcode in the arguments bundle lets the framework restore them when it
        // re-creates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        base = (BaseActivity) getActivity();
        mode = getArguments().getString(MODE);
        barcode = getArguments().getString(BARCODE);
        // Retaining the instance keeps the plain fields across rotation, while the view references
        // are assigned again in onCreateView.
        setRetainInstance(true);
        lib = new Lib();
        if(mode.equalsIgnoreCase("create")){
            dialogTitle = "Create Account";
        }else{
            dialogTitle = "Reset Account";
        }
        // The screen name is the class name plus the lower-cased mode, for example mode "Create"
        // gives a name ending in ".create".
        AnalyticsLib.TrackScreen(getClass().getName() + "." + mode.toLowerCase());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.login_fragment_identification, parent, false);
        // Read again here because a retained fragment can be attached to a new activity after a
        // configuration change.
        base = (BaseActivity) getActivity();
        if(mode.equalsIgnoreCase("create")){
            base.getSupportActionBar().setTitle("Create Account");
        }else{
            base.getSupportActionBar().setTitle("Reset Account");
        }

        base.getSupportActionBar().setSubtitle(getResources().getString(R.string.pageTitle_LoginIdentification));

        pBar = v.findViewById(R.id.progressBar);
        llHelp = v.findViewById(R.id.llHelp);
        llMain = v.findViewById(R.id.llMain);
        btnOk = v.findViewById(R.id.btnOk);
        textViewHeader = v.findViewById( R.id.textView_LoginHeader);
        keyTagEditText = v.findViewById(R.id.editText_LoginMemberKeyTag);
        // Only a non-null, non-empty barcode prefills the field.
        if (barcode != null && barcode.length() > 0) {
            if(barcode != null){
                keyTagEditText.setText(barcode);
            }
        }

        keyTagEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any character enables Next, including spaces; validate() trims first, so input
                // such as "   " gets past this check but then fails as an empty barcode.
                if (keyTagEditText.getText().length() >= 1){
                    nextButton.setEnabled(true);
                }else{
                    nextButton.setEnabled(false);
                }
            }
        });



        ImageView stepIndicator = (ImageView) v.findViewById(R.id.imgStep1);
        stepIndicator.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.laf_yellow, null));

        ImageView imgInfo =  v.findViewById(R.id.imgInfo);

        imgInfo.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.garrorex.lib.Lib.HideKeyboard(view);
                // The help panel replaces the main panel; INVISIBLE keeps the space of the main
                // panel in the layout, while btnOk hides the help panel with GONE.
                llHelp.setVisibility(View.VISIBLE);
                llMain.setVisibility(View.INVISIBLE);
            }
        });

        btnOk.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llHelp.setVisibility(View.GONE);
                llMain.setVisibility(View.VISIBLE);
            }
        });



        // Assigned after the text watcher is registered; the watcher only runs on later edits, so
        // the reference is set by the time it is used.
        nextButton = (Button) v.findViewById(R.id.button_LoginNextStep);
        nextButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                //track next step click
                AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_login), getResources().getString(R.string.event_cat_login), "hnl_login_step1", "hnl_login_step1_continue");
                com.garrorex.lib.Lib.HideKeyboard(view);
                validate();
            }
        });

        // Brings back the busy state when the view is rebuilt while IdentifyAccount is still
        // running.
        if(isTaskRunning){
            pBar.setVisibility(View.VISIBLE);
            enableItems(false);
        }

        com.garrorex.lib.Lib.ShowKeyboard(v);


        return v;
    }

    private void validate() {

        StringBuilder message = new StringBuilder();
        // The trimmed value is stored in the field itself, so the lookup sends the trimmed barcode
        // and not the raw text.
        barcode = keyTagEditText.getText().toString().trim();

        // Emptiness is the only rule; any message appended here stops the lookup and is shown in
        // the dialog.
        if (barcode.length() == 0) {
            message.append(getString(R.string.invalid_barcode));
        }

        if (message.length() != 0) {
            // display error dialog

            FragmentManager manager = getActivity().getSupportFragmentManager();
            LoginDialogFragment dialog = LoginDialogFragment.newInstance(dialogTitle, message.toString());

            dialog.show(manager, message.toString());
        } else {
        // if no validation errors, then retrieve account summary
            if(com.garrorex.lib.Lib.WarnIfNoConnection()) {
                new IdentifyAccount().execute();
            }
        }
    }



    /**
     * Inner class, so it reads and writes the fragment's barcode, summary, dialogTitle and
     * isTaskRunning fields directly.
     */
    private class IdentifyAccount extends AsyncTask<Void, Void, ApiCallResults> {

        private StringBuilder message = new StringBuilder();

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the progress bar and the disabled
            // inputs appear before the request goes out.
            isTaskRunning = true;
            pBar.setVisibility(View.VISIBLE);
            enableItems(false);
        }



        @Override
        protected ApiCallResults doInBackground(Void... voids) {
            try {
                // Any exception becomes a null result, which onPostExecute reports as an error.
                return lib.GetAccountSummary(getActivity(), barcode, "0");
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ApiCallResults results) {
            try {
                // Both a null result and a result whose Success is false fall into the error
                // dialog.
                if (results != null && results.Success) {
                    summary = (AccountSummary) results.Data;
                    navigateToNextPage();
                } else {
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    // The server message is used when present; otherwise a fixed retry text is
                    // shown.
                    String resultMessage = (results != null && results.Message != null)
                            ? results.Message : "Unable to retrieve your account. Please try again.";

                    // A message containing "create an account" retitles the dialog, for example
                    // when a reset is tried on an account that has no login yet.
                    if (resultMessage.contains("create an account")) {
                        dialogTitle = "Create Account";
                    }

                    LoginDialogFragment dialog = LoginDialogFragment.newInstance(dialogTitle, resultMessage);
                    dialog.show(manager, message.toString());
                }

                // The busy state is cleared only when the progress bar is visible; on success this
                // runs after the next activity has been started, so the inputs are enabled again
                // when the user comes back.
                if (pBar.isShown() == true) {
                    isTaskRunning = false;
                    pBar.setVisibility(View.GONE);
                    enableItems(true);
                }
            }catch(Exception ex){

            }

        }


    }

    /**
     * Hands mode and summary to LoginVerificationActivity under the same keys that the activity
     * reads back.
     */
    private void navigateToNextPage(){

        try {
            Intent intent = new Intent(getActivity(), LoginVerificationActivity.class);
            intent.putExtra(MODE, mode);
            intent.putExtra(ACCOUNT_SUMMARY, summary);
            startActivity(intent);
        }catch(Exception ex){
        }

    }

    /**
     * Toggles both the key tag field and Next; once enabled again, the text watcher sets Next from
     * the text on the next edit.
     */
    private void enableItems(boolean isEnable) {
        keyTagEditText.setEnabled(isEnable);
        nextButton.setEnabled(isEnable);
    }

}
