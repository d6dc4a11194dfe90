/*
 * Shows a member's personal-training session balances, upcoming reservations and optional
 * video-training links, and lets the member start a booking or open one reservation's details.
 * onCreate reads the cached customer and reservation objects through Util.LoadObject and builds
 * two intent filters. onCreateView binds the views and adds video links from the club database.
 * onResume fills the views, registers the receiver, and starts ReserveIntentService when it is not
 * already running. A RESERVATION2 broadcast makes the receiver reload the cached objects and
 * redraw everything, while a PROFILE_PICTURES broadcast only redraws existing rows.
 */
package com.garrorex.garrorex.reservation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MyZone;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.MobileAppLink;
import com.garrorex.app.ReserveIntentService;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReservationFragment extends Fragment {
    private TextView mCourtTextView;

    /**
     * Static, so one flag is shared by every instance of this fragment in the process; it stops
     * onResume from registering twice and tells onPause whether to unregister.
     */
    private static boolean registered = false;
    private Button mReservePTButton;
    private TextView mSessions25TextView;
    private TextView mSessions50TextView;
    private TextView mMasterTrainerTextView;
    private LinearLayout linearLayout_mastertrainer;
    private CustomerBasic customerBasic;
    private ReservationAdapter adapter;
    private  BroadcastReceiver receiver;
    private  IntentFilter filter;
    private  IntentFilter filter2;
    private ArrayList<UpcomingReservation> upcomingReservations;
    private ListView mReservationListView;
    private TextView myImageViewText;
    private Util util;
    private String CountryCode;
    MyZone myZone;
    LinearLayout linearlayout_TrainingVideo;
    Context context;
    View rootView;
    public ReservationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        util = new Util();
        // Either object may be null when nothing is cached under that key, which is why the load
        // methods check for null before use.
        customerBasic = (CustomerBasic) util.LoadObject(getActivity(), "CustomerBasic");
        upcomingReservations = (ArrayList<UpcomingReservation>) util.LoadObject(getActivity(), "upcomingReservations");
        // One receiver instance serves both actions, and onReceive tells them apart by action
        // string.
        filter = new IntentFilter("com.garrorex.garrorex.intent.RESERVATION2");
        filter2 = new IntentFilter("com.garrorex.garrorex.intent.PROFILE_PICTURES");
        filter2.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new ReservationBroadcastReceiver();
        // Held for building the video link views and for launching WebPageActivity from their
        // click listeners.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.reservation_fragment, container, false);
        linearLayout_mastertrainer = (LinearLayout)rootView.findViewById(R.id.linearLayout_mastertrainer);
        mSessions25TextView = (TextView)rootView.findViewById(R.id.textView_sessions25);
        mSessions50TextView = (TextView)rootView.findViewById(R.id.textView_sessions50);
        mMasterTrainerTextView = (TextView)rootView.findViewById(R.id.textView_masterTrainer);
        mReservePTButton = (Button)rootView.findViewById(R.id.button_reservePT);
        mReservationListView = (ListView) rootView.findViewById(R.id.listView_reservations);
        myImageViewText= (TextView) rootView.findViewById(R.id.textviewTotal);
        // Any exception here, such as a missing cached "myzone" object, is only logged, and the
        // video section is left as the layout defines it.
        try{
            myZone = (MyZone) util.LoadObject(getActivity(), "myzone");
            linearlayout_TrainingVideo = (LinearLayout) rootView.findViewById(R.id.linearlayout_TrainingVideo);
 // A flag of 0 hides the section, and any other value fills it with links.
 if(myZone.IsVideoSessionAvailable==0)
     linearlayout_TrainingVideo.setVisibility(View.GONE);
 else{
     AddVideoTrainingSection();
 }
        }catch (Exception exception){
            Log.d("lai", exception.toString());
        }

        return rootView;
    }
    private void AddVideoTrainingSection(){

        // An empty result, including one from a database failure, adds no views.
        ArrayList<MobileAppLink> links = getMobileAppLinks("VIDEOTRAINING",  "VideoTraining_PT");
        for (MobileAppLink m : links){
            AddTextView(m);
        }
    }
    private void AddTextView(final MobileAppLink appLink){
        // Each link becomes a full-width row rendered from HTML, with the root view's horizontal
        // padding and 16 pixels above and below.
        TextView tv= new TextView(context);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setText(Html.fromHtml(appLink.Text));
        tv.setPadding(rootView.getPaddingLeft(), 16, rootView.getPaddingRight(), 16);
        linearlayout_TrainingVideo.addView(tv);
        // Links with an empty URL are still shown but do not respond to taps.
        if (!appLink.URL.isEmpty())
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = appLink.URL;
                    // Read again at tap time, so the latest cached customer is used rather than
                    // the fragment field.
                    CustomerBasic customerBasic = (CustomerBasic) util.LoadObject(getActivity(), "CustomerBasic");
                    Lib lib = new Lib();
                    Intent i = new Intent(context, WebPageActivity.class);
                    // The encrypted ID is added only for a logged-in user with a cached customer;
                    // "page" becomes "page?CustId=X" and "page?a=1" becomes "page?a=1&CustId=X",
                    // while a "?" at index 0 counts as absent.
                    if (lib.IsUserLoggedIn(context) && customerBasic != null) {
                        if (url.indexOf("?") > 0)
                            url += "&CustId=" + customerBasic.EncryptedID;
                        else
                            url += "?CustId=" + customerBasic.EncryptedID;
                    }
                    i.putExtra("url", url);
                    context.startActivity(i);
                }
            });
    }
    /**
     * Returns an empty list when the database cannot be opened or the query throws; the helper is
     * closed only after a successful read.
     */
    private ArrayList<MobileAppLink> getMobileAppLinks(String type, String viewName) {
        ArrayList<MobileAppLink> mobileAppLinks = new ArrayList<MobileAppLink>();
        try {
            ClubDBOpenHelper dbOpenHelper = ClubDBOpenHelper.getInstance(getActivity());
            if (dbOpenHelper.open()) {
                mobileAppLinks = dbOpenHelper.GetMobileLinks(type, viewName);
                dbOpenHelper.close();
            }
        } catch (Exception ex) {
            Log.d("e", ex.getMessage());
        }
        return mobileAppLinks;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the views show the current fields and the listeners are
        // attached again.
        loadAccountInformation();
        loadCurrentReservation();
        loadListeners();

        // The same receiver is registered for both filters.
        if (!registered){
           LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter2);
            registered = true;
        }

        // A refresh starts only when WarnIfNoConnection returns true and the service is not
        // running; the receiver clears the progress indicator when RESERVATION2 arrives.
        if(com.garrorex.lib.Lib.WarnIfNoConnection()) {
            if (!App.isServiceRunning(ReserveIntentService.class.getName())) {
                Intent reserve = new Intent(getActivity(), ReserveIntentService.class);
                try {
                    getActivity().startService(reserve);
                    getActivity().setProgressBarIndeterminateVisibility(true);
                } catch (Exception ignored) {
                }
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (registered){
            // Unregistering by receiver removes it from both filters in one call.
            LocalBroadcastManager.getInstance(App.AppContext()).unregisterReceiver(receiver);
            registered = false;
        }
    }
    private void loadCurrentReservation(){
        if(upcomingReservations != null) {
            // drop reservations whose start time has already passed
            for (int i = 0; i < upcomingReservations.size(); i++) {
                Calendar currentTime = Calendar.getInstance(Locale.getDefault());
                Date reservationDate = com.garrorex.lib.Lib.ConvertStringToDate(upcomingReservations.get(i).StartDateTime);
                long reservationTime = reservationDate.getTime();
                if (currentTime.getTimeInMillis() > reservationTime) {
                    // Stepping i back makes the loop check the element that shifted into slot i;
                    // with [past, future], i=0 removes past, then i returns to 0 and checks
                    // future. The loaded list itself is pruned.
                    upcomingReservations.remove(i--);
                }
            }
            // A new adapter is built on each call, and the total shows the count left after
            // pruning; a null list leaves the previous adapter and count unchanged.
            adapter = new ReservationAdapter(getActivity(), upcomingReservations);
            mReservationListView.setAdapter(adapter);
            myImageViewText.setText(String.valueOf(upcomingReservations.size()));


        }
    }

    private void loadAccountInformation() {
        if (customerBasic != null) {
            //ptSessions
            String boldSessions25 = "<b><big>" + String.valueOf(customerBasic.Total30MinSessions) + "</big></b><br>";
            String normalSession25 = "25-Minute<br>Sessions";
            mSessions25TextView.setText(Html.fromHtml(boldSessions25 + normalSession25));
            //ptSessions
            String boldSessions50 = "<b><big>" + String.valueOf(customerBasic.Total60MinSessions) + "</big></b><br>";
            String normalSessions50 = "50-Minute<br>Sessions";
            mSessions50TextView.setText(Html.fromHtml(boldSessions50 + normalSessions50));
//mastertrainer
            if(linearLayout_mastertrainer != null){
                if(customerBasic.HasPremium){
                    linearLayout_mastertrainer.setVisibility(View.VISIBLE);
                }
                else{
                    linearLayout_mastertrainer.setVisibility(View.GONE);

                }
            }//Has Premium
        }
    }

    private void loadListeners(){
        mReservePTButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing when the connection check fails or no customer is cached.
                if(com.garrorex.lib.Lib.WarnIfNoConnection() && customerBasic != null){
                    if(customerBasic.HasTraining ){
                        AnalyticsLib.TrackScreenEvent("Reserve_PT");
                        Intent intent = new Intent(getActivity(), PTReserveStepOneActivity.class);
                        startActivity(intent);
                    }
                    else{
                        // Members without training get an explanatory dialog instead of the
                        // booking flow.
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        CustomDialogFragment customDialogFragment = CustomDialogFragment.newInstance("Your membership does not include personal training, contact your local club to have it added to your membership", "Personal Training Reservation");
                        customDialogFragment.show(fm, null);

                    }
                }
            }
        });
        mReservationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                UpcomingReservation p = adapter.getItem(position);

            FragmentManager fm = getActivity().getSupportFragmentManager();
            // The tag check stops a second detail fragment from being added while one is already
            // present; the new one goes into the activity's PermissionsPrompt container with
            // reservation type 1.
            if(fm.findFragmentByTag(ReservationUpcomingFragment.class.getName()) == null) {

                Fragment reservationUpcomingFragment = ReservationUpcomingFragment.newInstance(p, 1);
                fm.beginTransaction().add(R.id.PermissionsPrompt, reservationUpcomingFragment, ReservationUpcomingFragment.class.getName()).commit();
            }

            }
        });
    }
    public class  ReservationBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("com.garrorex.garrorex.intent.RESERVATION2")) {
                // Both cached objects are read again before redrawing, because the fields still
                // hold what onCreate loaded.
                customerBasic = (CustomerBasic) util.LoadObject(getActivity(), "CustomerBasic");
                upcomingReservations = (ArrayList<UpcomingReservation>) util.LoadObject(getActivity(), "upcomingReservations");
                loadAccountInformation();
                loadCurrentReservation();
                loadListeners();
                // Clears the progress indicator that onResume turned on when it started the
                // service.
                getActivity().setProgressBarIndeterminateVisibility(false);
                Toast.makeText(getActivity(), "Upcoming Reservations Updated.", Toast.LENGTH_LONG).show();
            }
            else if(intent.getAction().equalsIgnoreCase("com.garrorex.garrorex.intent.PROFILE_PICTURES")){
                // Only redraws existing rows, when loadCurrentReservation has built an adapter.
                if (adapter != null)
                    adapter.notifyDataSetChanged();

            }
        }
    }
}
