/*
 * Builds the home screen and runs its first-visit prompts. onCreate loads login state, cached
 * member objects and the saved home page type. onCreateView turns section rows from the club
 * database into table, grid, shortcut, live tile or banner widgets, picking the rows by layout
 * code and login state. onResume shows a pending soft/hard decline popup, registers a receiver
 * that refreshes tiles, and starts the reservation download services at most once an hour.
 * ShowPopup, set by shouldShowPopup, decides whether doPrompts runs on resume. doPrompts shows the
 * notification opt-in or member question and records the answers in "private_preferences"; the
 * options menu switches home page style by saving an int and relaunching MainActivity.
 */
package com.garrorex.garrorex.navigation;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.App;
import com.CoachMarkLib;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.CustomerProfile;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberStatus;
import com.garrorex.api.MyZone;
import com.garrorex.api.PushMessagingRegistration;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CTReserveIntentService;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.HomepageSections;
import com.garrorex.app.Notification;
import com.garrorex.app.NotificationsLib;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.app.ReservationPasses;
import com.garrorex.app.ReserveIntentService;
import com.garrorex.app.UserPreferences;
import com.garrorex.garrorex.buzz.BuzzActivity;
import com.garrorex.garrorex.guests.GuestsActivity;
import com.garrorex.garrorex.login.DigitPinLoginActivity;
import com.garrorex.garrorex.login.LoginActivity;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageBannerWidget;
import com.garrorex.garrorex.navigation.HomepageSections.HomepageSectionGridWidget;
import com.garrorex.garrorex.navigation.HomepageSections.HomepageSectionLiveTilesWidget;
import com.garrorex.garrorex.navigation.HomepageSections.HomepageSectionShortcutsWidget;
import com.garrorex.garrorex.navigation.HomepageSections.HomepageSectionTableWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileCourtsWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMessagesWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTilePersonalTrainingWidget;
import com.garrorex.garrorex.search.findclass.FindClassDialog;
import com.garrorex.garrorex.search.findclass.ReservationPassListActivity;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.GeofenceLib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Permission prompt results arrive through OnPermessionPromptResult, and id 1 is the only id it
 * acts on.
 */
public class MainFragment extends Fragment implements PermissionsPromptInterface {


    /**
     * Set from getActivity in onCreate; the section widgets built in onCreateView are created with
     * it.
     */
    Context context;
    MyZone mz;
    CustomerBasic cust;
    Util util;
    private AppUtil appUtil;
    private Lib lib;

    /**
     * Read in onCreate and again on every onResume; onCreateView and the menu use whichever value
     * was read last.
     */
    boolean loggedIn = false;
    /**
     * Written only by shouldShowPopup. While it is true, onResume skips doPrompts and the menu
     * skips the class pass coach mark.
     */
    boolean ShowPopup;
    /**
     * doPrompts reads this to decide on the workout calendar coach mark; onCreateView resets it to
     * false for logged-in users.
     */
    boolean WorkoutCalendar;

    /**
     * Created once, on the first onResume, and reused after that; onResume registers it and
     * onPause unregisters it.
     */
    private BroadcastReceiver msgReceiver;
    /**
     * Keeps register and unregister paired. Unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private boolean registered;
    private IntentFilter intentFilters;

    /**
     * Starts as a new, empty ReservationPasses in onCreate; its size decides the pass menu item
     * and the class pass coach mark.
     */
    private ReservationPasses passes;

    private PermissionsPromptInterface thisFragment;

    /**
     * Loaded from "AskedPermissionsQuestion" in doPrompts; AskIfMember sets that key to true on
     * either answer.
     */
    boolean askPhonePermissions;


    boolean showingFirstTimeDialog = false;
    boolean askedNotificationQuestion;
    /**
     * Static, so it is shared by all instances; shouldShowPopup fills it with the stored date
     * string before parsing it.
     */
    public static String lastOpenPopupDate;
    /**
     * Mirrors the "firstRunDialog" preference, which defaults to true until either member question
     * button sets it to false.
     */
    public static boolean firstRun;

    /**
     * The only handling of this dialog is onDetach dismissing it if it is showing.
     */
    private ProgressDialog dialog;

    private LinearLayout banner;

    Button btnPopupYes;
    Button btnPopupNo;
    Button btnYes;
    Button btnNo;
    Button btnYes2;
    Button btnNo2;
    LinearLayout dialogPopup;
    LinearLayout dialogMember;
    LinearLayout msgNotifications;
    TextView txtPopupTitle;
    TextView textview_PopupMessage;
    TextView txtNotificationMsg;

    CardView btnTryNewHomePage;

    LinearLayout homepageTable;

