/*
 * Collects a new VIP guest's name, phone, optional email and club, and submits it to the server as
 * a guest pass. onCreate picks the club (from arguments, or the customer's saved home club) and
 * decides whether email is collected; onCreateView and onResume build and fill the form. Choosing
 * a club or a contact starts another activity whose result arrives in onActivityResult, keyed by
 * request codes 0 and 1. Saving checks the fields with GuestErrors, then runs ProcessRequest off
 * the UI thread. The shared isTaskRunning flag and the retained instance keep the form disabled
 * while a request is running.
 */
package com.garrorex.garrorex.guests;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.App;
import com.BaseActivity;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Guest;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.freepass.FreePassDialogFragment;
import com.garrorex.garrorex.search.findclub.FindClubActivity;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.lib.Validators;
import com.lib.AnalyticsLib;

public class GuestsAddFragment extends Fragment implements PermissionsPromptInterface {

    public static final String SOURCE = "com.garrorex.garrorex.freepass.vip";
    BaseActivity base;
    private ProgressBar pBar;
    /**
     * True from onPreExecute until onPostExecute; onCreateView reads it to redraw a running
     * request's progress bar and disabled fields on a new view.
     */
    private boolean isTaskRunning;
    Button btnSave, btnGetFromContacts;
    private EditText firstNameET, lastNameET, phoneET, emailET;
    Spinner spinnerPhonetypes;
    /**
     * True only when the home club, home address and target club are all non-Canadian; it controls
     * the email field's visibility, its validation and the success message.
     */
    boolean getEmail = false;
    /**
     * Static, so one selected club is shared by every instance of this fragment and outlives any
     * single one; onCreate, geHomeClub and onActivityResult all overwrite it.
     */
    static Club club;
    TextView tvClub;
    boolean homeclubIsCanadian = false;
    boolean homeAddressIsCanadian = false;
    boolean targetClubIsCanadian = false;
    TextView tvActivityFreepass_address;
    TextView tvActivityFreepass_city;
    LinearLayout linearlayout_club;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        base = (BaseActivity) getActivity();

        if (getArguments() != null) {
            // newInstance always sets this bundle, so a null club stored there also resets the
            // shared static club to null.
            club = (Club) getArguments().getSerializable("selectedClub");
        }
        // Keeps the fields, including isTaskRunning and getEmail, when the activity is recreated,
        // so a running ProcessRequest still updates this fragment.
        setRetainInstance(true);

        if (club == null) //find users home club
            geHomeClub();
        else if (club.getCountryCode().equals("CAN"))
            targetClubIsCanadian = true;
        else
            targetClubIsCanadian = false;

        CustomerBasic customerBasic = (CustomerBasic) new Util().LoadObject(getActivity(), "CustomerBasic");
        if (customerBasic != null) {
            // US zip codes start with a digit and Canadian postal codes with a letter: "90210"
            // finds '9' and gives false, while "M5V 2T6" does not find 'M' and gives true.
            if ("0123456789".indexOf(customerBasic.Zipcode.substring(0, 1)) >= 0)
                homeAddressIsCanadian = false;
            else
                homeAddressIsCanadian = true;

            ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
            clubDBOpenHelper.open();
            // This local club shadows the static field, so looking up the home club here never
            // changes the club the guest is added to.
            Club club = clubDBOpenHelper.getClubByClubID(String.valueOf(customerBasic.ClubID));

            // If the home club is not in the local database, the address country stands in for the
            // club's country.
            if (club == null)
                homeclubIsCanadian = homeAddressIsCanadian;
            else {
                // Only "USA" counts as non-Canadian here, while the target club test checks for
                // "CAN", so any other country code marks the home club as Canadian.
                if (club.getCountryCode().equals("USA"))
                    homeclubIsCanadian = false;
                else
                    homeclubIsCanadian = true;
            }
        }

