/*
 * Lists the workout types passed to newInstance and lets the user pick one to add to the calendar.
 * A tap logs an analytics event labelled with the type's id. It then stores the chosen type as
 * JSON in default shared preferences under "EventType", opens ScanEventActivity with the type as
 * an extra, and dismisses. The negative button only dismisses.
 */
package com.garrorex.garrorex.mycalendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.App;
import com.google.gson.Gson;
import com.garrorex.app.EventType;
import com.garrorex.lafitnesslib.R;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class EventTypesDialogFragment extends DialogFragment {

  ArrayList<EventType> eventTypes;
  EventTypesAdapter adapter;
  ListView listview_EventTypes;

  public static EventTypesDialogFragment newInstance(ArrayList<EventType> eventTypes) {
    EventTypesDialogFragment fragment = new EventTypesDialogFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable("MyCalendar_EVENTTYPELIST", eventTypes);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    View view = getActivity().getLayoutInflater().inflate(R.layout.mycal_eventypelist, null);
    
    // The list starts empty, so a missing argument yields an empty list instead of null.
    eventTypes = new ArrayList<EventType>();
    //load the event type list passed in the arguments
    if (getArguments().getSerializable("MyCalendar_EVENTTYPELIST") != null)
      eventTypes = (ArrayList<EventType>)getArguments().getSerializable("MyCalendar_EVENTTYPELIST");

    listview_EventTypes = (ListView) view.findViewById(R.id.listview_EventTypes);

    GetEventTypes();

    listview_EventTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes the same eventTypes list the adapter was built from, so a row and its
        // item always correspond.
        final EventType item = eventTypes.get(position);
        // The label is "hl_calendar_addworkout" with the id appended, so a type id of 5 gives
        // "hl_calendar_addworkout5".
        AnalyticsLib.TrackEvent("home_loggedin", "hl_calendar", "hl_calendar_addworkout"+String.valueOf(item.EventTypeId));
        SaveEventType(item);
        Intent scanIntent = new Intent(getActivity(), ScanEventActivity.class);
        scanIntent.putExtra("MyCalendar_EVENTTYPE", item);
        scanIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(scanIntent);
        dismiss();
      }
    }); 
    builder.setTitle("Select Workout Type");
    builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener(){
      @Override
      public void onClick(DialogInterface dialog, int which){
        dismiss();
      }   
    });
    builder.setView(view);

    Dialog dialog = builder.create();
    
    return dialog;
  }

  private void SaveEventType(EventType item){
    Gson gson = new Gson();
    String EventTypeJson = gson.toJson(item);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
    SharedPreferences.Editor edit = prefs.edit();
    edit.putString("EventType", EventTypeJson);
    // commit() writes synchronously, so the saved type is persisted before ScanEventActivity is
    // started.
    edit.commit();
  }

  private void GetEventTypes(){
    adapter = new EventTypesAdapter(getActivity(), eventTypes);
    listview_EventTypes.setAdapter(adapter);
  }

}
