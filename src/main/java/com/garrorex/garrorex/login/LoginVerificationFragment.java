/*
 * Second login step: it asks the member for one item, which is an email address, a last name or
 * the first five digits of the recurring dues account, chosen from the account summary flags. It
 * checks the answer, fills a MemberAccount with the barcode, zip code and the answer, and sends it
 * to VerifyAccount on a background thread. On success it either shows a Yes/No dialog with the
 * server message or opens LoginAccountCreationActivity with the member account and the summary.
 * verificationType, which preparePage sets, drives the hint, the live enabling of Next, the
 * analytics label, the click-time validation and the MemberAccount field that gets filled.
 */
package com.garrorex.garrorex.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.BaseActivity;
import com.garrorex.api.AccountSummary;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.api.VerifyAccountData;
import com.garrorex.api.VerifyAccountStatus;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Validators;
import com.lib.AnalyticsLib;

public class LoginVerificationFragment extends Fragment {

    private static final String LOG = "Login - Verification";

    private BaseActivity base;
    private EditText userInput;
    /**
     * 1 means email, 2 means last name, 3 means five digits; preparePage sets it, and both
     * listeners switch on it.
     */
    private int verificationType;
    private Button nextButton;
    private ProgressBar pBar;
    /**
     * Title for the validation and failure dialogs, taken from the mode; the success dialogs use
     * dialogTitle, "Account Options", instead.
     */
    String dgTitle;
    /**
     * Used as the field hint and inserted into the login_verificationprompt text when the field is
     * left empty.
     */
    private String neededInfo;
    private Validators validator;
    /**
     * Holds the last validation text and also serves as the dialog tag.
     */
    private String message = "";
    private AccountSummary summary;
    private String dialogTitle = "";
    private String mode;
    private Lib lib;
    private boolean isTaskRunning;
    private String zipCode;
    /**
     * Created once in onCreate and reused on every attempt; each click overwrites the barcode, the
     * zip code and the one answer field, and a successful call adds the Token.
     */
    private MemberAccount ma;




