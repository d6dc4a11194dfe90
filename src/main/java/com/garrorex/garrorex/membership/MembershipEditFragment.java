/*
 * Shows the member's contact details and address for editing and saves them through the API.
 * onCreate starts RetrieveCustomerInfo, and the view shows a spinner with the fields disabled
 * until onTaskFinished fills them from customerBasic. The first edit reveals the save menu item.
 * It runs validate, which either shows a dialog listing the bad fields or copies the input into
 * customerBasic and starts SaveCustomerInfo. Because the instance is retained, customerBasic,
 * isTaskRunning and the background tasks outlive view recreation, and each new view reads
 * isTaskRunning to restore the busy state.
 */
package com.garrorex.garrorex.membership;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.App;
import com.garrorex.api.AccountProfile;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;
import com.garrorex.lib.Validators;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

/**
 * Registers itself as the TextWatcher of every editable field, but only after they have been
 * filled with loaded data.
 */
public class MembershipEditFragment extends Fragment implements TextWatcher {

    private EditText emailEditText;
    private EditText homeEditText;
    private EditText cellEditText;
    private EditText workEditText;
    private EditText addresssEditText;
    private EditText address2EditText;
    private EditText cityEditText;
    private EditText stateEditText;
    private EditText zipEditText;
    private TextView barcodeTextView;

    /**
     * Record fetched in the background and later overwritten with the validated input, so any
     * field this form does not show (such as BarcodeID) is sent back unchanged.
     */
    private CustomerBasic customerBasic;
    private ProgressBar pBar;

    private Lib lib;
    private Util util;

    /**
     * True while a fetch or save is in flight; onCreateView uses it so a view rebuilt mid-task
     * comes back with the spinner shown and the fields locked.
     */
    private boolean isTaskRunning;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        lib = new Lib();
        util = new Util();

        // The fetch starts before any view exists; its result handler needs pBar, which is only
        // assigned in onCreateView.
        new RetrieveCustomerInfo().execute();

        isTaskRunning = true;

        // With the instance retained, onCreate and the fetch run once per fragment, while
        // onCreateView runs again on each configuration change.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myInflatedView = inflater.inflate(R.layout.membership_fragment_edit, container, false);

        pBar = (ProgressBar) myInflatedView.findViewById(R.id.progressBar);

        emailEditText = (EditText) myInflatedView.findViewById(R.id.editText_MembershipEmail);
        homeEditText = (EditText) myInflatedView.findViewById(R.id.editText_MembershipHome);
        cellEditText = (EditText) myInflatedView.findViewById(R.id.editText_MembershipCell);
        workEditText = (EditText) myInflatedView.findViewById(R.id.editText_MembershipWork);
        addresssEditText = (EditText) myInflatedView.findViewById(R.id.editText_MembershipAddress);
        address2EditText = (EditText) myInflatedView.findViewById(R.id.editText_MembershipAddress2);
        cityEditText = (EditText) myInflatedView.findViewById(R.id.editText_MembershipCity);
        stateEditText = (EditText) myInflatedView.findViewById(R.id.editText_MembershipState);
        zipEditText = (EditText) myInflatedView.findViewById(R.id.editText_MembershipZip);
        barcodeTextView = (TextView) myInflatedView.findViewById(R.id.textView_barcodeID);

        if(isTaskRunning) {
            pBar.setVisibility(View.VISIBLE);
            enableItems(false);
        }

