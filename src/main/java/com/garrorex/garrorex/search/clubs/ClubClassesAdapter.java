/*
 * Adapts a list of class schedules to an expandable list. Each schedule is a group showing its
 * title, and each of its classes is a child row showing start time and name. For logged-in users,
 * each child row gets an overflow icon whose popup menu toggles the class in the saved favorites.
 * The popup also holds a calendar-reminder action that adds an appointment at the class's next
 * weekly occurrence. Favorites are read through Util.LoadObject under the key "FavoriteClasses"
 * and changed through AppUtil.
 */
package com.garrorex.garrorex.search.clubs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AerobicClassSchedule;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.FavoriteClasses3;
import com.garrorex.app.UserPreferences;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Group positions index the classes list. Child positions index that group's getAllClasses list.
 */
@Deprecated
public class ClubClassesAdapter extends BaseExpandableListAdapter {

    /**
     * The list passed to the constructor, stored by reference. Every group and child lookup
     * indexes into it.
     */
    private ArrayList<AerobicClassSchedule> classes;
    private LayoutInflater inflater;
    private Context context;

    SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Parses class times written as hour, minutes and an AM/PM marker, such as "9:30AM". It is the
     * only format used when computing the reminder's start and duration.
     */
    SimpleDateFormat sdfTime = new SimpleDateFormat("h:mma");
    SimpleDateFormat sdfSimple = new SimpleDateFormat("HH:mm:ss");
    SimpleDateFormat sdfCorrect = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * This is the number of milliseconds in a day: 24 × 60 × 60 × 1000 =
     * 86,400,000.
     */
    private final long MILLIS_IN_DAY = 24 * 60 * 60 * 1000;


    public ClubClassesAdapter(Context context, ArrayList<AerobicClassSchedule> groups) {
        classes = groups;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Replaces the inflater that getGroupView and getChildView use for new rows.
     */
    public void setInflater(LayoutInflater inflater, Activity activity) {
        this.inflater = inflater;
    }

    @Override
    public int getGroupCount() {
        return classes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // getChildrenCount uses getClassCount, while getChild and getChildView index
        // getAllClasses, so the two must agree for child positions to stay in range.
        return classes.get(groupPosition).getClassCount();
    }



    @Override
    public Object getGroup(int groupPosition) {
        return classes.get(groupPosition).getTitle();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return classes.get(groupPosition).getAllClasses().get(childPosition);
    }


    @Override
    public long getGroupId(int groupPosition) {
        // Ids are simply positions. Group ids come from the group index, and child ids repeat
        // across groups.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as is; only a null one is inflated, so the text is
        // always rewritten below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_fragment_listparent, null);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.textView_SearchClubParent);
        textView.setText(classes.get(groupPosition).getTitle());

        return convertView;

    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Looks up the rows and the current user preferences on every bind. The prefs supply the
        // calendar id and reminder time used later by the reminder action.
        final ArrayList<AerobicClass> children = classes.get(groupPosition).getAllClasses();
        final Lib lib = new Lib();
        final Util util = new Util();
        final AppUtil appUtil = new AppUtil();
        final UserPreferences prefs = appUtil.GetUserPreferences(context) ;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_fragment_clubclasseschild, null);
        }




        TextView textView = (TextView) convertView.findViewById(R.id.textView_SearchClubDetailTime);
        textView.setText(children.get(childPosition).getStartTime());

        textView = (TextView) convertView.findViewById(R.id.textView_SearchClubDetailDescription);
        textView.setText(children.get(childPosition).getClassName());


        ImageView imageOverflow = ((ImageView) convertView.findViewById(R.id.imageView_clubClassOverflow));
        imageOverflow.setTag(R.drawable.ic_menu_moreoverflow_normal_holo_light);

        // Logged-out users get no overflow icon. Only in the other branch is a click listener
        // attached.
        if (!lib.IsUserLoggedIn(context)) {
            imageOverflow.setVisibility(View.GONE);
        } else {
            imageOverflow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The listener captures children and childPosition from this bind. A click
                    // therefore acts on the class the row showed when it was bound.
                    final AerobicClass classSelected = children.get(childPosition);

                    final String clubID = children.get(childPosition).getClubID();
                    final String classID = String.valueOf(children.get(childPosition).getClassID());

                    // The club record is read once per popup while the database is open. Its
                    // address and city become the calendar event's location.
                    ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());
                    clubDB.open();
                    final Club curClub = clubDB.getClubByClubID(clubID);
                    clubDB.close();

                    //Creating the instance of PopupMenu
                    final PopupMenu popup = new PopupMenu(context, view);
                    //Inflating the Popup using xml file
                    popup.getMenuInflater().inflate(R.menu.search_club_classoverflow, popup.getMenu());

                    Menu m = popup.getMenu();

                    MenuItem menuItem = m.findItem(R.id.menu_AddtoFavorite);

                    // The saved favorites set the item's title to "remove" or "add". If nothing is
                    // saved yet (null), the title from the menu resource is left unchanged.
                    FavoriteClasses3 fc3 = (FavoriteClasses3) util.LoadObject(context, "FavoriteClasses");

                    if (fc3 != null) {
                        if (fc3.containsId(clubID, classID)) {
                            menuItem.setTitle(R.string.removeFavorites);
                        } else {
                            menuItem.setTitle(R.string.addToFavorite);
                        }
                    }

                    MenuItem menuItem2 = m.findItem(R.id.menu_SetReminder);
                    // The reminder item is hidden every time the popup is built.
                    menuItem2.setVisible(false);



                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            int id = item.getItemId();



