/*
 * Renders the user's calendar workouts as list rows and offers per-row actions through a popup
 * menu. getView reuses rows through a ViewHolder and formats the start and end millis as "h:mm a".
 * It shows end time and trainer only for certain event types. The menu's Remove action reuses
 * EventScanDialogFragment in "remove" mode. Update Notes opens an edit dialog that saves the notes
 * locally, restarts the hosting activity and starts DownloadWorkoutCalendarService with "update".
 * The context passed in must be a FragmentActivity, because both dialog paths cast it.
 */
package com.garrorex.garrorex.mycalendar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.garrorex.app.DownloadWorkoutCalendarService;
import com.garrorex.app.WorkoutCalendarDBOpenHelper;
import com.garrorex.app.WorkoutItem;
import com.garrorex.lafitnesslib.R;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MyCalWorkoutDetailAdapter extends ArrayAdapter<WorkoutItem> {
  private ArrayList<WorkoutItem> ItemList;
  Context mContext;

  public MyCalWorkoutDetailAdapter(Context mContext, ArrayList<WorkoutItem> ItemList) {
    super(mContext, R.layout.mycal_workout_item, ItemList);
    this.mContext = mContext;
    this.ItemList = ItemList;
  }
  
  @Override
  public int getCount() {
    return ItemList.size();
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final WorkoutItem item = getItem(position);
    ViewHolder holder;

    // A recycled row carries the ViewHolder set in its tag when it was first inflated. Every field
    // is rebound below, so nothing from the row's previous item survives.
    if (convertView != null) {
        holder = (ViewHolder) convertView.getTag();
    } else {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView =  mInflater.inflate(R.layout.mycal_workout_item, parent, false);

        holder = new ViewHolder();
        holder.ClubName = (TextView)convertView.findViewById(R.id.textView_ClubName);
        holder.WorkoutName = (TextView)convertView.findViewById(R.id.textView_WorkoutName);
        holder.StartTime = (TextView) convertView.findViewById(R.id.textView_workout_StartTime);
        holder.EndTime = (TextView) convertView.findViewById(R.id.textView_workout_EndTime);
        holder.InstructorName = (TextView) convertView.findViewById(R.id.textView_Trainer);
        holder.Notes = (TextView)convertView.findViewById(R.id.textview_detail);
        holder.UpdateNotes = (TextView)convertView.findViewById(R.id.textView_UpdateNotes);
        holder.btn_Menu = (ImageButton)convertView.findViewById(R.id.btn_menu);
        
        convertView.setTag(holder);    
    }

    holder.WorkoutName.setText(item.EventDescription);
    holder.ClubName.setText(item.ClubName);
    holder.InstructorName.setText(item.InstructorName);
    
    holder.StartTime.setText(ConvertToTime(item.LongStartDate));
    holder.EndTime.setText(ConvertToTime(item.LongEndDate));

    // Types 1 and 103 show end time and trainer. For all other types the end time is INVISIBLE,
    // which keeps its space, and the trainer is GONE, which removes it from the layout.
    if (item.EventTypeID == 1 || item.EventTypeID == 103){
      holder.EndTime.setVisibility(View.VISIBLE);
      holder.InstructorName.setVisibility(View.VISIBLE);
    }else{
      holder.EndTime.setVisibility(View.INVISIBLE);
      holder.InstructorName.setVisibility(View.GONE);
    }

    holder.Notes.setText(item.Notes);
    // Notes must be non-null here. An empty string hides the notes view and labels the action "Add
    // Notes".
    if (item.Notes.isEmpty()){
      holder.UpdateNotes.setText("Add Notes");
      holder.Notes.setVisibility(View.GONE);
    }
    else {
      holder.UpdateNotes.setText("Update Notes");
      holder.Notes.setVisibility(View.VISIBLE);
    }

    // The click listener reads the workout from the button's tag, which is reset on each bind, so
    // a recycled row acts on the item it currently shows.
    holder.btn_Menu.setTag(item);
    holder.btn_Menu.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final WorkoutItem workout = (WorkoutItem)v.getTag();
        PopupMenu popup = new PopupMenu(mContext, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.calendar_popmenu, popup.getMenu());
        popup.show(); 
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem item) {
              int itemId = item.getItemId();
              if (itemId == R.id.menu_Remove) {
                HideCalendarDialog(workout);
              } else if (itemId == R.id.menu_UpdateNotes) {
                AddNotesDialog(workout);
              }
              return false;
          }
      });
        
      }
    });

    holder.UpdateNotes.setTag(item);

    return convertView;
  } 

  private String ConvertToTime(long DateTime){
    // Locale.US keeps the AM/PM marker in English, and the time is rendered in the device's
    // default time zone. For example, millis for 18:05 local time give "6:05 PM".
    SimpleDateFormat formatTime = new SimpleDateFormat("h:mm a", Locale.US);
    String str = formatTime.format(DateTime);
    return str;
  }

  private void AddNotesDialog(final WorkoutItem item){
    String title = item.Notes.isEmpty() ? "Add Notes" : "Update Notes";
    final EditText input = new EditText(mContext);
    input.setText(item.Notes);
    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    builder.setView(input);
    builder.setTitle(title)
    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {          
      public void onClick(DialogInterface dialog, int which) {
        AnalyticsLib.TrackEvent("home_loggedin", "hl_calendar", "hl_calendar_addnotes");
        // The item is changed in place before the database update, so the adapter's list also
        // holds the new text.
        item.Notes = input.getText().toString();
        //update row on local db
        WorkoutCalendarDBOpenHelper.getInstance(mContext).WokroutCalendar_NotesUpdate(item);
        // This reuses the intent that launched the current activity, finishes that activity and
        // starts it again, so the list reloads from the database. NO_ANIMATION hides the
        // transition.
        Intent intent = ((Activity)mContext).getIntent();
        //restart activity for updated data
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        ((Activity)mContext).finish();
        mContext.startActivity(intent);
        //update remote db
        Intent mServiceIntent = new Intent(mContext, DownloadWorkoutCalendarService.class);
        mServiceIntent.putExtra("action", "update");
        mContext.startService(mServiceIntent);
      }
    })
    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    })
    .show();
  }

  /**
   * Caches the row's view lookups so findViewById runs once per inflated row rather than on every
   * bind.
   */
  static class ViewHolder{
    TextView WorkoutName;
    TextView ClubName;
    TextView StartTime;
    TextView EndTime;
    TextView InstructorName;
    TextView Notes;
    TextView UpdateNotes;
    ImageButton btn_Menu;
  }

  private void HideCalendarDialog(final WorkoutItem item){
    ConfirmRemoveDialog(item);
  }

  private void ConfirmRemoveDialog(WorkoutItem item){
    // This cast requires the adapter to have been created with a FragmentActivity context. Any
    // other context throws ClassCastException here.
    FragmentManager fm = ((FragmentActivity)mContext).getSupportFragmentManager();
    EventScanDialogFragment eventTypeDialog = EventScanDialogFragment.newInstance(item, "remove");
    eventTypeDialog.show(fm, null);
  }

}