        if (homeclubIsCanadian || homeAddressIsCanadian || targetClubIsCanadian)  //no email capture if anything is Canadian
            getEmail = false;
        else
            getEmail = true;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.guests_fragment_add, container, false);
        base.getSupportActionBar().setSubtitle(this.getResources().getString(R.string.pageTitle_GuestsAdd));

        btnSave = (Button) root.findViewById(R.id.btnActivityGuests_Process);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnClick_Save(view);
            }
        });

        btnGetFromContacts = (Button) root.findViewById(R.id.btnActivityGuests_GetFromContacts);
        btnGetFromContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetFromContacts_Click(view);
            }
        });

        tvClub = (TextView) root.findViewById(R.id.tvActivityGuests_ClubName);
        tvClub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnClick_Club(view);
            }
        });

        firstNameET = (EditText) root.findViewById(R.id.txtActivityGuests_FirstName);
        lastNameET = (EditText) root.findViewById(R.id.txtActivityGuests_LastName);
        phoneET = (EditText) root.findViewById(R.id.txtActivityGuests_Phone);
        emailET = (EditText) root.findViewById(R.id.txtActivityGuests_Email);

        // Setting visibility and enabled state together keeps a hidden email field from being
        // edited or turned back on by enableItems.
        if (getEmail) {
            emailET.setVisibility(View.VISIBLE);
            emailET.setEnabled(true);
        } else {
            emailET.setVisibility(View.GONE);
            emailET.setEnabled(false);
        }

        pBar = (ProgressBar) root.findViewById(R.id.progressBar);
        // When the view is rebuilt during a running request, this restores the busy state, because
        // onPreExecute already ran against the old view.
        if (isTaskRunning) {
            pBar.setVisibility(View.VISIBLE);
            disableItems();
        }


        tvActivityFreepass_address = (TextView)root.findViewById(R.id.tvActivityFreepass_address);
        tvActivityFreepass_city = (TextView)root.findViewById(R.id.tvActivityFreepass_city);

        linearlayout_club = (LinearLayout)root.findViewById(R.id.linearlayout_club);
        linearlayout_club.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnClick_Club(view);
            }
        });

        //If the user types the phone number without dashes this will add them:
        phoneET.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        return root;
    }

    @Override
    public void onResume(){
        super.onResume();
        // The club can change while another activity is in front (club search), so its details are
        // redrawn on every resume rather than only at creation.
        if (club != null) {
            tvClub.setText(club.getDescription());
            tvActivityFreepass_address.setText(club.getAddress());
            tvActivityFreepass_city.setText(club.getCityState());
        }

        //Hide the keyboard after a short delay:
        Handler h = new Handler(Looper.getMainLooper());
        // The 50 ms delay lets the view finish attaching before the keyboard is hidden; getView()
        // is read when the runnable runs, not when it is posted.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                Lib.HideKeyboard(getView());
            }
        }, 50);
    }

    /**
     * Handle the results of the club search
     * and the contacts picker
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent detailsIntent) {
        super.onActivityResult(reqCode, resultCode, detailsIntent);

        // Request code 0 is the club search started by OnClick_Club; a cancelled search returns no
        // intent and leaves the current club unchanged.
        if (reqCode == 0 && detailsIntent != null) { //Club selected

            club = (Club) detailsIntent.getSerializableExtra("club");
            tvClub.setText(club.getDescription());
            tvClub.setTextColor(Color.BLACK);

            if (club.getCountryCode().equals("CAN"))
                targetClubIsCanadian = true;
            else
                targetClubIsCanadian = false;

            // The same rule as in onCreate is applied again, because the new target club can
            // switch email capture on or off.
            if (homeclubIsCanadian || homeAddressIsCanadian || targetClubIsCanadian)  //no email capture if anything is Canadian
                getEmail = false;
            else
                getEmail = true;

            if (getEmail) {
                emailET.setVisibility(View.VISIBLE);
                emailET.setEnabled(true);
            } else {
                emailET.setVisibility(View.GONE);
                emailET.setEnabled(false);
            }
        }
        //Contact picked: store the contact data in the fields
        if (reqCode == 1 && detailsIntent != null){
            Uri uri = detailsIntent.getData();
            if (uri != null) {
                Cursor c = null;
                ContentResolver cr = App.AppContext().getContentResolver();
                try {
                    String[] projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER};
                    c = App.AppContext().getContentResolver().query(uri, projection, null, null, null);

                    if (c != null && c.moveToFirst()) {
                        // Columns are read by position, matching the projection order: 0 is _ID, 1
                        // is DISPLAY_NAME, 2 is HAS_PHONE_NUMBER.
                        String id = c.getString(0);
                        int hasPhone = c.getInt(2);
                        String nameWhole = c.getString(1);
                        String firstName;
                        String lastName;

                        // A comma takes precedence over a space: "Smith, John" gives last "Smith",
                        // first "John"; "John Smith Jr" gives first "John", last "Smith Jr";
                        // "Cher" gives first "Cher" and an empty last name.
                        int commaPos = nameWhole.indexOf(",");
                        if (commaPos > -1) { //format is [lastName, firstname]
                            lastName = nameWhole.substring(0, commaPos).trim();
                            firstName = nameWhole.substring(commaPos + 1).trim();
                        } else {
                            int spacePos = nameWhole.indexOf(" ");
                            if (spacePos > -1) { //format is [firstName lastname]
                                firstName = nameWhole.substring(0, spacePos).trim();
                                lastName = nameWhole.substring(spacePos).trim();
                            } else { //nothing to trim
                                firstName = nameWhole;
                                lastName = "";
                            }
                        }

                        String number = "";
                        int phoneType = 0;
                        if (hasPhone > 0) {
                            // Get all phone numbers, the last one is kept
                            Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);

                            while (phones.moveToNext()) {
                                number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                int type = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                                // The type is mapped to a spinner position: 0 home, 1 mobile, 2
                                // any other; after the loop the values come from the last row
                                // returned.
                                if (type == ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                                    phoneType = 0;
                                else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                                    phoneType = 1;
                                else
                                    phoneType = 2;
                            }
                            phones.close();
                        }

                        String emailAddress = "";
                        // Email rows are only queried when email is being collected, so a hidden
                        // field is filled with an empty string.
                        if (getEmail) {
                            try {
                                // Get all email addresses
                                Cursor emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
                                while (emails.moveToNext()) {
                                    emailAddress = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                    String emailType = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                                    // TYPE is read as text and "1" is ContactsContract's home
                                    // email type, so the loop stops at the first home address;
                                    // with none, the last address is kept.
                                    if (emailType.equals("1"))
                                        break;
                                }
                                emails.close();
                            } catch (Exception ignore) {}
                        }

                        firstNameET.setText(firstName);
                        lastNameET.setText(lastName);
                        emailET.setText(emailAddress);
                        phoneET.setText(number);
                        spinnerPhonetypes.setSelection(phoneType);
                    }
                } catch (Exception ignored) {
                } finally {
                    // The contact cursor is closed here whether or not the query or the parsing
                    // threw.
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
    }

    /**
     * Respond to a click on the Select Club button
     *
     * @param view The view that was pushed
     */
    private void OnClick_Club(View view) {
        AnalyticsLib.TrackEvent(this.getResources().getString(R.string.event_cat_guests), "G_Add My VIP Guests", "G_SelectClub");
        Intent i = new Intent(getActivity(), FindClubActivity.class);
        i.putExtra("startforresult", "x"); //Set startforresult flag so that findClub return a "Club" to the calling screen
        i.putExtra("ClubSearchType", "guestpass"); //Set the club type to find only club that match these types
        startActivityForResult(i, 0);
    }

    private void GetFromContacts_Click(View view) {
        AnalyticsLib.TrackEvent(this.getResources().getString(R.string.event_cat_guests), "G_Add My VIP Guests", "G_SelectfromContacts");
        // With the permission already granted the picker opens directly; otherwise BaseActivity
        // asks for it, and the answer comes back through OnPermessionPromptResult.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED){
            OpenContactsList();
        }else{
            ((BaseActivity)getActivity()).PromptForPermission(this, Manifest.permission.READ_CONTACTS, false, 0);
        }
    }

    @Override
    public void OnPermessionPromptResult(boolean authorized, int permissionId) {
        if (authorized) {
            OpenContactsList();
        }
    }

    private void OpenContactsList() {
        // Request code 1 routes the picked contact to the contact branch of onActivityResult.
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1);
    }

    /**
     * The problems with a guest's club and fields, one per line; empty when there are none. The free
     * pass form checks its fields the same way.
     */
    public static StringBuilder GuestErrors(Context context, Club club, String firstName, String lastName, String phone, String email, boolean getEmail) {
        StringBuilder msg = new StringBuilder();
        Validators validators = new Validators();

        if (club == null)
            msg.append(context.getString(R.string.freePass_club) + "\n");

        if (firstName.equals(""))
            msg.append(context.getString(R.string.freePass_firstName) + "\n");
        else if (!validators.isPersonName(firstName))
            msg.append(context.getString(R.string.freePass_iFirstName) + "\n");

        if (lastName.equals(""))
            msg.append(context.getString(R.string.freePass_lastName) + "\n");
        else if (!validators.isPersonName(lastName))
            msg.append(context.getString(R.string.freePass_iLastName) + "\n");


        if (getEmail) {
            if (email.equals(""))
                msg.append(context.getString(R.string.freePass_email) + "\n");
            else if (!validators.isEMailAddress(email))
                msg.append(context.getString(R.string.freePass_iEmail) + "\n");
        }

        if (phone.equals(""))
            msg.append(context.getString(R.string.freePass_phone) + "\n");
        else if (!validators.isPhoneNumber(phone))
            msg.append(context.getString(R.string.freePass_iPhone) + "\n");

        return msg;
    }

    private void OnClick_Save(View view) {
        AnalyticsLib.TrackEvent(this.getResources().getString(R.string.event_cat_guests), "G_Add My VIP Guests", "G_Submit");
        String firstName = firstNameET.getText().toString().trim();
        String lastName = lastNameET.getText().toString().trim();
        String phone = phoneET.getText().toString().trim();
        // The email is read even when the field is hidden, but GuestErrors ignores it unless
        // getEmail is set.
        String email = emailET.getText().toString().trim();

        StringBuilder msg = GuestErrors(getActivity(), club, firstName, lastName, phone, email, getEmail);

        if (msg.length() != 0) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FreePassDialogFragment editNameDialog = FreePassDialogFragment.newInstance(msg.toString(), getString(R.string.freePass_inputError), "error", "");
            // The error text doubles as the dialog's fragment tag.
            editNameDialog.show(fm, msg.toString());
            return;
        }

        //Check for internet connection First:
        if (!Lib.WarnIfNoConnection())
            return;

        ProcessRequest processRequest = new ProcessRequest();
        // The argument order must match the indices read in doInBackground; validation above
        // ensures club is non-null here.
        processRequest.execute(firstName, lastName, phone, email, club.getClubId());
    }

    private class ProcessRequest extends AsyncTask<String, Void, ApiCallResults> {
        //AsyncTask <Type1, Type2, Type3>
        //Type1 = variable type of data being sent to doInBackgound. ie. doInBackground(type1... name)
        //Type2 = variable type used for progress indications. onProgressUpdate(type2... name)
        //Type3 = variable type that the doInBackground returns and onPostExecute receives. ie. doInBackground return type3, onPostExecute(Type3)
        @Override
        protected ApiCallResults doInBackground(String... params) {
            try {
                Guest guest = new Guest();
                guest.FirstName = params[0];
                guest.LastName = params[1];
                guest.PhoneNumber = params[2];
                guest.Email = params[3];
                // The phone type is always sent empty; the type chosen from a contact only sets
                // the spinner.
                guest.PhoneType = "";
                guest.ClubID = Integer.parseInt(params[4]);

                com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
                return lib.CreateVIPGuest(getActivity().getApplicationContext(), guest);
            } catch (Exception e) {
                return new ApiCallResults(false, "Error");
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the form is locked before the
            // request starts.
            pBar.setVisibility(View.VISIBLE);
            isTaskRunning = true;
            disableItems();
        }

        /**
         * Hide the progress bar and
         * show the outcome of the request
         *
         * @param result result passed from web service
         */
        @Override
        protected void onPostExecute(ApiCallResults result) {
            try {
                isTaskRunning = false;
                // isShown is true only if the bar and all its parents are visible and attached, so
                // the fields are re-enabled only when the view showing this bar is on screen.
                if(pBar.isShown()) {
                    pBar.setVisibility(View.GONE);
                    enableItems();
                }

                if (result.Success) {


                    String vipGuestMessage = "Your VIP Guest, " + firstNameET.getText() + " " + lastNameET.getText() + ", will receive an email with their pass.";
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    String message = "";
                    // The email promise is only shown when an email was collected; otherwise the
                    // dialog has only its title.
                    if (getEmail)
                        message = vipGuestMessage;

                    FreePassDialogFragment editNameDialog = FreePassDialogFragment.newInstance(message, "14 Day VIP Guest Pass Created", "vip", "");
                    // Unlike the error dialogs, this one is tagged with a fixed string resource
                    // instead of its message.
                    editNameDialog.show(fm, getString(R.string.guessPass_guestPassCreatedMessage));
                }else{
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FreePassDialogFragment editNameDialog = FreePassDialogFragment.newInstance(result.Message, getString(R.string.freePass_errorAdding), "error","");
                    editNameDialog.show(fm, result.Message);
                }
            }catch (Exception ex){

            }
        }
    }

    /**
     * Undoes disableItems; the email field is only touched when email is collected, so a hidden
     * field stays disabled.
     */
    private void enableItems(){
        tvClub.setEnabled(true);
        btnGetFromContacts.setEnabled(true);
        btnSave.setEnabled(true);
        firstNameET.setEnabled(true);
        lastNameET.setEnabled(true);
        if (getEmail)
            emailET.setEnabled(true);
        phoneET.setEnabled(true);

        tvActivityFreepass_address.setEnabled(true);
        tvActivityFreepass_city.setEnabled(true);
    }

    /**
     * Locks every input while a request is running, so Save cannot start a second request.
     */
    private void disableItems(){
        tvClub.setEnabled(false);
        btnGetFromContacts.setEnabled(false);
        btnSave.setEnabled(false);
        firstNameET.setEnabled(false);
        lastNameET.setEnabled(false);
        if (getEmail)
            emailET.setEnabled(false);
        phoneET.setEnabled(false);

        tvActivityFreepass_address.setEnabled(false);
        tvActivityFreepass_city.setEnabled(false);
    }

    /**
     * Passes the club in the "selectedClub" argument, which onCreate reads back; a null club makes
     * onCreate fall back to the home club.
     */
    public static GuestsAddFragment newInstance(Club club) {
        Bundle args = new Bundle();
        args.putSerializable("selectedClub", club);
        GuestsAddFragment fragment = new GuestsAddFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Called only when no club was supplied. It sets the static club to the saved customer's home
     * club from the local database, and leaves it null when no customer is saved.
     */
    private void geHomeClub(){
        CustomerBasic customerBasic = (CustomerBasic) new Util().LoadObject(getActivity(), "CustomerBasic");
        if (customerBasic != null) {
            ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
            clubDBOpenHelper.open();
            club = clubDBOpenHelper.getClubByClubID(String.valueOf(customerBasic.ClubID));
        }
    }
}