    /**
     * These tile references are not kept from onCreateView; the receiver looks them up again with
     * findTile on each broadcast.
     */
    HomepageBannerWidget homepageBannerWidget;
    HomepageTileCourtsWidget homepageTileCourtsWidget;
    HomepageTileMessagesWidget homepageTileMessagesWidget;
    HomepageTilePersonalTrainingWidget homepageTilePersonalTrainingWidget;

    /**
     * Captured in onCreateOptionsMenu so their visibility can follow homepageType.
     */
    MenuItem menuStyle;
    MenuItem menuStyleClassic;
    MenuItem menuStyleNew1;
    MenuItem menuStyleNew2;

    /**
     * Stays false unless the user is logged in and a stored member status exists.
     */
    private boolean IsExpiredMember = false;

    /**
     * True while the notification or member question is showing; doPrompts then skips the workout
     * calendar coach mark.
     */
    private boolean popupIsActive = false;

    ArrayList<HomePageParameter> homePageParameters;

    /**
     * Read in onCreateView with a default of false. While false, the layout code stays 1 and the
     * style menu items are hidden.
     */
    boolean newHomeScreenEnabled = false;

    /**
     * 1, 2 or 3, matching the values the style menu items and the try-new-home button save;
     * onCreate reads it with a default of 1.
     */
    int homepageType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept as a PermissionsPromptInterface reference to this fragment.
        thisFragment = this;

        context = getActivity();
        new AppUtil();

        // Broadcasts with these five actions and the default category reach msgReceiver once
        // onResume registers it.
        intentFilters = new IntentFilter();
        intentFilters.addAction("com.garrorex.garrorex.intent.CTRESERVATION");
        intentFilters.addAction("com.garrorex.garrorex.intent.RESERVATION2");
        intentFilters.addAction("com.garrorex.garrorex.intent.DOWNLOADNOTIFICATIONS");
        intentFilters.addAction("com.garrorex.DownloadCustomerProfile.intent.RECEIVER_DONE");
        intentFilters.addAction("com.garrorex.garrorex.intent.PUSHMSG");
        intentFilters.addCategory(Intent.CATEGORY_DEFAULT);



        //Remove expired notifications.
        NotificationsOpenHelper helper = NotificationsOpenHelper.getInstance(App.AppContext());
        // deleteExpired removes expired rows and returns their ids. Each id is then removed with
        // RemoveNotification, and a failure on one id is ignored so the loop goes on to the rest.
        NotificationsLib nl = new NotificationsLib();
        ArrayList<Integer> expired = helper.deleteExpired();
        for (Integer id : expired
        ) {
            try {
                nl.RemoveNotification(id);
            } catch (Exception ex) {
            }
        }


        LAFWidget.update();

        // Mode 0 is Context.MODE_PRIVATE; the home page settings and prompt flags are kept in this
        // file.
        SharedPreferences settings = App.AppContext().getSharedPreferences("private_preferences", 0);
        // onCreateView reads this before it builds the sections, so a change takes effect only
        // when a new fragment is created, which is why the style handlers relaunch MainActivity.
        homepageType = settings.getInt("Preference_UseClassicHomeScreen", 1);

        lib = new Lib();
        appUtil = new AppUtil();

        util = new Util();
        loggedIn = lib.IsUserLoggedIn(getActivity());
        mz = (MyZone) util.LoadObject(getActivity(), "myzone");
        // LoadObject may return null when nothing is stored. cust is then replaced with an empty
        // CustomerBasic so it is non-null after onCreate.
        cust = (CustomerBasic) util.LoadObject(getActivity(), "CustomerBasic");
        if (cust == null) {
            cust = new CustomerBasic();
        }

        // A retained fragment keeps this instance across configuration changes, so onCreate and
        // these fields are not rebuilt on rotation, while onCreateView runs again.
        setRetainInstance(true);

        // Without this call onCreateOptionsMenu and onOptionsItemSelected are not invoked for this
        // fragment.
        setHasOptionsMenu(true);