        return myInflatedView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.membership_menu_edit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_MembershipSave) {
            validate();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Collects one message line per failing field in buf, so several errors are reported together
     * in one dialog. Email and the three phones are optional and checked only when non-empty,
     * address and city are required, and address2 is never checked. For example, a blank city and
     * the state "X" add the city and state labels and nothing is saved.
     */
    private void validate() {
        Validators validate = new Validators();
        StringBuilder buf = new StringBuilder();

        String email = emailEditText.getText().toString().trim();
        if (email.length() > 0 &&  !validate.isEMailAddress(email))
            buf.append(getString(R.string.membership_email)+"\n");


        String home = homeEditText.getText().toString().trim();
        if (home.length() > 0 && !validate.isPhoneNumber(home))
            buf.append(getString(R.string.membership_home)+"\n");

        String cell = cellEditText.getText().toString().trim();
        if (cell.length() > 0 && !validate.isPhoneNumber(cell))
            buf.append(getString(R.string.membership_cell)+"\n");

        String work = workEditText.getText().toString().trim();
        if (work.length() > 0 && !validate.isPhoneNumber(work))
            buf.append(getString(R.string.membership_work)+"\n");

        String address = addresssEditText.getText().toString().trim();
        if (address.length() == 0)
            buf.append(getString(R.string.membership_address)+"\n");

        String address2 = address2EditText.getText().toString().trim();

        String city = cityEditText.getText().toString().trim();
        if (city.length() == 0)
            buf.append(getString(R.string.membership_city)+"\n");

        String state = stateEditText.getText().toString().trim();
        // Fails when the trimmed state is not exactly two characters, or when isState rejects it.
        if (!(state.length() == 2 && validate.isState(state)))
            buf.append(getString(R.string.membership_state)+"\n");

        String zip = zipEditText.getText().toString().trim();
        // The zip rule is chosen by the state: US states need a zip that passes isZipCode,
        // Canadian ones a postal code that passes isCanadianPostalCode, and any other state skips
        // the zip check and saves the text as typed.
        if (validate.isStateUS(state)) {
            if (!(zip.length() != 0 &&  validate.isZipCode(zip)))
                buf.append(getString(R.string.membership_zip_us)+"\n");
        } else if (validate.isStateCanada(state)) {
            if (!(zip.length() != 0 &&  validate.isCanadianPostalCode(zip)))
                buf.append(getString(R.string.membership_zip_ca)+"\n");
        }

        if (buf.length() != 0) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            MembershipDialogFragment dialog = MembershipDialogFragment.newInstance(buf.toString());
            // The full error text also serves as the dialog's fragment tag.
            dialog.show(fragmentManager, buf.toString());

        } else {
            // customerBasic is non-null here, because the save item only appears after
            // onTextChanged, and the listeners that call it are attached only once customerBasic
            // has loaded.
            customerBasic.Email = email;
            customerBasic.HomePhone = home;
            customerBasic.MobilePhone = cell;
            customerBasic.WorkPhone = work;
            customerBasic.Address = address;
            customerBasic.Address2 = address2;
            customerBasic.City = city;
            customerBasic.State = state;
            customerBasic.Zipcode = zip;

            new SaveCustomerInfo().execute();

            // The event is logged when the save starts, whatever its outcome.
            AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_membership),"M_Profile_Edit","Profile_Edit_Save");
        }
    }

    /**
     * Runs the initial fetch of the customer record, then fills the form on the main thread or
     * reports that the network is unavailable.
     */
    private class RetrieveCustomerInfo extends AsyncTask<Void, Void, Void> {


        /**
         * Any failure leaves customerBasic null; onPostExecute then hides the spinner and says so,
         * and the fields stay disabled.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                customerBasic = lib.GetCustomerInfo(getActivity());
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Population goes through onTaskFinished, which also attaches the text listeners
                // and unlocks the fields.
                if (customerBasic != null)
                    onTaskFinished();
                else {
                    isTaskRunning = false;
                    pBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), R.string.nonetwork, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Sends the edited record, refreshes the cached account profiles and, on success, closes the
     * host activity.
     */
    private class SaveCustomerInfo extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute()
        {
            // Runs on the main thread before doInBackground, so the spinner shows and the fields
            // lock before the network call begins.
            onTaskStarted();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean updated = false;
            try {
                // Uses the application context rather than getActivity(), so the background work
                // does not depend on the fragment still being attached.
                updated = lib.UpdatedMemberInfo(App.AppContext(), customerBasic);
                if (updated) {
                    // After a successful update, the profile list is fetched again and stored
                    // under "AccountProfile", and MembershipProfileFragment.updateContent is set.
                    // If either step throws, updated is already true, so the save is still
                    // reported as done.
                    ArrayList<AccountProfile> profiles = lib.GetAccountProfile(App.AppContext());
                    util.SaveObject(App.AppContext(),"AccountProfile",profiles);
                    MembershipProfileFragment.updateContent = true;
                }

            } catch (Exception e) {
            }
            return updated;
        }

        @Override
        protected void onPostExecute(Boolean updated) {
            try {
                if (updated == true)
                {
                    // Rewrites the fields from customerBasic, which now holds the submitted
                    // values, before returning result code 0 with an "updated" extra of true and
                    // closing the activity.
                    onTaskFinished();
                    Intent data = new Intent();
                    data.putExtra("updated", updated);
                    getActivity().setResult(0,data);
                    getActivity().finish();
                } else {
                    // On failure the spinner is hidden and the fields are enabled again.
                    isTaskRunning = false;
                    // The fields are unlocked only when the spinner is still on screen.
                    if (pBar.isShown()) {
                        pBar.setVisibility(View.GONE);
                        enableItems(true);
                    }
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Marks a task as running and locks the form; SaveCustomerInfo calls it before each save.
     */
    public void onTaskStarted() {

        isTaskRunning = true;
        pBar.setVisibility(View.VISIBLE);
        enableItems(false);

    }

    /**
     * Does nothing unless the spinner is actually displayed, so if the view is not on screen the
     * fields stay empty and isTaskRunning stays true. Text is set before the listeners are added,
     * so filling the form neither reveals the save item nor runs the zip logic.
     */
    public void onTaskFinished() {

        if (pBar.isShown()) {
            isTaskRunning = false;
            emailEditText.setText(customerBasic.Email);
            homeEditText.setText(customerBasic.HomePhone);
            cellEditText.setText(customerBasic.MobilePhone);
            workEditText.setText(customerBasic.WorkPhone);
            addresssEditText.setText(customerBasic.Address);
            address2EditText.setText(customerBasic.Address2);
            cityEditText.setText(customerBasic.City);
            stateEditText.setText(customerBasic.State);
            zipEditText.setText(customerBasic.Zipcode);
            barcodeTextView.setText(customerBasic.BarcodeID);

            emailEditText.addTextChangedListener(this);
            homeEditText.addTextChangedListener(this);
            cellEditText.addTextChangedListener(this);
            workEditText.addTextChangedListener(this);
            addresssEditText.addTextChangedListener(this);
            address2EditText.addTextChangedListener(this);
            cityEditText.addTextChangedListener(this);
            stateEditText.addTextChangedListener(this);
            zipEditText.addTextChangedListener(this);

            if (customerBasic.State.trim().length() == 0)
                zipEditText.setEnabled(false);

            enableItems(true);
            pBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Any edit to any field makes the fragment contribute its options menu, which reveals the save
     * item. The zip field is then re-evaluated from the state: blank or unrecognised disables it,
     * a US state enables numeric input, and a Canadian province enables text input for
     * letter-and-digit postal codes.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        setHasOptionsMenu(true);

        String state = stateEditText.getText().toString().trim();

        if (state.length() == 0) {
            zipEditText.setEnabled(false);

        } else {
            Validators validate = new Validators();
            if (validate.isStateUS(state)) {
                zipEditText.setEnabled(true);
                zipEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (validate.isStateCanada(state)) {
                zipEditText.setEnabled(true);
                zipEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            } else
                zipEditText.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Locks or unlocks every editable field together, but the zip field stays disabled whenever
     * the state is blank, even when enable is true. Unlike onTextChanged, it does not check
     * whether the state is a US or Canadian one.
     */
    private void enableItems(boolean enable) {

        emailEditText.setEnabled(enable);
        homeEditText.setEnabled(enable);
        cellEditText.setEnabled(enable);
        workEditText.setEnabled(enable);
        addresssEditText.setEnabled(enable);
        address2EditText.setEnabled(enable);
        cityEditText.setEnabled(enable);
        stateEditText.setEnabled(enable);

        String state = stateEditText.getText().toString().trim();

        if (state.length() == 0)
            zipEditText.setEnabled(false);
        else
            zipEditText.setEnabled(enable);
    }
}
