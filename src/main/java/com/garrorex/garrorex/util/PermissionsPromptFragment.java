/*
 * Drives an in-app explanation around an Android runtime permission request for one permission
 * (calendar, contacts, fine location or camera), then reports the outcome to the hosting activity.
 * onCreate reads the arguments set by newInstance and two per-permission flags from the
 * "private_preferences" store. onCreateView then picks one of three starts: a justification panel
 * when the system says a rationale should be shown, a panel pointing to the system settings page
 * when the permission was asked before, or a direct system request. The Yes and No buttons and
 * onRequestPermissionsResult move promptType between phases, and exits go through the
 * HidePermissionPrompt helpers, which hand a callback, a granted flag and an identifier to the
 * host activity.
 */
package com.garrorex.garrorex.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.App;
import com.BaseActivity;
import com.BaseNonFragmentActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.GeofenceLib;

public class PermissionsPromptFragment extends Fragment {

    /**
     * Read from preferences in onCreate; it stays true until a system permission result for this
     * permission has been recorded once.
     */
    boolean firstPrompt = true;
    /**
     * Set by the No button with the checkbox ticked; together with optional it makes onCreate hide
     * the prompt at once.
     */
    boolean dontAskAgain = false;

    String permissionType;
    private LinearLayout llPermissionsPromptSection;
    private TextView txtTitle;
    private TextView txtMessage1;
    private TextView txtMessage2;
    private CheckBox chkNeverAskAgain;
    private Button btnYes;
    private Button btnNo;
    /**
     * Selects which host class HidePermissionPrompt casts getActivity() to: BaseActivity when
     * true, BaseNonFragmentActivity otherwise; the host must really be that type or the cast
     * throws ClassCastException.
     */
    boolean baseActivity;
    /**
     * Optional prompts show the never-ask-again checkbox and are hidden straight away once the
     * user has opted out.
     */
    boolean optional;
    /**
     * Caller's tag, passed back unchanged in each HidePermissionPrompt call made with this
     * prompt's values.
     */
    int identifier;

    private String title = "title";

    /**
     * Texts are grouped per permission: suffix 1 is shown in the Justification phase, 2 in
     * AreYouSure and 3 in UseSystemPage, with the GrantPermission string of the same suffix as the
     * second message line.
     */
    String ContactsTitle1 = "Permission to read your contacts";
    String ContactsTitle2 = "Unable to access your contacts";
    String ContactsTitle3 = "Unable to access your contacts";
    String ContactsMsg1 = "To use this feature, please grant the App permission to read your contacts.";
    String ContactsMsg2 = "You did not grant permission to read your contacts. We are unable to process your request.";
    String ContactsMsg3 = "Please change the ‘Contacts’ permission using the Systems Settings Page?";
    String GrantPermission1 = "";
    String GrantPermission2 = "Would you like to change allow access?";
    String GrantPermission3 = "";

    String LocationTitle1 = "Permission to get your current location";
    String LocationTitle2 = "Unable to get your current location";
    String LocationTitle3 = "Unable to get your current location";
    String LocationMsg1 = "To find clubs and classes near you, may the App use your current location?";
    String LocationMsg2 = "You did not grant permission to get your current location. We are unable to process your request.";
    String LocationMsg3 = "Please change the ‘Location’ permission using the Systems Settings Page to find clubs and classes near you?";

    String CalendarTitle1 = "Permission to update your calendar";
    String CalendarTitle2 = "Unable to update your calendar";
    String CalendarTitle3 = "Unable to update your calendar";
    String CalendarMsg1 = "To use this feature, please grant the App permission to add to your calendar.";
    String CalendarMsg2 = "You did not grant permission to update to your calendar. We are unable to process your request.";
    String CalendarMsg3 = "Please change the ‘Calendar’ permission using the Systems Settings Page.";

    String CameraTitle1 = "Permission to use camera";
    String CameraTitle2 = "Unable to scan QR code";
    String CameraTitle3 = "Unable to scan QR code";
    String CameraMsg1 = "Can the App use your camera to scan a QR code?";
    String CameraMsg2 = "You did not grant permission to use your camera. We are unable to process your request.";
    String CameraMsg3 = "Please change the ‘Camera’ permission using the Systems Settings Page.";

