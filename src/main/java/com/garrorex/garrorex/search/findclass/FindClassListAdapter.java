package com.garrorex.garrorex.search.findclass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

/**
 * List adapter for class search results; rows switch between a compact name-and-time layout and a
 * full layout with club, instructor, reservable and favorite toggle.
 */
public class FindClassListAdapter extends ArrayAdapter<AerobicClass>{
	private ArrayList<AerobicClass> classes;
	private LayoutInflater inflater;
	public boolean showDistance = true;
	public boolean nameAndTimeOnly = false;
	public boolean showClassName = false;
	Context _context;
	Util util;

    //Set when a favorite is changed from this list
	public boolean FavoritesUpdated;

	public FindClassListAdapter(@NonNull Context context, @NonNull ArrayList<AerobicClass> objects) {
		super(context, R.layout.findclass_adapter_list, objects);
		this.classes = objects;
		
		_context = context;
		util = new Util();
		FavoritesUpdated = false;
	}
	
	/**
	 * Overloads Object.getClass() by arity, returning the class at the given position.
	 */
	public AerobicClass getClass(int position){
		return classes.get(position);
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
 
	View rowView;
		
		inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Recycled rows keep the visibility set for their previous class, so every branch below
		// must set visibility explicitly for each view it uses.
		if(convertView != null){
			rowView = convertView;
		} else {
			rowView = inflater.inflate(R.layout.findclass_adapter_list, parent, false);
		}
		
		TextView textViewHours = (TextView) rowView.findViewById(R.id.textView_hours);
		TextView textViewClub = (TextView) rowView.findViewById(R.id.textView_club);
		TextView textViewAddress = (TextView) rowView.findViewById(R.id.textView_address);
		TextView textViewInstructor = (TextView) rowView.findViewById(R.id.textView_instructor);
		TextView txtSubstitute = (TextView) rowView.findViewById(R.id.txtSubstitute);
		TextView txtInstructorName = (TextView) rowView.findViewById(R.id.txtInstructorName);
		TextView txtReservable = (TextView) rowView.findViewById(R.id.txtReservable);
		ImageView imageViewAddFavorite = (ImageView)rowView.findViewById(R.id.imageView_AddFavorite);
		
		AerobicClass theClass = classes.get(position);

		String sub = theClass.getSub();
		// Compact mode picks one label by priority: cancelled, then substitute class, then sub
		// text, then regular instructor.
		if (nameAndTimeOnly){
			textViewHours.setText(theClass.getDay()+ " - " + theClass.getStartTime());
			txtInstructorName.setVisibility(View.VISIBLE);
			if (theClass.isCancelled()){
				
				txtInstructorName.setText(" - " + theClass.getCancelledMessage());
				txtInstructorName.setTextColor(_context.getResources().getColor(R.color.laf_class_substitude));
			} else if(theClass.isSubstituteClass()){
					txtInstructorName.setText(" - " + theClass.getSubstituteName());
					txtInstructorName.setTextColor(_context.getResources().getColor(R.color.Black));

			}else if(sub.length() > 0){
				txtInstructorName.setText(" - " + sub);
				txtInstructorName.setTextColor(_context.getResources().getColor(R.color.laf_class_substitude));
			}else {
				txtInstructorName.setText(" - " + theClass.getIntructorName());
				txtInstructorName.setTextColor(_context.getResources().getColor(R.color.Black));
			}
			textViewClub.setVisibility(View.GONE);
			textViewAddress.setVisibility(View.GONE);
			textViewInstructor.setVisibility(View.GONE);
			txtSubstitute.setVisibility(View.GONE);
			txtReservable.setVisibility(View.GONE);
		} else {
			// The favorite star is wired only for logged-in users; otherwise it is hidden but
			// keeps its layout space.
			if (new Lib().IsUserLoggedIn(_context))  {

				imageViewAddFavorite.setTag(theClass);
				imageViewAddFavorite.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						AerobicClass theClass = (AerobicClass) v.getTag();
						AddToFavorites(theClass, (ImageView) v);
						FavoritesUpdated = true;
					}
				});

