/*
 * Runs a one-screen flow that creates or resets a member's login for the customer id passed in the
 * fragment arguments. When the view is built, GetAutoLoginInfo fetches that customer's auto-login
 * record in the background and fills the shared fields (autoLogin, mode, HasLogin, IsPIF, the card
 * digits and email). It then shows either the card-digit check or, for paid-in-full members, the
 * account form directly. The Next button checks the first five digits before revealing the form.
 * The login button validates the entries, builds a MemberAccount, and hands it to
 * EstablishAccount, which creates or resets the account, logs in, caches the profile and stores
 * the user. Errors go through ShowDialog and onward through navigate, while success goes through
 * CreatePinOption; validateEFT and validate both rely on GetAutoLoginInfo having filled autoLogin
 * first.
 */
package com.garrorex.garrorex.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.App;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.AutoLoginInfo;
import com.garrorex.api.CustomerProfile;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.app.AppUtil;
import com.garrorex.app.DigitPin;
import com.garrorex.app.TrackingLib;
import com.garrorex.app.TrackingUploadService;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;
import com.garrorex.lib.Validators;
import com.lib.AnalyticsLib;

public class AutoLoginFragment extends Fragment {
    /**
     * Bundle key shared by newInstance, which writes the customer id, and onCreate, which reads it
     * back.
     */
    private static final String CUSTOMERID = "com.garrorex.garrorex.login.CustomerID";
    private boolean isTaskRunning;

    private ProgressBar pBar;
    private LinearLayout linearlayout_CreateLogin;
    private TextView textView_Last4Digit;
    private TextView textView_LoginHeader;
    private EditText editText_First5Digits;
    private EditText editText_LoginUserName;
    private EditText editText_LoginPassword;
    private EditText editText_LoginPasswordConfirm;
    private Button NextButton;
    private Button LoginButton;

    /**
     * Either "Reset" or "Create", chosen from autoLogin.HasLogin; it picks the API call in
     * EstablishAccount and the button labels and title in ShowDialog.
     */
    private String mode;
    private String title;
    /**
     * Set before ShowDialog so the dialog keeps plain Ok/Cancel buttons for errors instead of the
     * Yes/No pair used in reset mode.
     */
    private boolean HasError;
    private String CustomerID;
    /**
     * Starts as an empty AutoLoginInfo from onCreate and is replaced by whatever the fetch
     * returns, which may be null when the result carries no data.
     */
    private AutoLoginInfo autoLogin;
    private boolean HasLogin;
    /**
     * Holds the server's value after the fetch, then is overwritten with the user's entry in
     * validateEFT.
     */
    private String FirstFiveDigits;
    private String LastFourDigits;
    private boolean IsPIF;
    private String email;
    private Lib lib;
    private Util util;
    private String userName;
    private String password;
    private Validators validate;
    private MemberAccount ma;
    private String passwordConfirm;
    View v;

    /**
     * Use this factory rather than the constructor, because onCreate reads the customer id from
     * the arguments it sets.
     */
    public static AutoLoginFragment newInstance(String customerId) {
        Bundle args = new Bundle();
        args.putString(CUSTOMERID, customerId);
        AutoLoginFragment fragment = new AutoLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomerID = getArguments().getString(CUSTOMERID);
        // Retaining the instance keeps the fetched record, mode and entered state in the fields
        // across configuration changes, instead of rebuilding the fragment.
        setRetainInstance(true);
        lib = new Lib();
        util = new Util();
        HasError = false;
        validate = new Validators();
        // Gives autoLogin a non-null value before the background fetch replaces it.
        autoLogin = new AutoLoginInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.auto_login_fragment, container, false);
        pBar = (ProgressBar) v.findViewById(R.id.progressBar);
        linearlayout_CreateLogin = (LinearLayout) v.findViewById(R.id.linearlayout_CreateLogin);
        textView_Last4Digit = (TextView) v.findViewById(R.id.textView_Last4Digit);
        editText_First5Digits = (EditText) v.findViewById(R.id.editText_First5Digits);
        editText_LoginUserName = (EditText) v.findViewById(R.id.editText_LoginUserName);
        editText_LoginPassword = (EditText) v.findViewById(R.id.editText_LoginPassword);
        editText_LoginPasswordConfirm = (EditText) v.findViewById(R.id.editText_LoginPasswordConfirm);
        textView_LoginHeader = (TextView) v.findViewById(R.id.textView_LoginHeader);

