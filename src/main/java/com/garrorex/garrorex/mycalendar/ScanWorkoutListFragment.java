/*
 * Shows a serialized list of workouts and lets the user choose one to save. newInstance puts the
 * list in the arguments and onCreate reads it back. onResume builds a fresh ScanWorkoutListAdapter
 * over that same list each time the fragment resumes. Row clicks and the adapter's checkboxes both
 * edit the items' selected flags and keep one item chosen. The yes button saves the chosen item
 * and opens the calendar home, and the no button closes the host activity and opens the home
 * screen.
 */
package com.garrorex.garrorex.mycalendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garrorex.app.DownloadWorkoutCalendarService;
import com.garrorex.app.WorkoutCalendarDBOpenHelper;
import com.garrorex.app.WorkoutItem;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class ScanWorkoutListFragment extends Fragment {

    ListView listviewWorkoutList;
    ArrayList<WorkoutItem> list;
    ScanWorkoutListAdapter adapter;

    Button btn_yes;
    Button btn_no;

    WorkoutItem selected_item;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so the list and its selection flags, across configuration
        // changes.
        setRetainInstance(true);
        // getArguments() is assumed to be set, as newInstance does. Without the key, list stays
        // null and no adapter is ever attached.
        if (getArguments().getSerializable("MyCalendar_WORKOUTLIST") != null)
        {
            list = (ArrayList<WorkoutItem>)getArguments().getSerializable("MyCalendar_WORKOUTLIST");
        }
    }

    public static ScanWorkoutListFragment newInstance(ArrayList<WorkoutItem> mList)
    {
        ScanWorkoutListFragment fragment = new ScanWorkoutListFragment();

        // pass arguments to the fragment!
        Bundle args = new Bundle();
        args.putSerializable("MyCalendar_WORKOUTLIST", mList);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.mycal_scan_workoutlist, parent, false);
        listviewWorkoutList = (ListView) v.findViewById(R.id.listviewWorkoutList);
        listviewWorkoutList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> av, View view, int Position, long id) {
                // Applies the same single-selection rule as the adapter's UncheckAll, so clicking
                // a row or ticking its box gives the same result.
                for (int i = 0; i < list.size(); i++) {
                    // marks the clicked item as selected and unselects others
                    if (i != Position)
                        list.get(i).setSelected(false);
                    else
                        list.get(i).setSelected(true);

                }
                // notifies list of new record
                adapter.notifyDataSetChanged();
            }

        });


        btn_yes = (Button)v.findViewById(R.id.btn_yes);
        btn_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // find the record that's been selected and processes
                for (int i = 0; i < list.size(); i++) {
                    // If several flags are set, the last one in list order wins.
                    if (list.get(i).selected == true)
                        selected_item = list.get(i);
                }

                // if nothing was selected,display error message.
                if (selected_item != null) {
                    // add to database
                    SaveData(selected_item);

                    // move on to main page
                    Intent in = new Intent(getActivity(), MyCalendarHomeActivity.class);
                    startActivity(in);

                } else
                    Toast.makeText(getActivity(), "please select one", Toast.LENGTH_SHORT).show();

            }
        });

        btn_no = (Button)v.findViewById(R.id.btn_no);
        btn_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The host activity is finished before the home activity is launched, so pressing
                // back from home does not return here.
                getActivity().finish();
                Intent in = new Intent(getActivity(), MyCalendarHomeActivity.class);
                startActivity(in);
            }
        });

        return v;
    }



    @Override
    public void onResume() {
        super.onResume();
        LoadData();
    }

    /**
     * Saves the item through the shared database helper, then starts the download service with
     * action "add". Any exception is caught and ignored, so the caller opens the home page either
     * way.
     */
    private void SaveData(WorkoutItem selected_item)
    {
        try {
            WorkoutCalendarDBOpenHelper db = WorkoutCalendarDBOpenHelper.getInstance(getActivity());
            db.WorkoutCalendar_Save(selected_item);

            Intent i = new Intent(getActivity(), DownloadWorkoutCalendarService.class);
            i.putExtra("action", "add");
            getActivity().startService(i);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Runs on each resume and replaces the adapter. The list itself is reused, so earlier
     * selections remain.
     */
    private void LoadData()
    {
        if (list != null) {

            adapter = new ScanWorkoutListAdapter(getActivity(), list);
            listviewWorkoutList.setAdapter(adapter);
        }
    }
}
