/*
 * Fills each row of a club's class list with an AerobicClass: time, name, instructor, substitute
 * or cancellation text, a reservable label and a favorite star. getView picks the star icon by
 * building a FavoriteClass2 key with CreateFavoriteClass and looking it up in the favorites stored
 * under "FavoriteClasses". Tapping the star runs AddToFavorites, which builds the same key and
 * toggles it in storage. Adding a class may also store its instructor. The change is queued and
 * then broadcast with the action "com.garrorex.garrorex.UpdateFavorite". The public
 * FavoritesUpdated flag records that a tap happened, so the owner can react later.
 */
package com.garrorex.garrorex.search.clubs;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.FavoriteClass2;
import com.garrorex.app.FavoriteClasses3;
import com.garrorex.app.FavoriteInstructor2;
import com.garrorex.app.FavoriteInstructors2;
import com.garrorex.app.FavoritesChangeQueueManager;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ClubClassesAdapter2 extends ArrayAdapter<AerobicClass> {
    private Context context;
    private ArrayList<AerobicClass> classes;
    /**
     * Set to true on a star tap and read by the owning fragment when it pauses; the constructor
     * starts it at false.
     */
    public boolean FavoritesUpdated;
    Util util;

    public ClubClassesAdapter2(Context context, ArrayList<AerobicClass> classes) {
        super(context, R.layout.findclass_fragment_clublistdetail, classes);
        this.context = context;
        this.classes = classes;
        FavoritesUpdated = false;
        util = new Util();
    }

    /**
     * Returns the AerobicClass at position from the same list given to the ArrayAdapter
     * superclass, so positions from ListView callbacks map directly; an out-of-range position
     * throws IndexOutOfBoundsException from ArrayList.
     */
    public AerobicClass getClass(int position) {
        return this.classes.get(position);
    }
    boolean isPopped = false;
    double width;
    double height;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        // Rows are recycled, so convertView may carry visibility, text and color from another
        // class; the branches below set these explicitly instead of relying on layout defaults.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.search_fragment_clubclasseschild, parent, false);
        } else {
            rowView = convertView;
        }

        AerobicClass ac = classes.get(position);

        ((TextView) rowView.findViewById(R.id.textView_SearchClubDetailTime)).setText(ac.getDay() + " - " + ac.getStartTime());
        TextView description = (TextView) rowView.findViewById(R.id.textView_SearchClubDetailDescription);
        description.setText(ac.getClassName());
        TextView sub = (TextView) rowView.findViewById(R.id.txtSubstitute);
        TextView instructor = (TextView) rowView.findViewById(R.id.textView_SearchClubDetailInstructor);
        TextView txtReservable = (TextView) rowView.findViewById(R.id.txtReservable);

        Lib lib = new Lib();


        ImageView imageView_AddFavorite = (ImageView) rowView.findViewById(R.id.imageView_AddFavorite);
        if (lib.IsUserLoggedIn(getContext())) {
            // The row's class is stored as the view tag and read back in onClick, so the listener
            // works from whatever class the row currently shows.
            imageView_AddFavorite.setTag(ac);
            imageView_AddFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AerobicClass o = (AerobicClass) v.getTag();
                    AddToFavorites(o, (ImageView) v);
                    // Set after the toggle; the fragment reads this in onPause to decide whether
                    // to start UpdateFavoritesService.
                    FavoritesUpdated = true;
                }
            });


            int classId = ac.getClassID();
            int classSubstitudeId;

            if (ac.isSubstituteClass()) {
                classSubstitudeId = ac.getClassSubstituteId();
            }
            // Favorites are reloaded from storage on every bind; a null result, as when nothing
            // has been saved yet, becomes an empty set, so every star shows as off.
            FavoriteClasses3 lFavoriteClasses = (FavoriteClasses3) util.LoadObject(context, "FavoriteClasses");
            if (lFavoriteClasses == null) {
                lFavoriteClasses = new FavoriteClasses3();
            }

            // The key must be built exactly as AddToFavorites builds it (same class id choice, day
            // id and normalized hours), otherwise a saved favorite would not light its star.
            FavoriteClass2 fc = CreateFavoriteClass(ac);

            if (lFavoriteClasses.containsId(fc.ClubId, fc.ClassId, fc.ClassDay, fc.ClassHours)) {
                imageView_AddFavorite.setImageResource(R.drawable.favorite_on);
            } else {
                imageView_AddFavorite.setImageResource(R.drawable.favorite_off);
            }
        } else {
            // INVISIBLE rather than GONE keeps the star's space, so logged-out rows keep the same
            // layout.
            imageView_AddFavorite.setVisibility(View.INVISIBLE);
            rowView.findViewById(R.id.txtFavoriteLabel).setVisibility(View.INVISIBLE);
        }

        // A cancelled class reuses the substitute line for the cancellation message and hides the
        // instructor and reservable label; name and time stay as set above.
        if (ac.isCancelled()) {
            instructor.setVisibility(View.GONE);
            sub.setVisibility(View.VISIBLE);
            sub.setText(ac.getCancelledMessage());
            txtReservable.setVisibility(View.GONE);
        } else {
            // instructor name
            String iName = ac.getIntructorName();
            // A null instructor name is treated as empty, which hides the instructor line.
            if (iName == null) {
                iName = "";
            }
            if (iName.length() > 0) {
                instructor.setVisibility(View.VISIBLE);
                instructor.setText(iName);
            } else {
                instructor.setVisibility(View.GONE);
            }


            // substitute
            int defaultColor = 0;
            // A throwaway TextView supplies the theme's default text color, used below to undo the
            // substitute color on a recycled row.
            TextView tv = new TextView(context);
            defaultColor = tv.getCurrentTextColor();

            int color = context.getResources().getColor(R.color.laf_class_substitude);
            // For a substitute class, the description and instructor lines show the substitute
            // class name and substitution message in the substitute color, and the substitute line
            // falls back to the regular instructor name when no substitute name is set.
            if (ac.isSubstituteClass()) {
                description.setTextColor(color);
                description.setText(ac.getSubstituteClassName());
                instructor.setTextColor(color);
                instructor.setText(ac.getClassSubstitutionMessage());
                sub.setVisibility(View.VISIBLE);
                String sName = ac.getSubstituteName();
                if (sName.length() > 0) {
                    sub.setText(sName);
                } else {
                    sub.setText(ac.getIntructorName());
                }
            } else {
                description.setTextColor(defaultColor);
                instructor.setTextColor(defaultColor);

                // Without a class substitution, the substitute line shows only when
                // getSubstitute() is non-empty.
                String sName = ac.getSubstitute();
                if (sName.length() > 0) {
                    sub.setText(sName);
                    sub.setVisibility(View.VISIBLE);
                } else {
                    sub.setVisibility(View.GONE);
                }
            }

            // Brand 4 shows the reservable label only when the user has the cycle service; other
            // brands go straight to the canReserve check.
            if (App.BrandId == 4) {
                if (App.BrandId != 4 || Lib.userHasCycleService()) {
                    if (ac.canReserve()) {
                        // Reservable only inside the window 0 < MinutesUntilClassStart <=
                        // reserveAheadTime(); with a 60-minute window, a class 30 minutes out
                        // shows the label, while one 90 minutes out or already started does not.
                        if (ac.MinutesUntilClassStart <= ac.reserveAheadTime() && ac.MinutesUntilClassStart > 0) {
                            txtReservable.setVisibility(View.VISIBLE);
                        } else {
                            txtReservable.setVisibility(View.GONE);
                        }
                    } else {
                        txtReservable.setVisibility(View.GONE);
                    }
                } else {
                    txtReservable.setVisibility(View.GONE);
                }
            } else {
                if (ac.canReserve()) {
                    if (ac.MinutesUntilClassStart <= ac.reserveAheadTime() && ac.MinutesUntilClassStart > 0) {
                        txtReservable.setVisibility(View.VISIBLE);
                    } else {
                        txtReservable.setVisibility(View.GONE);
                    }
                } else {
                    txtReservable.setVisibility(View.GONE);
                }
            }
        }

        return rowView;
    }


    /**
     * Toggles one class as a favorite. Removing a class leaves favorite instructors untouched,
     * while adding a class also adds its instructor when that instructor is missing. Each change
     * is saved immediately, queued through FavoritesChangeQueueManager and announced by
     * SendBroadcast.
     */
    private void AddToFavorites(AerobicClass c, ImageView imageView) {
        AnalyticsLib.TrackScreenEvent("FindClass_AddClasstoFavorites");

        FavoriteInstructors2 lFavoriteInstructors = (FavoriteInstructors2) util.LoadObject(context, "FavoriteInstructors");
        int InstructorId = c.getInstructorId();
        if (lFavoriteInstructors == null)
            lFavoriteInstructors = new FavoriteInstructors2();

        // For a substitute class with a positive substitute instructor id, that instructor is
        // favored instead of the scheduled one.
        if (c.isSubstituteClass() && c._substituteInstructorId > 0) {
            InstructorId = c._substituteInstructorId;
        }
        FavoriteInstructor2 p = new FavoriteInstructor2(InstructorId);

        FavoriteClasses3 lFavoriteClasses = (FavoriteClasses3) util.LoadObject(context, "FavoriteClasses");
        if (lFavoriteClasses == null) {
            lFavoriteClasses = new FavoriteClasses3();
        }


        // Same key-building steps as CreateFavoriteClass; both must stay in step for the star in
        // getView to match what is saved here.
        int classId = c.getClassID();
        if (c.isSubstituteClass()) {
            classId = c.getClassSubstituteId();
        }
        FavoriteClass2 fc = new FavoriteClass2(c.getClubID(), String.valueOf(classId));
        fc.ClassDay = c.getDayId();
        String s;
        // Any exception in the steps below is caught, and ClassHours then keeps whatever the
        // FavoriteClass2 constructor gave it.
        try {
            // Worked example: "Next @ 6:30 PM" loses "Next" and "@", is trimmed to "6:30 PM",
            // becomes "6:30PM", parses with hh:mma and is stored as "18:30:00.000"; "Noon" becomes
            // "12:00PM" and yields "12:00:00.000".
            s = c.getStartTime().replace("Next", "");
            s = s.replace("Noon", "12:00PM");
            s = s.replace("Midnight", "12:00AM");
            s = s.replace("@", "");
            s = s.trim().replace(" AM", "AM");
            s = s.replace(" PM", "PM");
            SimpleDateFormat format = new SimpleDateFormat("hh:mma");
            Date date;
            try {
                date = format.parse(s);
            } catch (java.text.ParseException e) {
                // The start time was written by FormatLocalTime in the device locale.
                date = com.garrorex.lib.Lib.ParseLocalTime(c.getStartTime().trim());
            }
            Calendar now = Calendar.getInstance();
            now.setTime(date);
            SimpleDateFormat dtf = new SimpleDateFormat("HH:mm:ss.sss");
            fc.ClassHours = dtf.format(date);

        } catch (Exception ex) {
        }

        boolean isFavoriteClass = false;
        boolean isFavoriteInstructor = false;
        // If the class is already present this tap removes it; the two flags then decide which
        // change codes are queued below.
        if (lFavoriteClasses.containsId(fc.ClubId, fc.ClassId, fc.ClassDay, fc.ClassHours)) {
            AnalyticsLib.TrackHome(context.getResources().getString(R.string.event_src_findclass), "nearMe", "selectedClubClassSchedule_removeFavoriteClass");
            lFavoriteClasses.removeFavorite(fc.ClubId, fc.ClassId, fc.ClassDay, fc.ClassHours);

            util.SaveObject(App.AppContext(), "FavoriteClasses", lFavoriteClasses);
            imageView.setImageResource(R.drawable.favorite_off);
            Toast.makeText(context, "Class removed from favorites", Toast.LENGTH_SHORT)
                    .show();
            isFavoriteClass = false;
        } else {
            AnalyticsLib.TrackHome(context.getResources().getString(R.string.event_src_findclass), "nearMe", "selectedClubClassSchedule_favoriteClass");
            lFavoriteClasses.add(fc);
            util.SaveObject(App.AppContext(), "FavoriteClasses", lFavoriteClasses);
            imageView.setImageResource(R.drawable.favorite_on);
            isFavoriteClass = true;


            // The instructor is added, and queued as an add, only when not already a favorite.
            if (!lFavoriteInstructors.containsId(InstructorId)) {
                isFavoriteInstructor = true;
                lFavoriteInstructors.add(p);
                util.SaveObject(context, "FavoriteInstructors", lFavoriteInstructors);
            }


            Toast.makeText(context, "Class and Instructor added to favorites", Toast.LENGTH_SHORT)
                    .show();
        }


        // Queues "A" for an added class or "D" for a removed one, plus "A" for a newly added
        // instructor.
        FavoritesChangeQueueManager mgr = new FavoritesChangeQueueManager();
        if (isFavoriteClass) {
              mgr.Add("A",fc);
        } else {
              mgr.Add("D",fc);
        }
        if (isFavoriteInstructor) {
              mgr.Add("A",p);
        }

        SendBroadcast();
    }

    /**
     * Sends the update action both as a global broadcast and through LocalBroadcastManager;
     * ClubClassesFragment's receiver listens on the local one and redraws the list so the stars
     * reflect the new state.
     */
    private void SendBroadcast(){

        // for broadcast async favorites change
        Intent intent = new Intent();
        intent.setAction("com.garrorex.garrorex.UpdateFavorite");
        context.sendBroadcast(intent);
        LocalBroadcastManager.getInstance(App.AppContext()).sendBroadcast(intent);
    }



    /**
     * Builds the favorite key for a class without saving anything: the substitute class id when
     * the class is a substitute, the day id, and the start time normalized to HH:mm:ss.sss;
     * getView uses it to look up the star state.
     */
    private FavoriteClass2 CreateFavoriteClass(AerobicClass c){
        int classId = c.getClassID();
        if (c.isSubstituteClass()) {
            classId = c.getClassSubstituteId();
        }
        FavoriteClass2 fc = new FavoriteClass2(c.getClubID(), String.valueOf(classId));
        fc.ClassDay = c.getDayId();
        String s;
        try {
            s = c.getStartTime().replace("Next", "");
            s = s.replace("Noon", "12:00PM");
            s = s.replace("Midnight", "12:00AM");
            s = s.replace("@", "");
            s = s.trim().replace(" AM", "AM");
            s = s.replace(" PM", "PM");
            SimpleDateFormat format = new SimpleDateFormat("hh:mma");
            Date date;
            try {
                date = format.parse(s);
            } catch (java.text.ParseException e) {
                // The start time was written by FormatLocalTime in the device locale.
                date = com.garrorex.lib.Lib.ParseLocalTime(c.getStartTime().trim());
            }
            Calendar now = Calendar.getInstance();
            now.setTime(date);
            SimpleDateFormat dtf = new SimpleDateFormat("HH:mm:ss.sss");
            fc.ClassHours = dtf.format(date);

        } catch (Exception ex) {
        }
        return fc;
    }
}