        NextButton = (Button) v.findViewById(R.id.button_LoginNextStep);
        NextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.garrorex.lib.Lib.HideKeyboard(v);
                // Fills the user name with the record's email in lower case before the digit
                // check, so the form later shows it prefilled.
                editText_LoginUserName.setText(email.toLowerCase());
                validateEFT();
            }
        });

        LoginButton = (Button) v.findViewById(R.id.button_LoginCreate);
        LoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.garrorex.lib.Lib.HideKeyboard(v);
                validate();
            }
        });

        // The record is fetched only when the connection check passes; otherwise the layout stays
        // in its initial state.
        if (com.garrorex.lib.Lib.WarnIfNoConnection())
            new GetAutoLoginInfo().execute();

        return v;
    }

    /**
     * Picks button labels and actions from the current state. Reset mode without an error gives
     * Yes/No. An invalid record always gives Ok, plus Cancel only when its brand matches
     * App.BrandId. The invalid-record check runs last so it overrides the earlier choice.
     */
    private void ShowDialog(String dialogMsg)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        String rightBtnStr = "Ok";
        String leftBtnStr  = "Cancel";

        if (HasError || !mode.equalsIgnoreCase("Reset"))
        {
            rightBtnStr = "Ok";
            leftBtnStr  = "Cancel";
        }
        else
        {
            rightBtnStr = "Yes";
            leftBtnStr  = "No";
        }

        if (autoLogin != null && !autoLogin.IsValid)
        {
            rightBtnStr = "Ok";
            if (App.BrandId != autoLogin.CustBrandID) {
                leftBtnStr  = "";
            }
            else
                leftBtnStr = "Cancel";
        }

        dialogBuilder.setPositiveButton(rightBtnStr, new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, final int id)
            {
                dialog.dismiss();

                // Positive action: a null record goes to navigate, and a valid record only
                // dismisses. An invalid record from another brand also goes to navigate. An
                // invalid record from this brand opens LoginIdentificationActivity in Reset mode
                // when a login exists, or in Create mode otherwise, passing the barcode.
                if (autoLogin != null)
                {
                    if (!autoLogin.IsValid)
                    {
                        if (App.BrandId != autoLogin.CustBrandID)
                            navigate();
                        else if (HasLogin)
                        {
                            AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_account), "Login",  "Forgot Password");
                            com.garrorex.lib.Lib.HideKeyboard(v);
                            Intent i = new Intent(getActivity(), LoginIdentificationActivity.class);
                            i.putExtra("com.garrorex.garrorex.login.Mode", "Reset");
                            i.putExtra("com.garrorex.garrorex.login.BARCODE", autoLogin.BarcodeID);
                            startActivity(i);
                        }
                        else
                        {
                            AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_account), "Login",  "Create New");
                            com.garrorex.lib.Lib.HideKeyboard(v);
                            Intent i = new Intent(getActivity(), LoginIdentificationActivity.class);
                            i.putExtra("com.garrorex.garrorex.login.Mode", "Create");
                            i.putExtra("com.garrorex.garrorex.login.BARCODE", autoLogin.BarcodeID);
                            startActivity(i);
                        }
                    }
                }
                else
                    navigate();
            }
        });

        // An empty left label means no negative button, which leaves other-brand errors with a
        // single Ok.
        if (!leftBtnStr.equals(""))
        {
            dialogBuilder.setNegativeButton(leftBtnStr, new DialogInterface.OnClickListener()
            {
                public void onClick(final DialogInterface dialog, final int id)
                {
                    dialog.dismiss();
                    navigate();
                }
            });
        }

        dialogBuilder.setMessage(dialogMsg);
        // The title reads, for example, "Reset Account" or "Create Account", falls back to "Login
        // Error" with no mode, and becomes "Error" for an invalid record.
        if (mode != null && !mode.equals(""))
            dialogBuilder.setTitle(mode + " Account");
        else
            dialogBuilder.setTitle("Login Error");
        if (autoLogin != null && !autoLogin.IsValid)
            dialogBuilder.setTitle("Error");
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Sends a logged-in user to MainActivity. Otherwise it opens the PIN login when a PIN is
     * stored, or the regular login screen when none is.
     */
    private void navigate()
    {
        if(lib.IsUserLoggedIn(getActivity()))
            returnToHome();
        else
        {
            AppUtil appUtil = new AppUtil();
            if(!appUtil.HasPin(getActivity()))
                startActivity(new Intent(getActivity(), LoginActivity.class));
            else
                startActivity(new Intent(getActivity(), DigitPinLoginActivity.class));
        }
    }

    private void returnToHome()
    {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
    }

    /**
     * Compares the trimmed entry with the record's first five digits, ignoring case. A match hides
     * the verification widgets and shows the account form; a mismatch shows an error dialog and
     * leaves the widgets in place.
     */
    private void validateEFT()
    {
        FirstFiveDigits = editText_First5Digits.getText().toString().trim();

        if (FirstFiveDigits.equalsIgnoreCase(autoLogin.FirstFiveDigit))
        {
            textView_Last4Digit.setVisibility(View.GONE);
            editText_First5Digits.setVisibility(View.GONE);
            NextButton.setVisibility(View.GONE);
            linearlayout_CreateLogin.setVisibility(View.VISIBLE);
        }
        else
        {
            HasError = true;
            ShowDialog("Incorrect first five digits.");
        }
    }

    /**
     * Gathers every failed rule into one message, one line each, instead of stopping at the first
     * failure. For example, an empty password with confirm "abc" adds the password-rules line, the
     * confirm-rules line if "abc" fails isPassword, and the must-match line.
     */
    private void validate()
    {
        StringBuilder builder = new StringBuilder();

        userName = editText_LoginUserName.getText().toString().trim();
        password = editText_LoginPassword.getText().toString().trim();
        passwordConfirm = editText_LoginPasswordConfirm.getText().toString().trim();

        if (userName.length() == 0 || !validate.isUserName(userName))
            builder.append(getString(R.string.login_userNameRules) +"\n");
        if (password.length() == 0 || !validate.isPassword(password))
            builder.append(getString(R.string.login_passwordRules) +"\n");
        if (passwordConfirm.length() == 0 || !validate.isPassword(passwordConfirm))
            builder.append(getString(R.string.login_confirmPasswordRules) +"\n");
        // Both values are compared after trimming, so spaces around either one never cause a
        // mismatch.
        if (!password.equals(passwordConfirm))
            builder.append(getString(R.string.login_passwordSame));

        if (builder.length() != 0)
        {
            HasError = true;
            ShowDialog(builder.toString());
        }
        else
        {
            // Only the user name and password come from the form; every other field is copied from
            // the fetched auto-login record.
            ma = new MemberAccount();
                ma.Username = userName;
                ma.Password = password;
                ma.BarcodeID = autoLogin.BarcodeID;
                ma.Email = autoLogin.Email;
                ma.CustomerID = autoLogin.CustomerID;
                ma.FirstName = autoLogin.FirstName;
                ma.LastName = autoLogin.LastName;
                ma.Zipcode = autoLogin.Zipcode;
                ma.FirstFiveDigit = autoLogin.FirstFiveDigit;


            if (com.garrorex.lib.Lib.WarnIfNoConnection())
                new EstablishAccount().execute();
        }
    }

    /**
     * Opens the PIN-creation dialog when no PIN is stored and the reminder flag returns true. In
     * every other case it goes straight to MainActivity.
     */
    private void CreatePinOption()
    {
        Lib lib                      = new Lib();
        DigitPin digitPin            = lib.getDigitalPin();
        SharedPreferences prefs      = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean askedForCreatingPIN = lib.getPINReminder(getActivity());


        if (digitPin.DigitPin.length() == 0 && askedForCreatingPIN)
        {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            DigitPinDialogFragment dialog = DigitPinDialogFragment.newInstance("", "","","","create","");
            dialog.show(fm, "");
        }
        else
            returnToHome();
    }

    /**
     * Chains the steps create-or-reset, login, profile fetch, local caching and saving the user.
     * It returns true only when every step succeeds, and otherwise leaves in msg the text that
     * onPostExecute shows.
     */
    private class EstablishAccount extends AsyncTask<Void, Void, Boolean>
    {
        private String msg;
        private boolean login = false;
        private boolean changed = false;

        @Override
        protected void onPreExecute()
        {
            pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            ApiCallResults results = new ApiCallResults();
            try{

                if (mode.equalsIgnoreCase("create"))
                    results = lib.CreateAccount(getActivity(), ma);
                else
                    results = lib.ResetAccount(getActivity(), ma);

                if(results.Success) {
                    HasError = false;
                    if (mode.equalsIgnoreCase("create"))
                        AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_account), "Create Account", "CA_Login");
                    else
                        AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_account), "Reset Account", "RA_Login");

                    // Computed before Login replaces the session, by comparing against the
                    // previously saved user, so a PIN that belongs to a different user is cleared
                    // once the login succeeds.
                    boolean newUser = !ma.Username.equals(lib.GetUser(getActivity()).Username);
                    results = lib.Login(getActivity(), ma.Username, ma.Password);

                    if(results.Success){
                        if (newUser)
                            lib.clearDigitalPin();
                        results = lib.GetCustomerProfile(getActivity());
                        AppUtil appUtil = new AppUtil();

                        if(results.Success && results.Data != null){
                            CustomerProfile cp = (CustomerProfile) results.Data;
                            if(cp.customerBasic != null)
                                util.SaveObject(App.AppContext(), "CustomerBasic", cp.customerBasic);
                            if(cp.accountProfile != null)
                                util.SaveObject(App.AppContext(), "AccountProfile", cp.accountProfile);
                            if(cp.memberStatus != null){
                                // Expiry is worked out from the server's time and the expiry date
                                // before the status is saved.
                                cp.memberStatus.setExpired(cp.memberStatus.ServerTime, cp.memberStatus.ExpDate);
                                appUtil.SaveMemberStatus(cp.memberStatus);
                            }
                            if(cp.MyZone != null)
                                util.SaveObject(App.AppContext(), "myzone", cp.MyZone);

                            // These flags, including loggedIn, are written only after the profile
                            // has loaded.
                            SharedPreferences pPreferences = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
                            SharedPreferences.Editor ed = pPreferences.edit();
                            ed.putBoolean("clubIsQRAvailableFromLastCheckin", cp.isQRCodeAvailableToMember);
                            ed.putBoolean("IsCustomerDeviceActiveForQRCode",  cp.isCustomerDeviceActiveForQRCode);
                            ed.putBoolean("loggedIn", true);
                            ed.apply();

                            new TrackingLib().UserTrack(App.AppContext(), "LogInSuccessful");
                            Intent intent = new Intent(App.AppContext(), TrackingUploadService.class);
                            App.AppContext().startService(intent);

                            // Only the user name and password are stored for the saved user.
                            MemberAccount account = new MemberAccount();
                            account.Username = userName;
                            account.Password = password;
                            lib.SaveUser(getActivity(), account);
                            AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_login), "Login",  "Login");
                            return true;
                        }
                        else
                        {
                            // The login itself worked here, but a missing profile still counts as
                            // failure and shows a fixed message.
                            HasError = true;
                            results.Success = false;
                            results.Message = "Unable to retrieve membership information. Please try again.";
                            msg = results.Message;
                            return false;
                        }
                    }
                    // Reached when Login fails, so its message is shown.
                    msg = results.Message;
                }
                else
                    msg = results.Message;
            }
            catch(Exception e)
            {
                // Any exception anywhere in the chain ends in this generic message and a false
                // result.
                results.Message = "Unable to login. Please try again.";
                msg = results.Message;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (pBar.isShown())
                    pBar.setVisibility(View.GONE);
                if(result)
                    CreatePinOption();
                else {
                    HasError = true;
                    ShowDialog(msg);
                }
            }
            catch (Exception ex){
            }
        }
    }

    /**
     * Fetches the customer's auto-login record and copies its flags into the fragment's fields;
     * the UI changes happen in onPostExecute on the main thread.
     */
    private class GetAutoLoginInfo extends AsyncTask<Void, Void, ApiCallResults>
    {
        private String message = "";
        @Override
        protected void onPreExecute() {
            isTaskRunning = true;
            pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ApiCallResults doInBackground(Void... params) {

            try
            {
                ApiCallResults results = lib.GetCustomerAutoLoginInfo(getActivity(), CustomerID);

                if(results.Success)
                {
                    autoLogin = (AutoLoginInfo) results.Data;

                    if (autoLogin != null)
                    {
                        HasLogin = autoLogin.HasLogin;
                        IsPIF = autoLogin.IsPIF;
                        FirstFiveDigits = autoLogin.FirstFiveDigit;
                        LastFourDigits = autoLogin.Last4Digit;
                        email = autoLogin.Email;
                        // An existing login means the form resets that account rather than
                        // creating a new one.
                        if (autoLogin.HasLogin)
                            mode = "Reset";
                        else
                            mode = "Create";
                    }
                }
                return results;
            }
            catch(Exception ex)
            {
                // Any exception becomes a failed result with a generic message, which
                // onPostExecute shows.
                return new ApiCallResults(false, "An error has occurred. Please try again.");
            }
        }

        @Override
        protected void onPostExecute(ApiCallResults results) {

            try {
                if (pBar.isShown())
                {
                    isTaskRunning = false;
                    pBar.setVisibility(View.GONE);
                }

                // Three outcomes follow. A failed call shows its message as an error. An invalid
                // record shows the record's own message, and ShowDialog's buttons then route the
                // user. A valid record sets up the form.
                if (!results.Success)
                {
                    HasError = true;
                    ShowDialog(results.Message);
                }
                else if (!autoLogin.IsValid) {
                    message = autoLogin.Message;
                    ShowDialog(message);

                }  else {
                    HasError = false;
                    // When a login already exists, an explanatory dialog appears, but setup still
                    // continues in Reset mode.
                    if (HasLogin) {
                        message = getString(R.string.wrong_modeCreateAutoLogin);
                        ShowDialog(message);
                    }
                    if (mode.equalsIgnoreCase("Create"))
                        textView_LoginHeader.setText("Create Account");
                    else
                        textView_LoginHeader.setText("Reset Account");

                    // Paid-in-full members skip the card/account verification step
                    if (IsPIF)
                        linearlayout_CreateLogin.setVisibility(View.VISIBLE);
                    else {
                        textView_Last4Digit.setVisibility(View.VISIBLE);
                        // The prompt names the last four digits from the record so the user knows
                        // which card or account to use.
                        textView_Last4Digit.setText("For verification, please enter the first five digits of your associated credit/debit card or bank account on file which ends with " + LastFourDigits);
                        editText_First5Digits.setVisibility(View.VISIBLE);
                        NextButton.setVisibility(View.VISIBLE);
                    }

                    // Prefills the user name with the record's email in lower case when the record
                    // has one.
                    if (autoLogin.HasEmail)
                        editText_LoginUserName.setText(autoLogin.Email.toLowerCase());

                }
            }
            catch(Exception e) {

            }
        }
    }
}