    /**
     * Phases of the prompt: FirstTime hides the panel while the system dialog is up, Justification
     * and AreYouSure make Yes request the permission again, and UseSystemPage makes Yes open the
     * app's settings page.
     */
    enum PromptType
    {
        FirstTime,
        Justification,
        AreYouSure,
        UseSystemPage
    }

    PromptType promptType = PromptType.FirstTime;

    /**
     * Set through SetCallback rather than the arguments Bundle, so it is null unless set on this
     * instance; this class only forwards it to the host.
     */
    PermissionsPromptInterface callBack;

    boolean permissionGrranted = false;

    /**
     * Arguments travel in the Bundle so they come back when the system recreates the fragment; the
     * keys must match those read in onCreate.
     */
    public static Fragment newInstance(String permissionType, boolean baseActivity, boolean optional, int identifier)
    {
        Bundle args = new Bundle();
        args.putString("PermissionType", permissionType);
        args.putBoolean("BaseActivity", baseActivity);
        args.putBoolean("Optional",optional);
        args.putInt("Identifier",identifier);
        Fragment fragment = new PermissionsPromptFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void SetCallback(PermissionsPromptInterface callBack)
    {
        this.callBack = callBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments permissionType stays null, and later calls to permissionType.equals
        // would throw NullPointerException, so the fragment must be built through newInstance.
        if (getArguments() != null) {

            permissionType = getArguments().getString("PermissionType");
            baseActivity = getArguments().getBoolean("BaseActivity");
            optional = getArguments().getBoolean("Optional");
            identifier = getArguments().getInt("Identifier");
        }

        // Is this the first prompt for this permission, and has the user chosen to never be asked again?
        SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        // Keys are suffixed with the permission string, so each permission keeps its own pair of
        // flags; the defaults make a never-asked permission read as a first prompt that has not
        // been opted out of.
        firstPrompt = prefs.getBoolean("FirstPrompt_"+permissionType, true);
        dontAskAgain = prefs.getBoolean("DontAskAgain_"+permissionType,false);

        // Only optional prompts honour the opt-out; a required prompt is shown even after the user
        // ticked the checkbox.
        if (dontAskAgain && optional)
        {
            HidePermissionPrompt(true,false,identifier);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.permissions_prompt_fragment, container, false);


        // Raises the prompt above sibling views in its container; onPause repeats this.
        view.bringToFront();
        llPermissionsPromptSection = view.findViewById(R.id.PermissionsPromptSection);
        txtTitle = view.findViewById(R.id.txtTitle);
        txtMessage1 = view.findViewById(R.id.txtMessage1);
        txtMessage2 = view.findViewById(R.id.txtMessage2);
        chkNeverAskAgain = view.findViewById(R.id.chkNeverAskAgain);

        // The never-ask-again choice is offered only for optional prompts.
        if (optional) {
            chkNeverAskAgain.setVisibility(View.VISIBLE);
        } else
        {
            chkNeverAskAgain.setVisibility(View.GONE);
        }

        btnYes = view.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProcessYesButton();
            }
        });
        btnNo = view.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProcessNoButton();
            }
        });


        // The system reports a rationale case when the permission was denied before but may still
        // be requested, so the app's own explanation (texts 1) comes before asking again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                permissionType)) {
            promptType = PromptType.Justification;
            llPermissionsPromptSection.setVisibility(View.VISIBLE);

            // For a permission other than these four, the panel becomes visible with whatever
            // texts the layout sets.
            if (permissionType.equals(Manifest.permission.WRITE_CALENDAR))
            {
                txtTitle.setText(CalendarTitle1);
                txtMessage1.setText(CalendarMsg1);
                txtMessage2.setText(GrantPermission1);
            }

            if (permissionType.equals(Manifest.permission.READ_CONTACTS))
            {
                txtTitle.setText(ContactsTitle1);
                txtMessage1.setText(ContactsMsg1);
                txtMessage2.setText(GrantPermission1);
            }

            if (permissionType.equals(Manifest.permission.ACCESS_FINE_LOCATION))
            {
                txtTitle.setText(LocationTitle1);
                txtMessage1.setText(LocationMsg1);
                txtMessage2.setText(GrantPermission1);
            }

            if (permissionType.equals(Manifest.permission.CAMERA))
            {
                txtTitle.setText(CameraTitle1);
                txtMessage1.setText(CameraMsg1);
                txtMessage2.setText(GrantPermission1);
            }
        } else  if (!firstPrompt) {

            // Optional prompts also tell the host to hide, while the settings panel below is still
            // filled in.
            if (optional)
            {
                HidePermissionPrompt(true,false,identifier);
            }
            
            promptType = PromptType.UseSystemPage;
            llPermissionsPromptSection.setVisibility(View.VISIBLE);

            if (permissionType.equals(Manifest.permission.WRITE_CALENDAR))
            {
                txtTitle.setText(CalendarTitle3);
                txtMessage1.setText(CalendarMsg3);
                txtMessage2.setText(GrantPermission3);
            }

            if (permissionType.equals(Manifest.permission.READ_CONTACTS))
            {
                txtTitle.setText(ContactsTitle3);
                txtMessage1.setText(ContactsMsg3);
                txtMessage2.setText(GrantPermission3);
            }

            if (permissionType.equals(Manifest.permission.ACCESS_FINE_LOCATION))
            {
                txtTitle.setText(LocationTitle3);
                txtMessage1.setText(LocationMsg3);
                txtMessage2.setText(GrantPermission3);
            }

            if (permissionType.equals(Manifest.permission.CAMERA))
            {
                txtTitle.setText(CameraTitle3);
                txtMessage1.setText(CameraMsg3);
                txtMessage2.setText(GrantPermission3);
            }
        }
        else
        {
            // First prompt: the app's own panel stays hidden and the system dialog is shown
            // directly.
            promptType = PromptType.FirstTime;
            llPermissionsPromptSection.setVisibility(View.GONE);

            String[] permRequest = {permissionType};

            // Writing the calendar also asks for READ_CALENDAR; the result handler checks only
            // grantResults[0], the result for permissionType.
            if (permissionType.equals(Manifest.permission.WRITE_CALENDAR))
            {
                permRequest = new String[] { permissionType, Manifest.permission.READ_CALENDAR};
            }

            // Request code 1 is the only code onRequestPermissionsResult handles.
            requestPermissions(permRequest,
                    1);
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        getView().bringToFront();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case 1 /*LL_PERMISSION*/: {

                // commit writes synchronously, so the next onCreate reads false and, when no
                // rationale applies, takes the settings-page branch instead of asking the system
                // again.
                if (firstPrompt)
                {
                    SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editPrefs = prefs.edit();
                    editPrefs.putBoolean("FirstPrompt_"+permissionType, false);
                    editPrefs.commit();
                }

                // An empty grantResults, as when the request is interrupted, counts as denied; for
                // calendar only the WRITE_CALENDAR result decides.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    //user is going to permit the application so putting the preference as true
                    if (permissionType.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // The location outcome is mirrored into the default preferences as
                        // Preference_UseGPS, true here and false on denial.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.AppContext()).edit();
                        editor.putBoolean("Preference_UseGPS", true);
                        editor.apply();
                    }

                    permissionGrranted = true;

                    try {
                        HidePermissionPrompt(false,true, identifier);
                    } catch (Exception e)
                    {

                    }
                } else {

                    //user denied the permission so updating the preference as false

                    if (permissionType.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.AppContext()).edit();
                        editor.putBoolean("Preference_UseGPS", false);
                        editor.apply();

                        // A denied location request also stores geofencing state 0 through
                        // GeofenceLib.
                        GeofenceLib geofence = new GeofenceLib(getActivity());
                        geofence.SaveGeoFencingLocationState(0);

                    }

                    // Trace: a denial in the FirstTime or Justification phase while a rationale is
                    // still available moves to AreYouSure with texts 2, where Yes asks again; a
                    // further denial in AreYouSure fails this test and reaches the else branch,
                    // which hides with granted false.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            permissionType) && promptType != PromptType.AreYouSure) {

                        // user refuse the permission but still you can ask for the permission again.
                        if (promptType == PromptType.AreYouSure)
                        {
                            try {
                                HidePermissionPrompt(false,false, identifier);
                            } catch (Exception e)
                            {

                            }
                        }
                        else {
                            promptType = PromptType.AreYouSure;
                            if (permissionType.equals(Manifest.permission.WRITE_CALENDAR))
                            {
                                llPermissionsPromptSection.setVisibility(View.VISIBLE);
                                txtTitle.setText(CalendarTitle2);
                                txtMessage1.setText(CalendarMsg2);
                                txtMessage2.setText(GrantPermission2);
                            }

                            if (permissionType.equals(Manifest.permission.READ_CONTACTS))
                            {
                                llPermissionsPromptSection.setVisibility(View.VISIBLE);
                                txtTitle.setText(ContactsTitle2);
                                txtMessage1.setText(ContactsMsg2);
                                txtMessage2.setText(GrantPermission2);
                            }

                            if (permissionType.equals(Manifest.permission.ACCESS_FINE_LOCATION))
                            {
                                llPermissionsPromptSection.setVisibility(View.VISIBLE);
                                txtTitle.setText(LocationTitle2);
                                txtMessage1.setText(LocationMsg2);
                                txtMessage2.setText(GrantPermission2);
                            }

                            if (permissionType.equals(Manifest.permission.CAMERA))
                            {
                                llPermissionsPromptSection.setVisibility(View.VISIBLE);
                                txtTitle.setText(CameraTitle2);
                                txtMessage1.setText(CameraMsg2);
                                txtMessage2.setText(GrantPermission2);
                            }
                        }
                    } else {

                        // Also reached when the system gives no rationale, such as after a denial
                        // with don't-ask-again; any exception from the host call is swallowed.
                        try {
                            HidePermissionPrompt(false,false, identifier);
                        } catch (Exception e)
                        {

                        }
                    }
                }
            }
        }
    }

    /**
     * No dismisses the prompt as not granted, first saving the opt-out when the checkbox is
     * ticked; commit makes the flag durable before the host is told.
     */
    private void ProcessNoButton() {

        // Remember if the user chose to never be asked again
        try {
            if (chkNeverAskAgain.isChecked()) {
                SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editPrefs = prefs.edit();
                editPrefs.putBoolean("DontAskAgain_" + permissionType, true);
                editPrefs.commit();
            }
            HidePermissionPrompt(true,false, identifier);
        } catch (Exception ec)
        {

        }
    }

    /**
     * Yes does nothing in the FirstTime phase, where the panel is hidden; otherwise it requests
     * again or opens settings according to promptType.
     */
    private void ProcessYesButton()
    {

        if (promptType == PromptType.Justification || promptType == PromptType.AreYouSure) {

            String[] permRequest = {permissionType};

            if (permissionType.equals(Manifest.permission.WRITE_CALENDAR))
            {
                permRequest = new String[] { permissionType, Manifest.permission.READ_CALENDAR};
            }

            requestPermissions(permRequest,
                    1);

        }

        // Opening the details page for this package lets the user change the permission there; the
        // prompt is then hidden with a null callback, granted false and identifier 0 instead of
        // this prompt's values.
        if (promptType == PromptType.UseSystemPage) {
            // Goto the system permissions page
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
            getActivity().startActivity(intent);
            try {
                HidePermissionPrompt2();
            } catch (Exception e)
            {

            }
        }
    }

    /**
     * Passes hidePrompt, the callback, the granted flag and the identifier to the host's
     * HidePermissionPrompt; getActivity() is null once detached, and the callers wrap these calls
     * in try blocks that swallow any exception.
     */
    private void HidePermissionPrompt(boolean hidePrompt, boolean granted, int identifier) {
        if (baseActivity) {
            ((BaseActivity) getActivity()).HidePermissionPrompt(hidePrompt, callBack, granted, identifier);
        } else {
            ((BaseNonFragmentActivity) getActivity()).HidePermissionPrompt(hidePrompt, callBack, granted, identifier);
        }
    }

    private void HidePermissionPrompt2() {
        if (baseActivity) {
            ((BaseActivity) getActivity()).HidePermissionPrompt(true, null, false, 0);
        } else {
            ((BaseNonFragmentActivity) getActivity()).HidePermissionPrompt(true, null, false, 0);
        }
    }
}