    /**
     * Uses the key constants of LoginIdentificationFragment, so both screens and
     * LoginVerificationActivity agree on the argument names.
     */
    public static LoginVerificationFragment newInstance(String mode,AccountSummary summary) {
        Bundle args = new Bundle();
        args.putString(LoginIdentificationFragment.MODE, mode);
        args.putSerializable(LoginIdentificationFragment.ACCOUNT_SUMMARY, summary);
        LoginVerificationFragment fragment = new LoginVerificationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        base = (BaseActivity) getActivity();
        mode = getArguments().getString(LoginIdentificationFragment.MODE);
        // Can be null; preparePage then falls back to the five-digit check.
        summary = (AccountSummary) getArguments().getSerializable(LoginIdentificationFragment.ACCOUNT_SUMMARY);
        ma = new MemberAccount();
        dialogTitle = "Account Options";
        lib = new Lib();
        validator = new Validators();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflate and setup the layout
        final View v = inflater.inflate(R.layout.login_fragment_verification, parent, false);
        base = (BaseActivity) getActivity();
        // mode must be non-null here; values other than "create" in any case are treated as reset
        // for the titles.
        if(mode.equalsIgnoreCase("create")){
            base.getSupportActionBar().setTitle("Create Account");
            dgTitle = "Create Account";
        }else{
            base.getSupportActionBar().setTitle("Reset Account");
            dgTitle = "Reset Account";
        }
        base.getSupportActionBar().setSubtitle(getResources().getString(R.string.pageTitle_LoginVerification));
        nextButton = (Button) v.findViewById(R.id.button_LoginNextStep);


        userInput = (EditText) v.findViewById(R.id.editText_LoginVerificaiton);

        // Needs userInput to be found already, and runs before the watcher is added, so setting
        // the hint and input type does not fire the watcher.
        preparePage();

        ImageView stepIndicator = (ImageView) v.findViewById(R.id.imgStep2);
        stepIndicator.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.laf_yellow, null));

        userInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String input =  userInput.getText().toString();

                // Case 3 enables Next on length alone, so any five characters will do; the click
                // handler still runs isFiveDigit before sending. Any other type leaves the button
                // as it is.
                switch (verificationType){
                    case 1:
                        if(validator.isEMailAddress(input)){
                            nextButton.setEnabled(true);
                        }else{
                            nextButton.setEnabled(false);
                        }
                        break;

                    case 2:
                        if(validator.isPersonName(input)){
                            nextButton.setEnabled(true);
                        }else{
                            nextButton.setEnabled(false);
                        }
                        break;

                    case 3:
                        if(input.length() == 5){
                            nextButton.setEnabled(true);
                        }else{
                            nextButton.setEnabled(false);
                        }
                        break;


                }

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // track step2 continue
                if(verificationType == 3){
                    AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_login), getResources().getString(R.string.event_cat_login), "hnl_login_step2", "hnl_login_step2_first5billing_continue");
                }else if(verificationType == 2){
                    AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_login), getResources().getString(R.string.event_cat_login), "hnl_login_step2", "hnl_login_step2_lastName_continue");
                }else if(verificationType == 1){
                    AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_login), getResources().getString(R.string.event_cat_login), "hnl_login_step2", "hnl_login_step2_email_continue");
                }

                com.garrorex.lib.Lib.HideKeyboard(view);
                boolean isValid = false;
                // Barcode and zip code are copied from the summary on each click, so the request
                // always carries the identifiers from step one.
                ma.BarcodeID = summary.BarcodeID;
                ma.Zipcode = summary.Zipcode;
                String input = userInput.getText().toString();
                // Empty input shows a prompt that names the missing item, for example "last name",
                // and sends nothing.
                if(input.length() == 0){
                    message = getString(R.string.login_verificationprompt,neededInfo);
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    LoginDialogFragment dialog = LoginDialogFragment.newInstance(dgTitle, message);
                    dialog.show(manager, message);
                }else {
                switch (verificationType) {
                    case 1:
                        if (validator.isEMailAddress(input)) {
                            isValid = true;
                            ma.Email = input;
                        } else {
                            message = getString(R.string.invalid_email);
                        }
                        break;

                    case 2:
                        if (validator.isPersonName(input)) {
                            isValid = true;
                            ma.LastName = input;
                        } else {
                            message = getString(R.string.invalid_lastName);
                        }
                        break;

                    case 3:
                        if (validator.isFiveDigit(input)) {
                            isValid = true;
                            ma.FirstFiveDigit = input;
                        } else {
                            isValid = false;
                            message = getString(R.string.invalid_fiveDigit);
                        }
                        break;
                }

                // The request is sent only when the check for the current type passed; otherwise
                // the type-specific error text is shown.
                if (isValid == true) {
                    // Retrieve Token
                    if(com.garrorex.lib.Lib.WarnIfNoConnection()) {
                        new VerifyAccount().execute();
                    }
                } else {
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    LoginDialogFragment dialog = LoginDialogFragment.newInstance(dgTitle, message);
                    dialog.show(manager, message);
                }
            }

            }
        });


        pBar = (ProgressBar) v.findViewById(R.id.progressBar);

        com.garrorex.lib.Lib.ShowKeyboard(v);

        return v;
    }


    /**
     * IsPIF with HasEmail asks for email; IsPIF without an email asks for last name; a null
     * summary or IsPIF false asks for the five digits. The short labels are capitalized for the
     * hint, so "email address" becomes "Email address".
     */
    private void preparePage(){
        if((summary != null) && (summary.IsPIF)) {
            if (summary.HasEmail) {
                neededInfo = "email address";
                userInput.setHint(neededInfo.substring(0, 1).toUpperCase() + neededInfo.substring(1));
                userInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                verificationType = 1;
                userInput.requestFocus();

            } else {
                neededInfo = "last name";
                userInput.setHint(neededInfo.substring(0, 1).toUpperCase() + neededInfo.substring(1));
                userInput.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                verificationType = 2;
                userInput.requestFocus();
            }
        }else{
            // In this case the hint is the whole sentence and the input type is left as the layout
            // sets it.
            neededInfo = "Enter first 5 digits of the account used for your recurring dues" ;
            userInput.setHint(neededInfo);
            verificationType = 3;
            userInput.requestFocus();
        }
    }


    // Call Apis to Verify Account and retrieve a token
    private class VerifyAccount extends AsyncTask<Void, Void, ApiCallResults> {

        @Override
        protected void onPreExecute() {
            isTaskRunning = true;
            pBar.setVisibility(View.VISIBLE);
            enableItems(false);
        }

        @Override
        protected ApiCallResults doInBackground(Void... voids) {

            VerifyAccountData data = new VerifyAccountData();
            data.MemberAccount = ma;
            // IsCreate is true only when the mode equals "create", ignoring case; any other mode
            // is sent as a reset.
            if(mode.equalsIgnoreCase("create")){
                data.IsCreate = true;
            }
            else {
                data.IsCreate = false;
            }
            return lib.VerifyAccount(getActivity(), data);
        }


        @Override
        protected void onPostExecute(ApiCallResults results) {
            try {

                // The default status is kept when the call fails, so msg comes from the server
                // data only on success.
                VerifyAccountStatus status = new VerifyAccountStatus();

                if (results.Success) {
                    status = (VerifyAccountStatus) results.Data;
                    // The token is stored in ma, which then goes to the dialog or to the next
                    // activity.
                    ma.Token = status.Token;
                }
                String msg =   status.Message;

                // The busy state is cleared before choosing the next step, so the input is enabled
                // again behind any dialog.
                if (pBar.isShown()) {
                    isTaskRunning = false;
                    pBar.setVisibility(View.GONE);
                    enableItems(true);
                }

                if (results.Success) {

                    Intent intent;

                    // The branch is chosen on results.Message being non-empty, but the dialog
                    // shows status.Message and gets mode, summary and ma for its Yes/No handling.
                    if (mode.equalsIgnoreCase("create") && results.Message.length() > 0) {
                        FragmentManager manager = getActivity().getSupportFragmentManager();

                        LoginDialogFragment
                                dialog = LoginDialogFragment.newInstance(dialogTitle, msg, "Yes", "No", mode, summary, ma);

                        dialog.show(manager, message.toString());

                    }else if(mode.equalsIgnoreCase("reset") && results.Message.length() > 0){ // reset account
                        FragmentManager manager = getActivity().getSupportFragmentManager();

                        LoginDialogFragment
                                dialog = LoginDialogFragment.newInstance(dialogTitle, msg,"Yes", "No", mode, summary, ma);

                        dialog.show(manager, message.toString());

                    }else {
                        // An empty server message on success skips the dialog and opens the
                        // creation screen directly, passing mode, ma (now holding the token) and
                        // summary.
                        intent = new Intent(getActivity(), LoginAccountCreationActivity.class);

                        intent.putExtra(LoginIdentificationFragment.MODE, mode);
                        //track create account
                        if(mode.equalsIgnoreCase("create")){
                            AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_account), "Create Account","CA_Memberinfo_Next" );
                        }
                        else{
                            AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_account), "Reset Account","RA_MemInfo_Next" );
                        }

                        intent.putExtra(LoginIdentificationFragment.MEMBER_ACCOUNT, ma);
                        intent.putExtra(LoginIdentificationFragment.ACCOUNT_SUMMARY, summary);

                        startActivity(intent);
                    }

                } else {
                    try {
                        FragmentManager manager = getActivity().getSupportFragmentManager();
                        // On failure the server message is both the dialog text and its tag, shown
                        // under the create or reset title.
                        LoginDialogFragment dialog =  LoginDialogFragment.newInstance(dgTitle, results.Message);
                        dialog.show(manager, results.Message);
                    }catch(Exception ex){

                    }
                }
            }catch(Exception ex){
                Log.d("lai",ex.getMessage());
            }

        }
    }

    /**
     * Only the input field is toggled; Next keeps whatever state the text watcher last gave it.
     */
    private void enableItems(boolean isEnable) {
        userInput.setEnabled(isEnable);
    }

}
