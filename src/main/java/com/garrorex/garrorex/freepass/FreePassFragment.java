/*
 * Runs the free guest pass form: onCreate reads the club from the arguments and starts loading the
 * verbiage in the background, onCreateView builds the form, and Save validates the input before
 * ProcessRequest sends it. A reply with a barcode is saved through AppUtil, and ShowBarcode hands
 * it to FreePassBarcodeActivity and closes this screen; any other reply shows an error dialog. The
 * isTaskRunning and verbiage fields carry request and text state across view recreation, because
 * onCreateView and ShowVerbiage both read them. onResume jumps to the saved barcode when no new
 * pass may be made and no request is running.
 */
package com.garrorex.garrorex.freepass;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.App;
import com.BaseActivity;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.Guest;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.Const;
import com.garrorex.app.GuestPassBarcode;
import com.garrorex.garrorex.guests.GuestsAddFragment;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.lib.AnalyticsLib;

import java.util.Date;

/**
 * Free guest pass form for a non-member. One pass is allowed per 180 days on this device
 * (AppUtil.CanCreateGuestPass); once made, the pass is saved and its barcode is shown.
 */
public class FreePassFragment extends Fragment {

    /**
     * Reset from getActivity() in onCreateView as well, because the retained fragment can outlive
     * the activity it was first attached to.
     */
    BaseActivity base;
    Club club;
    /**
     * False only for a club whose country code is "CAN"; it hides the email field and sends an
     * empty email.
     */
    boolean getEmail;
    /**
     * Set in ProcessRequest.onPreExecute and cleared in onPostExecute; it keeps onResume from
     * leaving the screen and lets a recreated view show the busy state.
     */
    boolean isTaskRunning;
    /**
     * Filled by GetVerbiage; null until that task finishes.
     */
    String verbiage;
    ProgressBar pBar;
    EditText firstNameET, lastNameET, emailET, phoneET;
    CheckBox chkTerms;
    Button btnTerms, btnSave;
    TextView tvVerbiage;

    public static FreePassFragment newInstance(Club club) {
        Bundle args = new Bundle();
        args.putSerializable("selectedClub", club);
        FreePassFragment fragment = new FreePassFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        base = (BaseActivity) getActivity();
        club = (Club) getArguments().getSerializable("selectedClub");
        // Retained so a running request and the loaded verbiage survive rotation.
        setRetainInstance(true);

        // As for VIP guests, no email is captured for a Canadian club.
        getEmail = club == null || !"CAN".equals(club.getCountryCode());

        // The text may arrive before or after the view exists, so both onPostExecute and
        // onCreateView call ShowVerbiage.
        new GetVerbiage().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.freepass_fragment, container, false);
        base = (BaseActivity) getActivity();
        base.getSupportActionBar().setSubtitle(getString(R.string.pageTitle_FreePass));

        TextView tvClub = (TextView) root.findViewById(R.id.tvFreepass_ClubName);
        TextView tvAddress = (TextView) root.findViewById(R.id.tvActivityFreepass_address);
        TextView tvCity = (TextView) root.findViewById(R.id.tvActivityFreepass_city);
        if (club != null) {
            tvClub.setText(club.getDescription());
            tvAddress.setText(club.getAddress());
            tvCity.setText(club.getCityState());
        }

        tvVerbiage = (TextView) root.findViewById(R.id.tvFreepass_Verbiage);
        // Shows the text now if GetVerbiage already finished; otherwise onPostExecute shows it
        // later.
        ShowVerbiage();

        firstNameET = (EditText) root.findViewById(R.id.txtFreepass_FirstName);
        lastNameET = (EditText) root.findViewById(R.id.txtFreepass_LastName);
        emailET = (EditText) root.findViewById(R.id.txtFreepass_Email);
        phoneET = (EditText) root.findViewById(R.id.txtFreepass_Phone);
        phoneET.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        emailET.setVisibility(getEmail ? View.VISIBLE : View.GONE);

