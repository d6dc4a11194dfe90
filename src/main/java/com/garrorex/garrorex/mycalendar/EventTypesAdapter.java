/*
 * Shows each EventType's EventDescription as one row inflated from mycal_eventype_listitem.
 */
package com.garrorex.garrorex.mycalendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.app.EventType;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class EventTypesAdapter extends ArrayAdapter<EventType> {
  ArrayList<EventType> EventTypeList;
  Context mContext;

  public EventTypesAdapter(Context context, ArrayList<EventType> eventTypeList) {
    super(context, R.layout.mycal_eventype_listitem, eventTypeList);
    mContext = context;
    EventTypeList = eventTypeList;
  }

  @Override
  public int getCount() {
    // The count comes from the same list reference handed to the ArrayAdapter constructor, so it
    // matches what getItem indexes.
    return EventTypeList.size();
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    EventType item = getItem(position);
    LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // A fresh row is inflated on every call and convertView is ignored, so rows are not recycled.
    View view =  mInflater.inflate(R.layout.mycal_eventype_listitem, parent, false);
    
    TextView eventDescription = (TextView)view.findViewById(R.id.textview_EventType);    
    eventDescription.setText(item.EventDescription);
    
    return view;
  } 
  
}
