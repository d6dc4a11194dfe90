/*
 * Lists classes taught by the chosen instructors at clubs within the search distance of a given
 * location. The arguments from newInstance are read in onCreate. loadData queries the database on
 * the first resume, builds the adapter, and scrolls to the first class no more than 15 minutes
 * past its start. Tapping a row opens FindClassDescriptionActivity for that class.
 */
package com.garrorex.garrorex.search.findclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.App;
import com.BaseActivity;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.lafitnesslib.R;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.Calendar;

public class FindClassByInstructorFragment extends Fragment {

    private ListView listView;
    private ArrayList<AerobicClass> classes;
    private double latitude = 0;
    private double longitude = 0;
    /**
     * The default is empty. An empty id string skips the query, so classes stays null.
     */
    private String instructorIds = "";
    private int distance;
    private FindClassListAdapter adapter;

    public static Fragment newInstance(double latitude,double longitude,String instructorIds, int distance) {
        Bundle args = new Bundle();
        args.putString("selectedInstructor", instructorIds);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putInt("userDistanceSearch", distance);
        Fragment fragment = new FindClassByInstructorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instructorIds = getArguments().getString("selectedInstructor");
        latitude= getArguments().getDouble("latitude");
        longitude=getArguments().getDouble("longitude");
        distance = getArguments().getInt("userDistanceSearch");
        // With the instance retained, classes stays loaded across rotation, so loadData runs once.
        // A recreated listView gets the kept adapter again in onResume.
        setRetainInstance(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.findclass_fragment_list, parent, false);
        ((BaseActivity) getActivity()).getSupportActionBar().setSubtitle("Classes with Favorite Instructors");
        listView = (ListView) v.findViewById(R.id.listView_findclass);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AnalyticsLib.TrackScreenEvent("FindClass_SelectSchedulebyClassType");

                Intent intent = new Intent(getActivity(), FindClassDescriptionActivity.class);
                intent.putExtra("classDetail", adapter.getClass(position));
                startActivity(intent);
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume loads the data. A later resume only reattaches the retained adapter
        // when a recreated list has none.
        if (classes == null) {
            this.loadData();
        } else if (adapter != null && listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        }
    }


    private void loadData(){

        ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());
        clubDB.open();
        // With no instructor ids, classes stays null. The size() call below then throws, the
        // exception is swallowed, and the list stays empty. The next resume tries again because
        // classes is still null.
        if(instructorIds.length()>0)
            classes=clubDB.getNearestClubsClassScheduleTimeSensitive2(latitude,longitude,instructorIds,distance);

        try {
            // An empty result creates no adapter, so the list is left without one.
            if (classes.size() > 0) {
                adapter = new FindClassListAdapter(getActivity(), classes);
                // These flags make each row show the club distance and the class name.
                adapter.showDistance=true;  //show distance
                adapter.showClassName=true;  //show class name
                listView.setAdapter(adapter);
                // The same 15-minute cutoff as the club schedule: the first class later than now
                // minus 900000 ms is selected.
                long startData = Calendar.getInstance().getTimeInMillis() - 15 * 60 * 1000;
                for (int i = 0; i < classes.size(); i++) {
                    if (classes.get(i).getStartTm() > startData) {
                        listView.setSelection(i);
                        break;
                    }
                }
            }
        }catch (Exception ex) {}
    }

 }