                            if (id == R.id.menu_AddtoFavorite) {

                                AnalyticsLib.TrackEvent(context.getResources().getString(R.string.event_cat_favorites),"Find Club","Favorite Class");

                                // Favorites are loaded again at click time, so the toggle acts on
                                // the state when the item is chosen rather than when the popup
                                // opened.
                                FavoriteClasses3 fc3 = (FavoriteClasses3) util.LoadObject(context, "FavoriteClasses");

                                MenuItem menuItem = popup
                                        .getMenu()
                                        .findItem(R.id.menu_AddtoFavorite);

                                if (fc3 != null) {
                                    if (fc3.containsId(clubID,classID)) {
                                        menuItem.setTitle(R.string.addToFavorite);
                                        appUtil.RemoveFavoriteClass(clubID, classID);
                                    } else {
                                        menuItem.setTitle(R.string.removeFavorites);
                                        appUtil.AddFavoriteClass(children.get(childPosition).getClubID(), String.valueOf(children.get(childPosition).getClassID()));
                                    }
                                } else {
                                    menuItem.setTitle(R.string.removeFavorites);
                                    appUtil.AddFavoriteClass(children.get(childPosition).getClubID(), String.valueOf(children.get(childPosition).getClassID()));
                                }


                                return true;
                            } else if (id == R.id.menu_SetReminder) {
                                AnalyticsLib.TrackEvent(context.getResources().getString(R.string.event_cat_favorites),"Find Club","Add to Calendar");

                                try {
                                    CalendarLib cl = new CalendarLib();

                                    Calendar cNow = Calendar.getInstance();
                                    // daysBetween counts forward to the class's day. For example,
                                    // on Friday (6) with a Monday class (2) it is 7 − 6 + 2 = 3.
                                    // For a class on the same day it stays 0.
                                    int curDay = cNow.get(Calendar.DAY_OF_WEEK); // setting 2 Monday setting 3 Tuesday... setting 1 sunday, setting 7 satuday
                                    int targetDay = classSelected.getDayId();
                                    int daysBetween = 0;
                                    if (targetDay > curDay) {
                                        daysBetween = targetDay - curDay;
                                    } else if (targetDay < curDay) {
                                        daysBetween = 7 - curDay + targetDay;
                                    }


                                    String sTime = classSelected.getStartTime();

                                    // Parsing the time alone gives a date with no real day, so
                                    // only its time fields are copied onto today's calendar below.
                                    Date dStartTime = sdfTime.parse(sTime);
                                    Calendar sTimeCal = Calendar.getInstance();
                                    sTimeCal.setTime(dStartTime);

                                    Calendar closeTime = Calendar.getInstance();
                                    closeTime.set(Calendar.HOUR, sTimeCal.get(Calendar.HOUR));
                                    closeTime.set(Calendar.HOUR_OF_DAY, sTimeCal.get(Calendar.HOUR_OF_DAY));
                                    closeTime.set(Calendar.MINUTE, sTimeCal.get(Calendar.MINUTE));
                                    closeTime.set(Calendar.SECOND, sTimeCal.get(Calendar.SECOND));
                                    closeTime.set(Calendar.MILLISECOND, sTimeCal.get(Calendar.MILLISECOND));
                                    closeTime.set(Calendar.AM_PM, sTimeCal.get(Calendar.AM_PM));

                                    // The multiplication happens in long because MILLIS_IN_DAY is
                                    // long, so 7 days (604,800,000 ms) does not overflow int.
                                    long newClosedTime = closeTime.getTimeInMillis() + daysBetween * MILLIS_IN_DAY;
                                    Date startDate = new Date(newClosedTime);

                                    String eTime = classSelected.getEndTime();
                                    Date dEndTime = sdfTime.parse(eTime);
                                    // Duration is in minutes from the two parsed times: "9:00AM"
                                    // to "10:00AM" gives 3,600,000 ms / 60,000 = 60.
                                    long duration = (dEndTime.getTime() - dStartTime.getTime()) / (60 * 1000);



                                    // This can only be true when daysBetween is 0 and the class
                                    // time has already passed today. Any later day starts after
                                    // today's midnight, so it is already in the future. In that
                                    // case the start moves to the same time one week later.
                                    if (Calendar.getInstance().getTimeInMillis() > newClosedTime) {
                                        long newClosedTime2 = closeTime.getTimeInMillis() + 7 * MILLIS_IN_DAY;
                                        startDate = new Date(newClosedTime2);
                                    }

                                    // The event goes into the calendar chosen in the user
                                    // preferences, with the preferred reminder time. Only a
                                    // positive event id counts as success and shows the toast.
                                    long eventID = cl.AddAppointment(prefs.calendarId
                                            , classSelected.getClassName(), classSelected.getClassDescription()
                                            , curClub.getAddress() + " " + curClub.getCityState(), startDate
                                            , duration, false, prefs.calendarReminderTime, 1);

                                    if (eventID > 0) {
                                        Toast.makeText(context, "Reminder Set", Toast.LENGTH_SHORT).show();
                                    }

                                    return true;
                                } catch (Exception ex) {
                                    return false;
                                }
                            } else
                                return false;
                        }
                    });

                    popup.show();//showing popup menu
                }
            });
        }

        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holds a group position, a child position and a button for a row.
     */
    protected class ViewHolder {
        protected int groupPosition;
        protected int childPosition;
        protected Button button;
    }

}