				//Get ClassId and SunstituteClass, will determine which to use below
				int classId = theClass.getClassID();
				int nonSubstituteClassId = 0;
				if (theClass.isSubstituteClass())
					nonSubstituteClassId = theClass.getClassSubstituteId();

				// The saved favorites are loaded from storage for every row bound, which costs a
				// read on each scroll.
				FavoriteClasses3 savedFavoriteClasses = (FavoriteClasses3) util.LoadObject(_context, "FavoriteClasses");
				if (savedFavoriteClasses == null)
					savedFavoriteClasses = new FavoriteClasses3();

				FavoriteClass2 favorite = CreateFavoriteClass(theClass);

				// The match uses club, class id, day and 24-hour time, so the key must be built
				// exactly as AddToFavorites builds it or the star shows the wrong state.
				boolean result = savedFavoriteClasses.containsId(favorite.ClubId, favorite.ClassId, favorite.ClassDay, favorite.ClassHours);
				if (result)
					imageViewAddFavorite.setImageResource(R.drawable.favorite_on);
				else
					imageViewAddFavorite.setImageResource(R.drawable.favorite_off);
			}
			else
			{
				imageViewAddFavorite.setVisibility(View.INVISIBLE);
				rowView.findViewById(R.id.txtFavoriteLabel).setVisibility(View.INVISIBLE);
			}
		
			txtInstructorName.setVisibility(View.GONE);
			textViewHours.setText(theClass.getDay() + " - " + theClass.getStartTime());
			textViewClub.setText(theClass.getclubname());
			textViewAddress.setText(theClass.getclubAddress());
		
			if(theClass.isCancelled()){
				textViewInstructor.setVisibility(View.GONE);
				txtReservable.setVisibility(View.GONE);
				txtSubstitute.setVisibility(View.VISIBLE);
				txtSubstitute.setText(theClass.getCancelledMessage());
			
			}else{
				textViewInstructor.setVisibility(View.VISIBLE);
				//Brand 4 only shows reservable classes to members with cycle service
				if (App.BrandId != 4 || com.garrorex.api.Lib.userHasCycleService()){
					if (theClass.canReserve()){
						// Reservable appears only when the class starts in the future and within
						// the reserve-ahead window, e.g. 30 minutes away with a 60-minute window
						// shows it, while 0 or 90 minutes hides it.
						if (theClass.MinutesUntilClassStart <= theClass.reserveAheadTime() && theClass.MinutesUntilClassStart > 0){
							txtReservable.setVisibility(View.VISIBLE);
						} else {
							txtReservable.setVisibility(View.GONE);
						}
					}else{
						txtReservable.setVisibility(View.GONE);	
					}
				}else{
					txtReservable.setVisibility(View.GONE);	
				}
			
				if(theClass.isSubstituteClass()){
					txtSubstitute.setVisibility(View.GONE);
					if(sub.length() > 0){
						textViewInstructor.setText(theClass.getSubstituteName());
					}
					else{
						textViewInstructor.setText(theClass.getIntructorName());
					}
				}else{

					textViewInstructor.setText(theClass.getIntructorName());
					if(sub.length() > 0){
						txtSubstitute.setText(sub);
						txtSubstitute.setVisibility(View.VISIBLE);
					}
					else{
						txtSubstitute.setVisibility(View.GONE);
					}				
			
				}
			}
		}
		TextView textViewDistance = (TextView) rowView.findViewById(R.id.textView_distance);
		if(showDistance){
			// At 9.95 or more the rounded text is used, so a value that would round up to 10.0
			// does not show a decimal.
			if(theClass.getDistance() >= 9.95){
				textViewDistance.setText(theClass.getDistanceTextRounded());
			}else{
				textViewDistance.setText(theClass.getDistanceText());
			}
		}else{
			textViewDistance.setText("");
		}

		TextView txtClassName = (TextView)rowView.findViewById(R.id.txtClassName);
		if (showClassName){
			txtClassName.setText(theClass._name);
		}else{
			// This only hides the name; since it is never made visible again, a recycled row stays
			// hidden once showClassName has been false.
			txtClassName.setVisibility(View.GONE);
		}

		return rowView;
	}
	
	/********************************************
	 * AddToFavorites
	 ********************************************/
	private void AddToFavorites(AerobicClass theClass, ImageView imageViewAddFavorite){
		// Toggles the class as a favorite. Adding also adds its instructor if not already saved;
		// removing leaves the instructor in place.
		boolean addToFavorites = false;
		boolean addInstructorToFavorites = false;

		AnalyticsLib.TrackScreenEvent("FindClass_AddClasstoFavorites");
		
		//Get ClassId and SunstituteClass, will determine which to use below
		int classId = theClass.getClassID();
		int nonSubstituteClassId = 0;	//Used as the class id when the class is a substitute
		int favoriteClassId;
		// A substitute class is saved under its base class id, so favoriting a substitute session
		// marks the regular class.
		if (theClass.isSubstituteClass()){
			nonSubstituteClassId = theClass.getClassSubstituteId();
			favoriteClassId = nonSubstituteClassId;
		}
		else
			favoriteClassId = classId;

		FavoriteClass2 fc = new FavoriteClass2(theClass.getClubID(), String.valueOf(favoriteClassId)); //convert aerobicclass to favoriteclass

        //add ClassDay
        fc.ClassDay = theClass.getDayId();

        //add starttime
		try{				

			// Start text is normalised for "hh:mma", e.g. "Next @ 6:30 PM" becomes "6:30PM" and is
			// then stored as "18:30:00.000".
			String strTime = theClass.getStartTime();				
			//Fix up startTime, it has "Next" and "@" in it.
			strTime = strTime.replace("Next", "");				
			strTime = strTime.replace("Noon", "12:00PM"); //replace Noon
			strTime = strTime.replace("Midnight", "12:00AM"); //replace Midnight
			strTime = strTime.replace("@", ""); //remove @
			strTime = strTime.trim(); //get rid of space or spaces before AM / PM				
			strTime = strTime.replace(" AM", "AM"); //replace space before AM
			strTime = strTime.replace(" PM", "PM"); //replace space before PM
			//Format time from AM / PM to 24Hour
			Date date;
			SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mma");
			
			try {
			    date = displayFormat.parse(strTime);
			} catch (java.text.ParseException e) {
			    // The start time was written by FormatLocalTime in the device locale.
			    date = com.garrorex.lib.Lib.ParseLocalTime(theClass.getStartTime().trim());
			}
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);		
			// Lowercase "sss" repeats seconds rather than milliseconds; since parsed times have
			// zero seconds, the stored form always ends ".000", and matching depends on it.
			SimpleDateFormat saveFormat = new SimpleDateFormat("HH:mm:ss.sss");
			String time24Hour = saveFormat.format(date);
			
			fc.ClassHours = time24Hour;
		}
		catch(Exception ex){
			//Handle	
		}

        //Get FavoriteInstructor, so we can compare with our FavoriteInstructors
        FavoriteInstructors2 savedFavoriteInstructors = (FavoriteInstructors2)util.LoadObject(_context, "FavoriteInstructors");
        int favoriteInstructorId = theClass.getInstructorId();
        if (savedFavoriteInstructors == null)
            savedFavoriteInstructors = new FavoriteInstructors2();

        //IF the class is a substitute, check for an instructor.  If an instructor exists, use him.  If no instructor exists, user instructorId of base class
        if (theClass.isSubstituteClass() && theClass._substituteInstructorId > 0)
            favoriteInstructorId = theClass._substituteInstructorId;

        FavoriteInstructor2 fi = new FavoriteInstructor2(favoriteInstructorId);

		FavoriteClasses3 savedFavoriteClasses = (FavoriteClasses3)util.LoadObject(_context, "FavoriteClasses");
        if (savedFavoriteClasses == null)
            savedFavoriteClasses = new FavoriteClasses3();


		//If savedFavoriteClasses list contains the actual favorite class, remove it
		boolean result = savedFavoriteClasses.containsId(fc.ClubId, fc.ClassId, fc.ClassDay, fc.ClassHours);
		if (result){
			AnalyticsLib.TrackHome(App.AppContext().getResources().getString(R.string.event_src_findclass), "byType", "schedule_favoriteClass");
			savedFavoriteClasses.removeFavorite(fc.ClubId, fc.ClassId, fc.ClassDay, fc.ClassHours);
			util.SaveObject(App.AppContext(), "FavoriteClasses", savedFavoriteClasses);
			imageViewAddFavorite.setImageResource(R.drawable.favorite_off);
			Toast.makeText(_context, "Class removed from favorites", Toast.LENGTH_SHORT).show();
		}
		else{
			AnalyticsLib.TrackHome(App.AppContext().getResources().getString(R.string.event_src_findclass), "byType", "schedule_favoriteClass");
			savedFavoriteClasses.add(fc);
			util.SaveObject(App.AppContext(), "FavoriteClasses", savedFavoriteClasses);
			imageViewAddFavorite.setImageResource(R.drawable.favorite_on);

			//We need to add favorite instructor at the same time.
			//Do this here, we're only adding a favorite right now.  No need to do this if we're removing a favorite.

            //If savedFavoriteInstructors doesn't contain the actual favorite instructor, add it
            boolean containsInstructorId = savedFavoriteInstructors.containsId(favoriteInstructorId);
            if (!containsInstructorId){
                savedFavoriteInstructors.add(fi);

                //Save Favorites to phone
                util.SaveObject(_context, "FavoriteInstructors", savedFavoriteInstructors);
				addInstructorToFavorites = true;
            }
			//Set Favorite for current item
			addToFavorites = true;
			Toast.makeText(_context, "Class and Instructor added to favorites", Toast.LENGTH_SHORT).show();
		}

        //Broadcast that favorites have changed
        SendBroadcast();

		//Queue the change, Add/Remove favorite class
		FavoritesChangeQueueManager qManager = new FavoritesChangeQueueManager();
		// The queue records "A" for add and "D" for delete; the instructor is queued only when
		// newly added here.
		if (addToFavorites)
		{
			qManager.Add("A", fc);
		}
		else
		{
			qManager.Add("D", fc);
		}

		//If an instructor was added, queue it too
		if (addInstructorToFavorites)
		{
			qManager.Add("A", fi);
		}

	}

    private void SendBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.garrorex.garrorex.UpdateFavorite");
        _context.sendBroadcast(intent);

        LocalBroadcastManager.getInstance(App.AppContext()).sendBroadcast(intent);
    }

        /*********************************************************
     * CreateFavoriteClass
     *********************************************************/
    private FavoriteClass2 CreateFavoriteClass(AerobicClass theClass)
    {
        //Get ClassId and SunstituteClass, will determine which to use below
        int classId = theClass.getClassID();
        int nonSubstituteClassId = 0;	//Used as the class id when the class is a substitute
        int favoriteClassId;
        if (theClass.isSubstituteClass()){
            nonSubstituteClassId = theClass.getClassSubstituteId();
            favoriteClassId = nonSubstituteClassId;
        }
        else
            favoriteClassId = classId;

        FavoriteClass2 fc = new FavoriteClass2(theClass.getClubID(), String.valueOf(favoriteClassId)); //convert aerobicclass to favoriteclass

        //add ClassDay
        fc.ClassDay = theClass.getDayId();

        //add starttime
        try{

            String strTime = theClass.getStartTime();
            //Fix up startTime, it has "Next" and "@" in it.
            strTime = strTime.replace("Next", "");
            strTime = strTime.replace("Noon", "12:00PM"); //replace Noon
            strTime = strTime.replace("Midnight", "12:00AM"); //replace Midnight
            strTime = strTime.replace("@", ""); //remove @
            strTime = strTime.trim(); //get rid of space or spaces before AM / PM
            strTime = strTime.replace(" AM", "AM"); //replace space before AM
            strTime = strTime.replace(" PM", "PM"); //replace space before PM
            //Format time from AM / PM to 24Hour
            Date date;
            SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mma");

            try {
                date = displayFormat.parse(strTime);
            } catch (java.text.ParseException e) {
                // The start time was written by FormatLocalTime in the device locale.
                date = com.garrorex.lib.Lib.ParseLocalTime(theClass.getStartTime().trim());
            }

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            SimpleDateFormat saveFormat = new SimpleDateFormat("HH:mm:ss.sss");
            String time24Hour = saveFormat.format(date);

            fc.ClassHours = time24Hour;
        }
        catch(Exception ex){
            //Handle
        }

        return fc;
    }

}
