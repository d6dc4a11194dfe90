/*
 * Shows one club's classes in a ListView backed by ClubClassesAdapter2. The club id arrives
 * through newInstance's "selectedClub" argument, and the class list is read from ClubDBOpenHelper
 * when the view is created, after which the list scrolls to the next class. While resumed, a local
 * receiver for the favorite-update action redraws the rows. On pause the receiver is unregistered,
 * and UpdateFavoritesService is started if the adapter saw a favorite tap.
 */
package com.garrorex.garrorex.search.clubs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.UpdateFavoritesService;
import com.garrorex.garrorex.search.findclass.FindClassDescriptionActivity;
import com.garrorex.lafitnesslib.R;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.Calendar;

public class ClubClassesFragment extends Fragment {

    boolean receiverRegistered;
    UpdateFavoriteBroadcastReceiver msgReceiver;
    private IntentFilter intentFilters;
    private String clubID;
    private ListView classView;
    private ArrayList<AerobicClass> classes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding "selectedClub", as set by newInstance; a fragment created any
        // other way has null arguments and fails here.
        clubID = getArguments().getString("selectedClub");

        // add these lines to retain fragment on orientation change
        setRetainInstance(true);

        //for onclick broadcast
        intentFilters = new IntentFilter();
        intentFilters.addAction("com.garrorex.garrorex.UpdateFavorite");
        intentFilters.addCategory(Intent.CATEGORY_DEFAULT);

    }

    public static ClubClassesFragment newInstance(String clubID) {
        Bundle args = new Bundle();
        args.putString("selectedClub", clubID);
        ClubClassesFragment fragment = new ClubClassesFragment();
        fragment.setArguments(args);
        return fragment;
    }


    ClubClassesAdapter2 classAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.search_fragment_clubclasses2, container, false);
        // Classes are read synchronously on the calling thread, with the helper opened just for
        // this query and closed right after.
        ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
        clubDBOpenHelper.open();
        classes = clubDBOpenHelper.getClassesByClubIdTimeSensitive(clubID);
        clubDBOpenHelper.close();

        classAdapter = new ClubClassesAdapter2(getActivity(), classes);
        classView = (ListView) view.findViewById(R.id.listView_findclass);
        classView.setAdapter(classAdapter);


        Calendar myCal1 = Calendar.getInstance();
        long timeInMillis = myCal1.getTimeInMillis();
        timeInMillis = timeInMillis - (1000 * 60 * 15);   // backed up 15 minutes so the last class of the day is still shown
        // Selects the first class starting after now minus 15 minutes, so at 10:00 a class that
        // began at 9:50 is still selected; if none qualifies, no selection is set and the list
        // stays at its top.
        for (int i = 0; i < classes.size(); i++) {
            if (classes.get(i).getStartTm() > timeInMillis) {
                classView.setSelection(i);
                break;
            }
        }

        // Same ListView as classView, looked up again.
        listView = (ListView) view.findViewById(R.id.listView_findclass);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                Intent goToClass = new Intent(getActivity(), FindClassDescriptionActivity.class);
                // The class object is passed whole as the "classDetail" extra, so AerobicClass
                // must be Serializable or Parcelable for this putExtra call to compile.
                goToClass.putExtra("classDetail", classAdapter.getClass(position));
                startActivity(goToClass);
            }
        });

        return view;
    }

    private ListView listView;

    @Override
    public void onResume() {
        super.onResume();

        if (msgReceiver == null) {
            msgReceiver = new UpdateFavoriteBroadcastReceiver();
        }

        // The flag keeps the receiver from being registered twice; onPause clears it after
        // unregistering.
        if (!receiverRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(msgReceiver, intentFilters);
            receiverRegistered = true;
        }
        AnalyticsLib.TrackScreen(getActivity(), getResources().getString(R.string.event_scr_club_classesTab));
    }

    @Override
    public void onPause() {
        try {
            // Favorite sync waits until pause, and the service starts only if a star was tapped in
            // this adapter; any exception, such as a null adapter, is caught so super.onPause()
            // still runs.
            if (classAdapter.FavoritesUpdated) {
                Intent intent = new Intent(App.AppContext(), UpdateFavoritesService.class);
                App.AppContext().startService(intent);
            }

            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(msgReceiver);
            receiverRegistered = false;
        } catch (Exception ex) {
        }
        super.onPause();
    }

    public class UpdateFavoriteBroadcastReceiver extends BroadcastReceiver {
        // Refreshes the class list when favorites change
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // notifyDataSetChanged reruns getView for visible rows, which reloads favorites
                // from storage and resets each star; a null action throws and is caught below.
                if (action.equals("com.garrorex.garrorex.UpdateFavorite")) {
                    classAdapter.notifyDataSetChanged();
                }
            } catch (Exception ex) {
            }
        }
    }
}
