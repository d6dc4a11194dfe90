/*
 * Shows the member's upcoming court reservations and a button that opens the court booking flow.
 * onCreate loads the customer and the reservation list from stored objects. onResume drops past
 * reservations, binds the list and sets the listeners. While the device has a connection, onResume
 * also starts CTReserveIntentService. CTReservationBroadcastReceiver listens for the CTRESERVATION
 * action, re-reads the stored objects and redraws, so the list refreshes when that broadcast
 * arrives. The receiver is registered in onResume and unregistered in onPause.
 */
package com.garrorex.garrorex.reservation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.CTReserveIntentService;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CTReservationFragment extends Fragment {

    private Button            mReserveCourtButton;
    private ListView mReservationListView;
    private CustomerBasic customerBasic;
    private ArrayList<UpcomingReservation> upcomingReservations;
    private CTReservationAdapter adapter;

    /**
     * Static, so the flag is shared by every instance of this fragment class; it stops the
     * receiver being registered twice and is cleared again in onPause.
     */
    private static boolean registered = false;
    private IntentFilter filter;
    private BroadcastReceiver receiver;
    private Util util;
    private TextView myImageViewText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        util = new Util();
        customerBasic = (CustomerBasic)util.LoadObject(getActivity(), "CustomerBasic");
        // May be null when nothing is stored, in which case loadCurrentReservation leaves the list
        // untouched.
        upcomingReservations = (ArrayList<UpcomingReservation>)util.LoadObject(getActivity(), "upcomingCTReservations");

        // The filter and receiver are built once here and reused on every onResume and onPause
        // cycle.
        filter = new IntentFilter("com.garrorex.garrorex.intent.CTRESERVATION");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new CTReservationBroadcastReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ct_reservation_fragment, container, false);

        mReserveCourtButton = (Button)v.findViewById(R.id.button_reserveCourt);
        mReservationListView       = (ListView)v.findViewById(R.id.listView_reservations);
        myImageViewText = (TextView)v.findViewById(R.id.myImageViewText);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so reservations that started while the screen was away are dropped
        // and the list is rebuilt.
        loadAccountInformation();
        loadCurrentReservation();
        loadListeners();
        if (!registered) {
            getActivity().registerReceiver(receiver, filter);
            registered = true;
        }
        // A true result is treated as "connected": the button is enabled and the refresh service
        // is started if it is not already running.
        if (Lib.WarnIfNoConnection()) {
            mReserveCourtButton.setEnabled(true);
            if(!App.isServiceRunning(CTReserveIntentService.class.getName())) {
                Intent intent = new Intent(getActivity(), CTReserveIntentService.class);
                // The indeterminate progress indicator turned on here is turned off by the
                // receiver when the refresh broadcast arrives.
                getActivity().startService(intent);
                getActivity().setProgressBarIndeterminateVisibility(true);
            }
        } else {
            Toast.makeText(App.AppContext(), App.AppContext().getString(R.string.nonetwork), Toast.LENGTH_SHORT).show();
            // With no connection the user can't start a new booking, but the cached list shown
            // above stays visible.
            mReserveCourtButton.setEnabled(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (registered) {
            // Unregistering on pause keeps broadcasts from reaching this fragment while it is not
            // in the foreground.
            getActivity().unregisterReceiver(receiver);
            registered = false;
        }
    }

    //================================================ Helper Methods ================================================//

    /**
     * Drops reservations that have already started and shows the rest in the list.
     */
    private void loadCurrentReservation() {
        if (upcomingReservations != null) {
            // Removes items from the same list it is walking. For [past, future], item 0 is
            // removed, i drops to -1, and the loop's i++ brings it back to 0, where the former
            // item 1 now sits.
            for (int i = 0; i < upcomingReservations.size(); i++) {
                // A fresh Calendar per item gives the current time; an item is dropped once its
                // start time is earlier than now.
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                Date apptDate     = Lib.ConvertStringToDate(upcomingReservations.get(i).StartDateTime);

                if (calendar.getTimeInMillis() > apptDate.getTime()) {
                    upcomingReservations.remove(i);
                    i--;
                }
            }
            // A new adapter is built on each call, so the pruned list and any list re-read by the
            // receiver both replace what was shown.
            adapter = new CTReservationAdapter(getActivity(), upcomingReservations);
            mReservationListView.setAdapter(adapter);

            // Shows how many reservations remain after pruning.
            myImageViewText.setText(String.valueOf(upcomingReservations.size()));
        }

    }



    /**
     * Looks up the member's home club in the club database.
     */
    private void loadAccountInformation() {
        if (customerBasic != null)
        {
            // The helper is opened before the lookup and closed right after it, so no connection
            // stays open between calls.
            ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(getActivity());
            clubDBOpenHelper.open();
            clubDBOpenHelper.getClubByClubID(String.valueOf(customerBasic.ClubID));
            clubDBOpenHelper.close();
        }
    }



    /**
     * Sets up the button and list click listeners.
     */
    private void loadListeners() {
        // Listeners are set again on each call, and each set replaces the previous one. With no
        // stored customer, the button does nothing.
        mReserveCourtButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customerBasic != null) {
                    if(customerBasic.HasCourts) {
                        AnalyticsLib.TrackScreenEvent("Reserve_Rcqtball");
                        Intent intent = new Intent(getActivity(), RQReserveStepOneActivity.class);
                        startActivity(intent);
                    } else {
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        // Members without court access see an information dialog instead of the
                        // booking flow.
                        CustomDialogFragment cdf = CustomDialogFragment.newInstance("Your membership does not include courts, contact your local club to have it added to your membership","Racquetball Court Reservation");
                        cdf.show(fm,null);
                    }
                }
            }
        });
        mReservationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UpcomingReservation item = adapter.getItem(position);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // The tag lookup means a second tap while the detail fragment is still attached
                // adds no second copy.
                Fragment fragment = fm.findFragmentByTag(ReservationUpcomingFragment.class.getName());
                if (fragment == null) {
                    fragment = ReservationUpcomingFragment.newInstance(item, 2);
                    fm.beginTransaction()
                            .add(R.id.PermissionsPrompt, fragment, ReservationUpcomingFragment.class.getName())
                            .commit();
                }
            }
        });

    }

    //====================================== Broadcast Receiver classes ======================================//

    public class CTReservationBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The action is compared ignoring case against the same string the filter was built
            // with.
            if(intent.getAction().equalsIgnoreCase("com.garrorex.garrorex.intent.CTRESERVATION")) {
                // Re-reads the stored customer and reservations, then repeats onResume's three
                // load steps so the screen shows the fresh data.
                customerBasic = (CustomerBasic) util.LoadObject(getActivity(), "CustomerBasic");
                upcomingReservations = (ArrayList<UpcomingReservation>)util.LoadObject(getActivity(), "upcomingCTReservations");

                loadAccountInformation();
                loadCurrentReservation();
                loadListeners();

                getActivity().setProgressBarIndeterminateVisibility(false);
                Toast.makeText(getActivity(),"Upcoming Reservations Updated.",Toast.LENGTH_LONG).show();
            }
        }
    }


}
