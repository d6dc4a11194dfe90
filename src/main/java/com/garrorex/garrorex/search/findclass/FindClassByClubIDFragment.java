/*
 * Lists one club's class schedule and scrolls to the first class that started less than 15 minutes
 * ago or is still to come. The classes and club are loaded once in onResume, and the action bar
 * subtitle shows the club address. Tapping a row opens FindClassDescriptionActivity, and the menu
 * item opens driving directions to the club's coordinates. An "UpdateFavorite" local broadcast
 * makes the adapter redraw its rows. The receiver is registered on the first resume and
 * unregistered in onDestroy.
 */
package com.garrorex.garrorex.search.findclass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.BaseActivity;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.search.clubs.ClubClassesAdapter2;
import com.garrorex.lafitnesslib.R;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.Calendar;

public class FindClassByClubIDFragment extends Fragment {

    /**
     * Both listView and classView are bound to the same list widget. classView receives the
     * adapter, and listView receives the click listener.
     */
    private ListView listView;
    private ArrayList<AerobicClass> classes;

    private ClubClassesAdapter2 classAdapter;
    private String clubID;
    private Club club;
    private ListView classView;

    UpdateFavoriteBroadcastReceiver msgReceiver;
    private IntentFilter intentFilters;
    /**
     * Tracks registration so onResume registers the receiver only once and onDestroy unregisters
     * it only if it was registered.
     */
    boolean receiverRegistered;

    public static Fragment newInstance(String clubID) {
        Bundle args = new Bundle();
        args.putString("selectedClub", clubID);
        Fragment fragment = new FindClassByClubIDFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsLib.TrackScreenEvent("FindClass_Club_ClassSchedule");
        clubID = getArguments().getString("selectedClub");
        // The instance is retained, so classes survives rotation and onResume skips the reload.
        // Views are rebuilt, and onCreateView reattaches the existing adapter to the new list.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // Matches the favorite-update action with the default category. onReceive checks the
        // action again before acting.
        intentFilters = new IntentFilter();
        intentFilters.addAction("com.garrorex.garrorex.UpdateFavorite");
        intentFilters.addCategory(Intent.CATEGORY_DEFAULT);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (msgReceiver == null)
            msgReceiver = new UpdateFavoriteBroadcastReceiver();
        // The flag prevents registering the receiver twice across repeated resumes. It is
        // unregistered in onDestroy.
        if (!receiverRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(msgReceiver, intentFilters);
            receiverRegistered = true;
        }
        // Classes are loaded only on the first resume. Later resumes, including those after
        // rotation, reuse the retained list.
        if (classes == null) {
            try {
                ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());
                clubDB.open();
                classes = clubDB.getClassesByClubIdTimeSensitive2(clubID);
                club = clubDB.getClubByClubID(clubID);
            } catch (Exception ex) {
            }

            ((BaseActivity) getActivity()).getSupportActionBar().setSubtitle(club.getAddress());

            //set up adapter
            classAdapter = new ClubClassesAdapter2(getActivity(), classes);
            classView.setAdapter(classAdapter);

            //scroll to next available class
            long startData = Calendar.getInstance().getTimeInMillis() - 15 * 60 * 1000;
            for (int i = 0; i < classes.size(); i++) {
                if (classes.get(i).getStartTm() > startData) {
                    classView.setSelection(i);
                    break;
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        if (receiverRegistered) {
            // LocalBroadcastManager.getInstance returns the same singleton for the application
            // context as for the activity, so this removes the receiver registered in onResume.
            LocalBroadcastManager.getInstance(App.AppContext()).unregisterReceiver(msgReceiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.search_fragment_clubclasses2, parent, false);

        // After rotation the retained adapter is reattached to the newly inflated list.
        classView = (ListView) v.findViewById(R.id.listView_findclass);
        if (classAdapter != null)
            classView.setAdapter(classAdapter);

        listView = (ListView) v.findViewById(R.id.listView_findclass);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //send event
                AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_findclass), "nearMe", "selectedClubClassSchedule_selectClass");


                Intent intent = new Intent(getActivity(), FindClassDescriptionActivity.class);
                // The adapter's getClass(position) supplies the tapped class, which is sent under
                // the "classDetail" extra.
                intent.putExtra("classDetail", classAdapter.getClass(position));
                startActivity(intent);
            }
        });

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
        inflater.inflate(R.menu.search_class_nearme_directions, menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_SearchDirections) {
            try {
                AnalyticsLib.TrackScreenEvent("FindClass_Club_Directions");
                AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_findclass), "nearMe", "selectedClubClassSchedule_drivingDirections");

                // Builds a maps directions URL with the club's latitude and longitude as the
                // destination.
                Intent navigation = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?f=d&daddr=" + club.getLatitude() + "," + club.getLongitude()));
                startActivity(navigation);

                return true;
            } catch (Exception ex) {
                // Any failure, such as no app able to open the URL, returns false, so the item is
                // treated as unhandled.
                return false;
            }
        }
        return false;
    }

    /**
     * Redraws the list when another screen broadcasts a favorite change. Exceptions are ignored,
     * for example when no adapter exists yet.
     */
    public class UpdateFavoriteBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("com.garrorex.garrorex.UpdateFavorite")) {
                    classAdapter.notifyDataSetChanged();
                }
            } catch (Exception ex) {
            }
        }
    }

 }