        if (loggedIn) {
            MemberStatus memberStatus = appUtil.GetMemberStatus(getActivity());
            if (memberStatus != null) {
                IsExpiredMember = memberStatus.getExpired();
            }
        }
      passes = new ReservationPasses();
    }

    @Override
    public void onResume() {


        super.onResume();

        // Read again because a login or PIN screen started from here may have changed the state
        // while the fragment was paused.
        loggedIn = lib.IsUserLoggedIn(getActivity());

        if (loggedIn) {
            AnalyticsLib.TrackScreen(getActivity(), getResources().getString(R.string.event_scr_homeLoggedin));
        } else {
            AnalyticsLib.TrackScreen(getActivity(), getResources().getString(R.string.event_scr_homeNotLoggedin));
        }

        if (loggedIn) {
            // Must run before the ShowPopup check below, since it is the call that sets ShowPopup
            // for this resume. It also relies on dialogPopup from onCreateView.
            showSoftHardDeclinePopup();
        }

        mz = (MyZone) util.LoadObject(getActivity(), "myzone");

        if (msgReceiver == null) {
            msgReceiver = new msgBroadcastReceiver();
        }

        if (registered == false) {
            getActivity().registerReceiver(msgReceiver, intentFilters);
            registered = true;
        }


        //Check the server for any updated personal training and court reservations.
        //Only if it has been more than an hour since getting them last time.
        if (loggedIn) {

            // The download times are kept in the default shared preferences, not in
            // "private_preferences".
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

            // A default of 0 means a first resume with no stored time always passes the one-hour
            // check.
            long lastPtReservationDownload = prefs.getLong("lastPtReservationDownloadTime", 0L);
            long lastCtReservationDownload = prefs.getLong("lastCtReservationDownloadTime", 0L);

            // One timestamp is used for both checks and is the value stored for each service, so
            // both use the same "now".
            Date lastDownloadDate = new Date();

            //Personal Training
            if (lastDownloadDate.getTime() > lastPtReservationDownload + (60 * 60 * 1000))//3600000L == 60 minutes
            {
                // When the service is already running, nothing starts and the time is not stored,
                // so the next resume checks again.
                boolean flag = App.isServiceRunning(ReserveIntentService.class.getName());
                if (flag == false) {
                    try {
                        Intent reserveIntent = new Intent(getActivity(), ReserveIntentService.class);
                        getActivity().startService(reserveIntent);
                        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = prefs.edit();
                        // Stored only after startService returns. If startService throws, the
                        // catch skips this and the old time remains.
                        editor.putLong("lastPtReservationDownloadTime", lastDownloadDate.getTime());
                        editor.apply();
                    } catch (Exception ex) {
                    }
                }
            }

            //Courts
            if (lastDownloadDate.getTime() > lastCtReservationDownload + (3600 * 1000))//3600000L == 60 minutes
            {
                boolean flag = App.isServiceRunning(CTReserveIntentService.class.getName());
                if (flag == false) {
                    try {
                        Intent reserveIntent = new Intent(getActivity(), CTReserveIntentService.class);
                        getActivity().startService(reserveIntent);
                        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("lastCtReservationDownloadTime", lastDownloadDate.getTime());
                        editor.apply();
                    } catch (Exception ex) {
                    }
                }
            }

        }

        // When the decline popup is showing, prompts wait; its No button calls doPrompts itself
        // after hiding the popup.
        if (ShowPopup == false) {
            doPrompts();
        }


    }

    @Override
    public void onPause() {


        // Unregisters before super.onPause so no broadcast reaches the fragment while it is
        // paused; onResume registers again.
        if (registered) {
            getActivity().unregisterReceiver(msgReceiver);
            registered = false;
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismissed here so the dialog's window does not outlive the fragment's attachment to its
        // activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        SharedPreferences settings = App.AppContext().getSharedPreferences("private_preferences", 0);
        // Read here on every view creation, unlike homepageType, which is read once in onCreate.
        newHomeScreenEnabled = settings.getBoolean("Preference_EnableNewHomeScreen", false);

        View view = inflater.inflate(R.layout.main_fragment, container, false);

        //New Home Layout
        dialogPopup = (LinearLayout) view.findViewById(R.id.dialogPopup);
        dialogMember = (LinearLayout) view.findViewById(R.id.dialogMember);
        txtPopupTitle = (TextView) view.findViewById(R.id.txtPopupTitle);
        textview_PopupMessage = (TextView) view.findViewById(R.id.textview_PopupMessage);
        btnPopupNo = (Button) view.findViewById(R.id.btnPopupNo);
        btnPopupYes = (Button) view.findViewById(R.id.btnPopupYes);
        btnYes2 = (Button) view.findViewById(R.id.btnYes2);
        btnNo2 = (Button) view.findViewById(R.id.btnNo2);
        ClubDBOpenHelper helper = ClubDBOpenHelper.getInstance(App.AppContext());
        // The same helper instance is used below for getHomePageSections.
        helper.open();

        // Stays 1 unless the new home screen is enabled. A homepageType outside 1 to 3 also leaves
        // it at 1; for example, disabled with homepageType 3 still gives 1.
        int layoutCode = 1;
        if(newHomeScreenEnabled){
            if (homepageType == 1) {
                layoutCode = 1;
            } else if (homepageType == 2) {
                layoutCode = 2;
            } else if (homepageType == 3) {
                layoutCode = 3;
            }
        }

        ArrayList<HomepageSections> homepageSections;


        // The last argument selects the logged-in (1) or logged-out (0) section set for the layout
        // code.
        if (loggedIn) {
            homepageSections = helper.getHomePageSections(layoutCode, App.ClubBrandId, App.VariantId, 1);
        } else {
            homepageSections = helper.getHomePageSections(layoutCode, App.ClubBrandId, App.VariantId, 0);
        }
        LinearLayout homepageBody = (LinearLayout) view.findViewById(R.id.homepageBody);

        // Sections are added to homepageBody in the order the helper returns them.
        for (int i = 0; i <  homepageSections.size(); i++) {
            HomepageSections hs = homepageSections.get(i);
            LinearLayout section =null;
            // "single" wraps its content height. "table" and "grid" get height 0 with weight 1, so
            // they split the parent LinearLayout's leftover space evenly. Any other layout name
            // leaves section null, and that row is skipped.
            switch (hs.layoutName) {
                case "single":
                    section = new LinearLayout(context);
                    section.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                case "table":
                    section = new LinearLayout(context);
                    section.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                    break;
                case "grid":
                    section = new LinearLayout(context);
                    section.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                    break;

            }

            if(section != null) {
                Log.d("krg", "Section: " + hs.sectionName);
                // Names are compared in lowercase. A row whose name matches none of these cases
                // gets a section built that is never added to the page.
                switch (hs.sectionName.toLowerCase()) {
                    case "homepagenotloggedin":
                    case "homepageloggedin": {
                        //Create layout for this section
                        //Call the table or grid widget

                        if(hs.layoutName.equals("table")) {
                            HomepageSectionTableWidget widget = new HomepageSectionTableWidget(context, hs.sectionId);
                            section.addView(widget);
                        }else{
                            HomepageSectionGridWidget widget = new HomepageSectionGridWidget(context, hs.sectionId);
                            section.addView(widget);

                        }
                        homepageBody.addView(section);

                        break;
                    }
                    case "shortcuts": {
                        //Create layout for this section
                        //Call HomepageSectionShortcutsWidget

                        HomepageSectionShortcutsWidget widget = new HomepageSectionShortcutsWidget(context, hs.sectionId);

                        section.addView(widget);
                        homepageBody.addView(section);
                        break;
                    }
                    case "livetiles": {
                        //Create layout for this section
                        //Call HomepageSectionLiveTilesWidget

                        HomepageSectionLiveTilesWidget widget = new HomepageSectionLiveTilesWidget(context, hs.sectionId);

                        section.addView(widget);
                        homepageBody.addView(section);

                        break;
                    }
                    case "banner": {
                        //Create layout for this section
                        //Call HomepageBannerWidget

                        HomepageBannerWidget widget = new HomepageBannerWidget(context);

                        section.addView(widget);
                        homepageBody.addView(section);
                        break;
                    }
                }
            }
        }


        // Found for every user, but only askNotificationQuestion attaches its listener.
        btnYes = (Button) view.findViewById(R.id.btnYes);

            //New Home UI Button
            btnTryNewHomePage = (CardView) view.findViewById(R.id.btnTryNewHomePage);
            // The button works only while the new home screen is enabled; otherwise it is removed
            // from the layout with GONE.
            if (newHomeScreenEnabled) {
                btnTryNewHomePage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast toast = Toast.makeText(getContext(), "Use the menu option in the upper right to change back to the classic home page.", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();

                        SharedPreferences settings = App.AppContext().getSharedPreferences("private_preferences", 0);
                        SharedPreferences.Editor editor = settings.edit();
                        // The first new style (2), saved as the int the style menu items save,
                        // before the activity restarts.
                        editor.putInt("Preference_UseClassicHomeScreen", 2);
                        editor.apply();

                        // Starting MainActivity again creates a new fragment whose onCreate reads
                        // the saved type.
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent);
                    }
                });
            }else{
                btnTryNewHomePage.setVisibility(View.GONE);
            }




        if (loggedIn) {

            //New Home Layout
            msgNotifications = (LinearLayout) view.findViewById(R.id.dialogNotifications);
            txtNotificationMsg = (TextView) view.findViewById(R.id.txtNotificationMsg);
            btnNo = (Button) view.findViewById(R.id.btnNo);

            WorkoutCalendar = false;
        }



        return view;
    }

    @Override
    public void OnPermessionPromptResult(boolean success, int id) {
        //Launch a pop-up asking for find a class search criteria.
        if (id == 1) {
            // Geofencing state 1 is saved only when permission was granted, but the find-class
            // dialog opens either way.
            if (success) {
                final GeofenceLib gl = new GeofenceLib(getActivity());
                gl.SaveGeoFencingLocationState(1);
            }

            DialogFragment dialog = new FindClassDialog();
            Bundle args = new Bundle();
            // Marks the dialog as opened from the home screen.
            args.putString("source", "home");
            dialog.setArguments(args);
            dialog.show(getFragmentManager(), "Find Class Dialog");
        }
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main, menu);
        if (loggedIn) {
            // Brand 4 hides the social item; the VIP item below is hidden for the same brand.
            if (App.BrandId == 4) {
                menu.findItem(R.id.menu_Social).setVisible(false);
            }

            menu.findItem(R.id.menu_Login).setVisible(false);

            // An empty pass list hides the pass item. A null passes falls to the else branch,
            // which may show the coach mark instead.
            if (passes != null && passes.size() == 0) {
                menu.findItem(R.id.menu_pass).setVisible(false);
            } else {
                //Display coach mark popup first time user navigates to screen
                if(!showingFirstTimeDialog && !ShowPopup) {
                    CoachMarkLib.ShowCoachMark(getActivity(), "HomeClassPass");
                }
            }

            if (App.BrandId == 4) {
                menu.findItem(R.id.menu_vip).setVisible(false);
            }


        } else {
            // Logged-out users see none of the social, pass or VIP items.
            menu.findItem(R.id.menu_Social).setVisible(false);
            menu.findItem(R.id.menu_pass).setVisible(false);
            menu.findItem(R.id.menu_vip).setVisible(false);
        }

        menuStyleClassic = menu.findItem(R.id.menu_HomePageStyleClassic);
        menuStyleNew1 = menu.findItem(R.id.menu_HomePageStyleNew1);
        menuStyleNew2 = menu.findItem(R.id.menu_HomePageStyleNew2);



        //Control new home screen options.
        if(newHomeScreenEnabled){
            if (homepageType == 1) {
                menuStyleClassic.setVisible(false);
                menuStyleNew1.setVisible(true);
                menuStyleNew2.setVisible(true);
            } else if (homepageType == 2) {
                menuStyleClassic.setVisible(true);
                menuStyleNew1.setVisible(false);
                menuStyleNew2.setVisible(true);
            } else if (homepageType == 3) {
                menuStyleClassic.setVisible(true);
                menuStyleNew1.setVisible(true);
                menuStyleNew2.setVisible(false);
            }
        }else{
            menuStyleClassic.setVisible(false);
            menuStyleNew1.setVisible(false);
            menuStyleNew2.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        int id = item.getItemId();

        // Each style item saves 1, 2 or 3 and relaunches MainActivity. It then reaches the final
        // else below, so the method returns super's result for these items.
        if (item.getItemId() == R.id.menu_HomePageStyleClassic ) {
            SharedPreferences settings = App.AppContext().getSharedPreferences("private_preferences", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("Preference_UseClassicHomeScreen", 1);
            editor.apply();
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
        }
        if (item.getItemId() == R.id.menu_HomePageStyleNew1 ) {
            SharedPreferences settings = App.AppContext().getSharedPreferences("private_preferences", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("Preference_UseClassicHomeScreen", 2);
            editor.apply();
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
        }

        if (item.getItemId() == R.id.menu_HomePageStyleNew2 ) {
            SharedPreferences settings = App.AppContext().getSharedPreferences("private_preferences", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("Preference_UseClassicHomeScreen", 3);
            editor.apply();
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
        }



        if (id == R.id.menu_Login) {
            AnalyticsLib.TrackHome("more", "login", "");

            //check if exists a pin
            if (appUtil.HasPin(getActivity())) {
                //show the pass word popup
                Intent intent = new Intent(getActivity(), DigitPinLoginActivity.class);
                startActivity(intent);

            } else {
                // Without a PIN, the login screen opens only when this call returns true.
                if (com.garrorex.lib.Lib.WarnIfNoConnection()) {
                //needs to redirect to login screen
                Intent intent = new Intent(getActivity(), LoginActivity.class);

                startActivity(intent);
                 }

            }
        } else if (id == R.id.menu_Social) {
            AnalyticsLib.TrackHome("more", "socialMedia", "");
            Intent intent = new Intent(getActivity(), BuzzActivity.class);
                startActivity(intent);

        } else if (id == R.id.menu_pass) {
            AnalyticsLib.TrackHome("home", "classPass", "");
            //go to reservations list
            Intent intent = new Intent(getActivity(), ReservationPassListActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_vip) {
            //track only logged users
            if (loggedIn)
                AnalyticsLib.TrackHome("more", "vipGuestPass", "");
            Intent intent = new Intent(getActivity(), GuestsActivity.class);
            startActivity(intent);


        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }


    // Show the soft/hard decline popup based on the pending notification.
    private void showSoftHardDeclinePopup() {

        ArrayList<Notification> notification = null;
        Notification li = null;

        NotificationsOpenHelper helper = NotificationsOpenHelper.getInstance(getActivity());

        // Only the first notification in the list fills the popup; the whole list is passed to
        // shouldShowPopup.
        notification = helper.getPopupNotifications();

        if(notification != null && notification.size() > 0)
        {

            li = notification.get(0);

        }

        shouldShowPopup(notification);
        // A final copy so the Yes listener can read it.
        final Notification selected = li;
        // ShowPopup can only be true for a non-empty list, so li is set whenever this branch shows
        // the popup.
        if(ShowPopup)
        {

            dialogPopup.setVisibility(View.VISIBLE);
            if(li != null) {
                txtPopupTitle.setText(li.ActionTitle);
                textview_PopupMessage.setText(li.Detail);

                btnPopupNo.setText(li.DismissTitle);
                btnPopupYes.setText(li.ActionTitle);
            }

            // Yes opens the URL but does not hide the popup; only No hides it.
            btnPopupYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(selected != null)
                    {

                        AnalyticsLib.TrackHome("home", "shd_popup", "updateNow");

                        if(selected.URL != null && !selected.URL.isEmpty()) {
                            String url = selected.URL;
                            // The source marker is added with "&" when the URL already has a query
                            // and with "?" otherwise. For example, "page?x=1" becomes
                            // "page?x=1&src=popup" and "page" becomes "page?src=popup". A "?" at
                            // index 0 does not count as a query.
                            if (url.indexOf("?") > 0) {
                                url += "&src=popup";
                            } else {
                                url += "?src=popup";
                            }
                            Intent intent = new Intent(getActivity(), WebPageActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        }

                    }

                }
            });

            btnPopupNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AnalyticsLib.TrackHome("home", "shd_popup", "dismiss");

                    if(dialogPopup != null)
                    {

                        dialogPopup.setVisibility(View.GONE);
                    }

                    // Runs the prompts that onResume skipped while the popup was showing.
                    doPrompts();
                }
            });

        }
        else{

            if(dialogPopup != null)
            {

                dialogPopup.setVisibility(View.GONE);
            }

        }

    }


    private void doPrompts() {
        SharedPreferences myPrefs2 = App.AppContext().getSharedPreferences("private_preferences", 0);

        // Defaults: firstRun is true and both asked flags are false, so a fresh install sees the
        // question that matches its login state.
        firstRun = myPrefs2.getBoolean("firstRunDialog", true);
        askPhonePermissions = myPrefs2.getBoolean("AskedPermissionsQuestion", false);
        askedNotificationQuestion = myPrefs2.getBoolean("AskedNotificationQuestion", false);

        // The branches are tried in order. A logged-in user not yet asked gets the notification
        // question; a logged-out user on first run gets the member question; otherwise the class
        // pass coach mark shows if there are passes.
        if (loggedIn && !askedNotificationQuestion) {
            askNotificationQuestion();
        } else if (!loggedIn && firstRun) {
            AskIfMember();
        } else {
            //Display coach mark popup first time user navigates to screen
            if (passes.size() > 0) {
                CoachMarkLib.ShowCoachMark(getActivity(), "HomeClassPass");
            }
        }


        // Both question methods set popupIsActive to true first, so the workout calendar coach
        // mark is skipped on a call that opened one of them.
        if (popupIsActive == false) {
            if (loggedIn) {
                if (WorkoutCalendar) {
                    CoachMarkLib.ShowCoachMark(getActivity(), "HomeWorkoutCalendar");
                }
            }

        }

    }


    private void askNotificationQuestion() {

        popupIsActive = true;

        // Shown inline in the layout, not as a dialog; it stays until Yes or No hides it.
        msgNotifications.setVisibility(View.VISIBLE);
        txtNotificationMsg.setText(getResources().getString(R.string.notificationsPrompt));

        // An empty listener makes the panel clickable, so taps on it are consumed and do not reach
        // views underneath.
        msgNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        //Enable Yes Button
        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                popupIsActive = false;

                showingFirstTimeDialog = false;
                SharedPreferences myPrefs = App.AppContext().getSharedPreferences("private_preferences", 0);

                SharedPreferences.Editor editor = myPrefs.edit();
                // Saved so doPrompts does not ask again on later resumes.
                editor.putBoolean("AskedNotificationQuestion", true);
                editor.apply();

                AppUtil appUtil = new AppUtil();
                // The choice is also saved in the local user preferences before the server is
                // updated.
                UserPreferences preferences = appUtil.GetUserPreferences(getActivity());
                preferences.acceptPushNotifications = true;
                appUtil.SaveUserPreferences(getActivity(), preferences);


                //Call Service to update server on the result of the accept message flag.
                String[] strings = new String[]{getResources().getString(R.string.brand_id), "1"};
                //Accept message flag
                new updateMessageFlag().execute(strings);


                msgNotifications.setVisibility(View.GONE);
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popupIsActive = false;
                showingFirstTimeDialog = false;

                SharedPreferences myPrefs = App.AppContext().getSharedPreferences("private_preferences", 0);
                SharedPreferences.Editor editor = myPrefs.edit();
                editor.putBoolean("AskedNotificationQuestion", true);
                editor.apply();
                AppUtil appUtil = new AppUtil();
                UserPreferences preferences = appUtil.GetUserPreferences(getActivity());
                preferences.acceptPushNotifications = false;
                appUtil.SaveUserPreferences(getActivity(), preferences);


                //Call Service to update server on the result of the accept message flag.
                String[] strings = new String[]{getResources().getString(R.string.brand_id), "2"};
                //Decline message flag
                new updateMessageFlag().execute(strings);

                msgNotifications.setVisibility(View.GONE);


            }
        });

    }

    private void AskIfMember() {

        // Repeats the doPrompts condition, so a direct call in any other state shows nothing.
        if (!loggedIn && firstRun) {

            popupIsActive = true;

            dialogMember.setVisibility(View.VISIBLE);
            // Consumes taps on the panel, as in askNotificationQuestion.
            dialogMember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            //Enable Yes Button
            btnYes2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    popupIsActive = false;
                    dialogMember.setVisibility(View.GONE);
                    showingFirstTimeDialog = false;

                    SharedPreferences myPrefs = App.AppContext().getSharedPreferences("private_preferences", 0);
                    SharedPreferences.Editor editor = myPrefs.edit();

                    // Both flags are written on either answer, so the member question is shown
                    // once per install.
                    editor.putBoolean("AskedPermissionsQuestion", true).apply();
                    editor.putBoolean("firstRunDialog", false).apply();

                    AppUtil appUtil = new AppUtil();


                    // With no saved PIN the full login screen opens; otherwise the PIN screen
                    // does.
                    if (!appUtil.HasPin(getActivity())) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);

                    } else {

                        Intent intent = new Intent(getActivity(), DigitPinLoginActivity.class);
                        startActivity(intent);
                    }

                }
            });

            btnNo2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    popupIsActive = false;

                    dialogMember.setVisibility(View.GONE);
                    showingFirstTimeDialog = false;

                    SharedPreferences myPrefs = App.AppContext().getSharedPreferences("private_preferences", 0);
                    SharedPreferences.Editor editor = myPrefs.edit();

                    editor.putBoolean("AskedPermissionsQuestion", true).apply();
                    editor.putBoolean("firstRunDialog", false).apply();

                }
            });


        }

    }

    /**
     * The first tile of the given type on the page, or null. The grid sections build their tiles
     * as they lay out, so tiles are looked up when a refresh arrives.
     */
    private <T extends View> T findTile(View view, Class<T> type) {
        // Searches depth first, checking the view itself before its children, and returns the
        // first match. A null view returns null, because isInstance(null) and instanceof are both
        // false for null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T tile = findTile(((ViewGroup) view).getChildAt(i), type);
                if (tile != null) {
                    return tile;
                }
            }
        }
        return null;
    }

    /**
     * Refreshes the tiles for the matching broadcast actions. Every error, including a tile that
     * is not on this page, is swallowed, so a broadcast never crashes the screen.
     */
    public class msgBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // getView is null before onCreateView or after the view is destroyed; the lookups
                // then return null and update throws, which the catch below swallows.
                homepageTileCourtsWidget = findTile(getView(), HomepageTileCourtsWidget.class);
                homepageTilePersonalTrainingWidget = findTile(getView(), HomepageTilePersonalTrainingWidget.class);
                homepageTileMessagesWidget = findTile(getView(), HomepageTileMessagesWidget.class);

                // The actions are checked independently and case-insensitively, so one broadcast
                // can trigger more than one refresh.
                if (intent.getAction().equalsIgnoreCase("com.garrorex.garrorex.intent.CTRESERVATION")) {
                    homepageTileCourtsWidget.update();
                }

                if (intent.getAction().equalsIgnoreCase("com.garrorex.garrorex.intent.RESERVATION2")) {
                    homepageTilePersonalTrainingWidget.update();
                }

                if (intent.getAction().equalsIgnoreCase("com.garrorex.DownloadCustomerProfile.intent.RECEIVER_DONE")) {
                    // The customer object is reloaded only for logged-in users.
                    if (loggedIn) {
                        Util util = new Util();
                        cust = (CustomerBasic) util.LoadObject(getActivity(), "CustomerBasic");
                    }
                }

                // A push message and a finished notification download both refresh the messages
                // tile.
                if (intent.getAction().equalsIgnoreCase("com.garrorex.garrorex.intent.PUSHMSG") || intent.getAction().equalsIgnoreCase("com.garrorex.garrorex.intent.DOWNLOADNOTIFICATIONS")) {
                    homepageTileMessagesWidget.update();
                }

                if (intent.getAction().equalsIgnoreCase("com.garrorex.garrorex.intent.DownloadBannersService")) {
                    homepageBannerWidget.invalidate();
                }
            } catch (Exception ex) {
            }
        }
    }


    private class updateMessageFlag extends AsyncTask<String, Void, Boolean> {
        /**
         * Declared but not used by doInBackground or onPostExecute.
         */
        private boolean success;
        private CustomerProfile cp;


        @Override
        protected Boolean doInBackground(String... params) {

            try {
                // Read from "private_preferences" with "" as the default. An empty id skips the
                // server call, and the task still returns true.
                String registrationId = App.AppContext().getSharedPreferences("private_preferences", 0)
                        .getString("gcm_registration_id", "");

                if (registrationId.length() > 0) {
                    Lib lib = new Lib();
                    AppUtil appUtil = new AppUtil();
                    Util util = new Util();
                    // A null customer makes the next lines throw, and the catch turns that into a
                    // null result.
                    CustomerBasic customer = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");

                    PushMessagingRegistration registrationData = new PushMessagingRegistration();
                    // parseInt throws for a non-numeric brand id; the catch then returns null.
                    registrationData.AppID = Integer.parseInt(params[0]);
                    registrationData.CustomerID = customer.ID;
                    registrationData.DeviceID = appUtil.GetDeviceId(App.AppContext());
                    registrationData.DeviceToken = registrationId;
                    // Only "1" opts in; "2" or any other value opts out.
                    registrationData.PushOptInFlag = ((params[1].equals("1")) ? true : false);

                    Lib.SavePushMessagingId(App.AppContext(), registrationData);
                }

                return true;
            } catch (Exception ex) {
                return null;

            }

        }

        @Override
        protected void onPostExecute(Boolean result) {

        }


    }

    /**
     * Sets ShowPopup from how many days have passed since the popup was last opened. With null
     * or empty input, or on an exception before the check, ShowPopup is false.
     */
    private void shouldShowPopup(ArrayList<Notification> notification) {
        // Reset first so any early exit leaves the popup hidden.
        ShowPopup = false;

        try {
            ClubDBOpenHelper helper = ClubDBOpenHelper.getInstance(App.AppContext());
            helper.open();
            // Stays -1 when the setting is missing or not an integer. Then 0 days > -1 is true,
            // and a non-empty list shows the popup on every call.
            int TimeInterval_forSHDPopup = -1;
            try {
                String time = helper.GetDynamic("TimeInterval_forSHDPopup");
                TimeInterval_forSHDPopup = Integer.parseInt(time);
            } catch (Exception ex) {

            }

            if (notification != null && notification.size() > 0) {
                Date today = new Date();
                SharedPreferences myPrefs2 = PreferenceManager.getDefaultSharedPreferences(getActivity());

                Date lastOpened = new Date();
                // The date carries no time of day. Parsing today's formatted string sets today to
                // midnight, so the difference below counts whole calendar days.
                SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
                String date = format.format(today);

                lastOpenPopupDate = myPrefs2.getString("lastOpenPopupDate", "04-12-2018");


                try {
                    // If either parse fails, the catch leaves the unparsed value at the current
                    // time, and the difference comes out as 0 days.
                    lastOpened = format.parse(lastOpenPopupDate);
                    today = format.parse(date);

                } catch (Exception e) {

                }


                // Example: last opened 03-01-YYYY and today 03-04-YYYY give 3. An interval of 2
                // shows the popup; an interval of 3 does not.
                int daysBetween = getDaysDifference(lastOpened, today);

                if (daysBetween > TimeInterval_forSHDPopup) {
                    ShowPopup = true;
                    // Today's date is stored only when the popup is shown, so the next wait counts
                    // from this showing.
                    myPrefs2.edit().putString("lastOpenPopupDate", date).apply();
                } else {
                    ShowPopup = false;

                }
            }
        } catch (Exception ex) {

        }

    }

    private static int getDaysDifference(Date fromDate, Date toDate) {

        // A null date gives 0, which the caller compares with the interval like any other count.
        if (fromDate == null || toDate == null)
            return 0;

        // 1000 * 60 * 60 * 24 is 86,400,000 ms per day, and integer division truncates toward
        // zero, so 36 hours gives 1. The result is negative when fromDate is after toDate.
        return (int) ((toDate.getTime() - fromDate.getTime()) / (1000 * 60 * 60 * 24));
    }
}