        chkTerms = (CheckBox) root.findViewById(R.id.chkFreepass_Terms);
        btnTerms = (Button) root.findViewById(R.id.tvFreepass_terms);
        btnTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty message with type "terms" makes the dialog load the guest pass terms
                // from the club database.
                FreePassDialogFragment.newInstance("", getString(R.string.freePass_TermsAndConditions_caption), "terms", "")
                        .show(getActivity().getSupportFragmentManager(), "terms");
            }
        });

        btnSave = (Button) root.findViewById(R.id.btnFreepass_Process);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnClick_Save();
            }
        });

        pBar = (ProgressBar) root.findViewById(R.id.progressBar);
        // A recreated view during a running request gets the spinner and a disabled Save button
        // back, matching what onPreExecute set on the old view.
        if (isTaskRunning) {
            pBar.setVisibility(View.VISIBLE);
            btnSave.setEnabled(false);
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pass made in the last 180 days is shown instead of the form.
        if (!isTaskRunning && !new AppUtil().CanCreateGuestPass()) {
            ShowBarcode(null);
        }
    }

    private void ShowVerbiage() {
        // Empty or missing verbiage leaves the view in its layout state, so the form shows no text
        // block.
        if (tvVerbiage != null && verbiage != null && verbiage.length() > 0) {
            tvVerbiage.setText(Html.fromHtml(verbiage));
            tvVerbiage.setVisibility(View.VISIBLE);
        }
    }

    private void OnClick_Save() {
        AnalyticsLib.TrackEvent(getString(R.string.event_cat_guests), "FreePass", "Submit");
        String firstName = firstNameET.getText().toString().trim();
        String lastName = lastNameET.getText().toString().trim();
        String phone = phoneET.getText().toString().trim();
        String email = emailET.getText().toString().trim();

        // Field errors come first, one message per line, and the terms reminder is appended after
        // them, so a single dialog lists every problem.
        StringBuilder msg = GuestsAddFragment.GuestErrors(getActivity(), club, firstName, lastName, phone, email, getEmail);

        if (!chkTerms.isChecked())
            msg.append(getString(R.string.freePass_acceptTerms) + "\n");

        FragmentManager fm = getActivity().getSupportFragmentManager();
        // Any message stops the save; for example, an unchecked terms box alone still blocks the
        // request.
        if (msg.length() != 0) {
            FreePassDialogFragment.newInstance(msg.toString(), getString(R.string.freePass_inputError), "error", "").show(fm, "error");
            return;
        }

        // Checked again at submit so a pass made since onResume sends the user to the barcode
        // instead of a second request.
        if (!new AppUtil().CanCreateGuestPass()) {
            ShowBarcode(null);
            return;
        }

        // Stops here when there is no connection; WarnIfNoConnection is expected to tell the user.
        if (!Lib.WarnIfNoConnection())
            return;

        // The fifth parameter is the club id string that doInBackground parses to an int; email is
        // blanked when it is not collected.
        new ProcessRequest().execute(firstName, lastName, phone, getEmail ? email : "", club.getClubId());
    }

    /**
     * Opens the barcode screen for the pass (the saved one when pass is null) and closes the form.
     */
    private void ShowBarcode(GuestPassBarcode pass) {
        Intent intent = new Intent(getActivity(), FreePassBarcodeActivity.class);
        // With null, no extras are set and the barcode screen is left to show the saved pass.
        if (pass != null) {
            intent.putExtra(Const.EXTRA_BARCODE, pass.Barcode);
            intent.putExtra(Const.FREEPASS_FIRSTNAME, pass.FirstName);
            intent.putExtra(Const.FREEPASS_LASTNAME, pass.LastName);
            intent.putExtra(Const.FREEPASS_CREATEDATE, pass.CreatedDate.getTime());
        }
        startActivity(intent);
        // Closing the form means Back from the barcode does not return to it.
        getActivity().finish();
    }

    /**
     * Text shown above the form: the server's guest pass verbiage, else the rules in the club
     * database.
     */
    private class GetVerbiage extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String text = "";
            try {
                // Any failure of the server call falls through to the local rules below.
                text = new com.garrorex.api.Lib().GetGuestPassVerbiage(App.AppContext());
            } catch (Exception ex) {
            }
            // An empty reply, or the literal text "null", counts as no verbiage; for example, a
            // server reply of "null" shows the database rules instead.
            if (text == null || text.equals("") || text.equals("null")) {
                try {
                    ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
                    db.open();
                    text = db.GetGuestPassRules();
                } catch (Exception ex) {
                    // If the database also fails, the result is empty and ShowVerbiage shows
                    // nothing.
                    text = "";
                }
            }
            return text;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so the field and view are set without a race with
            // onCreateView.
            verbiage = result;
            ShowVerbiage();
        }
    }

    /**
     * Sends the pass request; params are first name, last name, phone, email, club ID.
     */
    private class ProcessRequest extends AsyncTask<String, Void, ApiCallResults> {
        /**
         * Kept as a field so onPostExecute can copy the names into the saved pass.
         */
        Guest guest = new Guest();

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request, so Save is disabled before a second tap
            // can start another task.
            isTaskRunning = true;
            pBar.setVisibility(View.VISIBLE);
            btnSave.setEnabled(false);
        }

        @Override
        protected ApiCallResults doInBackground(String... params) {
            try {
                guest.FirstName = params[0];
                guest.LastName = params[1];
                guest.PhoneNumber = params[2];
                guest.Email = params[3];
                // A non-numeric club id throws here and is caught below, giving a failed result
                // like any other error.
                guest.ClubID = Integer.parseInt(params[4]);
                return new com.garrorex.api.Lib().CreateGuestPass(App.AppContext(), guest);
            } catch (Exception e) {
                // A generic failed result, so onPostExecute always receives a result to show.
                return new ApiCallResults(false, "Error");
            }
        }

        @Override
        protected void onPostExecute(ApiCallResults result) {
            // Cleared first so onResume works again even if the fragment has no activity.
            isTaskRunning = false;
            // With no activity attached, neither the form nor a dialog is updated.
            if (getActivity() == null)
                return;
            pBar.setVisibility(View.GONE);
            btnSave.setEnabled(true);

            // The reply's Value is the pass barcode.
            String barcode = result.Data == null ? "" : result.Data.toString();
            // All three checks are needed: success, a non-empty barcode and not the literal
            // "null"; a successful reply without a barcode shows the error dialog.
            if (result.Success && barcode.length() > 0 && !barcode.equals("null")) {
                GuestPassBarcode pass = new GuestPassBarcode();
                pass.Barcode = barcode;
                pass.CreatedDate = new Date();
                pass.FirstName = guest.FirstName;
                pass.LastName = guest.LastName;
                // Saving the pass with today's date is what makes CanCreateGuestPass refuse a new
                // one later and lets ShowBarcode(null) find it.
                new AppUtil().SaveGuestPassBarcode(pass);
                ShowBarcode(pass);
            } else {
                String message = result.Message;
                // Falls back to CallMessage when the reply has no message of its own.
                if (message == null || message.equals(""))
                    message = result.CallMessage;
                FreePassDialogFragment.newInstance(message, getString(R.string.freePass_errorAdding), "error", "")
                        .show(getActivity().getSupportFragmentManager(), "error");
            }
        }
    }
}
