/*
 * Shows an instructor's classes as list rows and lets the user mark a class as a favorite or pass
 * it to a calendar listener. getView fills each row from the AerobicClass at its position. It
 * stores that position as the tag of the star and calendar images so their click handlers can find
 * the class again. Class favorites are a FavoriteClasses3 object saved under "FavoriteClasses",
 * loaded once in the constructor and saved again on each toggle; a class is matched by club, class
 * id and a "Day h:mma" key built from its day id and start time. Each toggle also broadcasts an
 * update action, records the change in FavoritesChangeQueueManager and starts
 * UpdateFavoritesService. The owner sets isLoggedIn, instructorId and the calendar listener before
 * the list is drawn.
 */
package com.garrorex.garrorex.instructor;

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
import com.garrorex.app.AerobicClass;
import com.garrorex.app.FavoriteClass2;
import com.garrorex.app.FavoriteClasses3;
import com.garrorex.app.FavoriteInstructor2;
import com.garrorex.app.FavoriteInstructors2;
import com.garrorex.app.FavoritesChangeQueueManager;
import com.garrorex.app.UpdateFavoritesService;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class InstructorClassListAdapter extends ArrayAdapter<AerobicClass> {
	/**
	 * Set by the owning screen after construction; while false, getView hides every favorite star.
	 */
	public boolean isLoggedIn = false;
    /**
     * The instructor whose schedule this is; rows where this instructor is the substitute get no
     * star.
     */
    public int instructorId = 0;
    /**
     * The same list handed to ArrayAdapter, so a position from getView indexes both.
     */
    private ArrayList<AerobicClass> classes;
    private LayoutInflater inflater;
    /**
     * In-memory copy of the saved class favorites; getView reads it to pick the star icon, and
     * AddToFavorites changes it and saves it back.
     */
    private FavoriteClasses3 classFavorites;
    private final Util util = new Util();
	private Context context;
    
    /**
     * While null, no calendar icon is shown.
     */
    private AddToCalendarListener _AddToCalendarListener;

	public InstructorClassListAdapter(Context context, ArrayList<AerobicClass> classes) {
		super(context, R.layout.instructor_classlist_row, classes);
		this.classes = classes;
		this.context = context;

		// Load Favorites
		classFavorites = (FavoriteClasses3) util.LoadObject(App.AppContext(), "FavoriteClasses");
		// A null load result becomes an empty set, so later containsId, add and remove calls have
		// an object to work on.
		if (this.classFavorites == null) {
			this.classFavorites = new FavoriteClasses3();
		}
	}

	public void setAddToCalendarListener(AddToCalendarListener value){
		this._AddToCalendarListener = value;
	}

	public AerobicClass getClass(int index) {
		return classes.get(index);
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows never take clicks or selection themselves; only the star and calendar images inside
		// a row respond.
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;
        // A recycled row is reused. Each visibility below is set in both branches, so state from
        // the row's earlier class does not carry over.
        if (convertView != null) {
            rowView = convertView;
        } else {
	        rowView = inflater.inflate(R.layout.instructor_classlist_row, parent, false);
        }
        
        TextView txtClassDay = (TextView)rowView.findViewById(R.id.txtClassDay);
        TextView txtClassTime = (TextView)rowView.findViewById(R.id.txtClassTime);
        TextView txtClubName  = (TextView)rowView.findViewById(R.id.txtClubName);
        TextView txtClubAddress = (TextView)rowView.findViewById(R.id.txtClubAddress);
        TextView txtClassName = (TextView)rowView.findViewById(R.id.txtClassName);
        TextView txtSubstitute = (TextView)rowView.findViewById(R.id.txtSubstitute);
        ImageView imgAddToFavorite = (ImageView)rowView.findViewById(R.id.imgAddToFavorite);
        AerobicClass fClass = classes.get(position);

        // Hide the favorite star when logged out, for substitute classes, and for the substitute instructor's own classes.
        if (!isLoggedIn
             || (fClass.isSubstituteClass() && !fClass.isCancelled() 
                    || (fClass._substituteInstructorId > 0 && instructorId == fClass._substituteInstructorId)
               )) 
        {
        	// Reached when logged out, when a substitute class is not cancelled, or when this
        	// page's instructor is the class's substitute, because && binds tighter than || in the
        	// test above.
        	imgAddToFavorite.setVisibility(View.INVISIBLE);
        	rowView.findViewById(R.id.txtFavoriteLabel).setVisibility(View.INVISIBLE);
        } else {
        	imgAddToFavorite.setVisibility(View.VISIBLE);
        	rowView.findViewById(R.id.txtFavoriteLabel).setVisibility(View.VISIBLE);
            // The position tag lets AddToFavorites find the class from the clicked view alone.
            imgAddToFavorite.setTag((Integer)position);
            imgAddToFavorite.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	AddToFavorites(v);
	            }
	        });
        }

        ImageView imgAddToCalendar = (ImageView)rowView.findViewById(R.id.imgAddToCalendar);
        if (_AddToCalendarListener == null){
        	// GONE rather than INVISIBLE, so the row gives up the icon's space when no listener is
        	// set.
        	imgAddToCalendar.setVisibility(View.GONE);
        }
        else{
        	imgAddToCalendar.setVisibility(View.VISIBLE);
        	imgAddToCalendar.setTag((Integer)position);
            imgAddToCalendar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	AddToCalendar(v);
                }
            });
        }
        

        txtClassDay.setText(fClass.getDay());
        
        String strClubStart = "";
        try {
            // A parse failure leaves strClubStart empty, so the time field shows blank instead of
            // the row failing; for example, a start at 18:30 formats as 6:30PM under h:mma.
            Date classStartDate =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss").parse(fClass.getStartTime());
            DateFormat classStartTime = new SimpleDateFormat("h:mma");
            strClubStart = classStartTime.format(classStartDate);
        } catch (Exception e) {
        }
        txtClassTime.setText(strClubStart);
        txtClubName.setText(fClass.getclubname());
        txtClubAddress.setText(fClass.getclubAddress());

        txtClassName.setText(fClass.getClassName());

        // For a cancelled class formatInstructorName gives the cancellation text, with its end
        // date when that is more than six days away.
        if (fClass.isCancelled()) {
        	// A cancelled class always shows this line, even if it is also a substitute class.
        	txtSubstitute.setVisibility(View.VISIBLE);
        	txtSubstitute.setText("Class Canceled");
        	txtSubstitute.setText(fClass.formatInstructorName(fClass.getIntructorName()));
        } else if (fClass.getSubstitute().length() > 0 ) {
        	// Substitute classes hide the line; regular classes that list a substitute show that
        	// name.
        	if (fClass.isSubstituteClass()) {
        		txtSubstitute.setVisibility(View.GONE);            		
        	} else {
        		txtSubstitute.setVisibility(View.VISIBLE);
        		txtSubstitute.setText(fClass.getSubstitute());
        	}
        } else {
        	txtSubstitute.setVisibility(View.GONE);
        }
        String strClassDate = "";
        try {
            Date classStartDate =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss").parse(fClass.getStartTime());
            DateFormat classStartTime = new SimpleDateFormat("h:mma");
            // Builds the favorite key; for example, day id 2 with a start at 18:30 gives "Monday
            // 6:30PM".
            strClassDate = getDayString(fClass.getDayId()) + " " + classStartTime.format(classStartDate);
        } catch (Exception e) {
        } 

        // This key must be built the same way as in AddToFavorites, or stored favorites would not
        // light the star.
        boolean isFavoriteClass  = classFavorites.containsId(fClass.getClubID(), String.valueOf(fClass.getClassID()), strClassDate);
        if (isFavoriteClass) {
        	imgAddToFavorite.setImageResource(R.drawable.favorite_on);
		} else
		{
			imgAddToFavorite.setImageResource(R.drawable.favorite_off);
		} 
       

		return rowView;
	}

	/**
	 * Toggles the favorite state of the class whose position is on the clicked star. Removing
	 * drops only the class. Adding also adds its instructor to the saved instructor favorites when
	 * that instructor is not already there, using the substitute for a substitute class.
	 */
	private void AddToFavorites(View v) {
		int position = (Integer)v.getTag();
		AerobicClass fClass = classes.get(position);
		// v is the clicked star itself, and findViewById on a view checks the view's own id first,
		// so this returns v.
		ImageView imgAddToFavorite = (ImageView)v.findViewById(R.id.imgAddToFavorite);
        String strClassDate = "";
        try {
            Date classStartDate =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss").parse(fClass.getStartTime());
            DateFormat classStartTime = new SimpleDateFormat("h:mma");
            strClassDate = getDayString(fClass.getDayId()) + " " + classStartTime.format(classStartDate);
        } catch (Exception e) {
        } 
		FavoriteClass2 favClass = new FavoriteClass2(fClass.getClubID(), String.valueOf(fClass.getClassID()), strClassDate);
		// Instructor favorites are read from storage on each click rather than kept in a field.
		FavoriteInstructors2 favoritInstructors = (FavoriteInstructors2)util.LoadObject(context, "FavoriteInstructors");
		int instructorId = fClass.getInstructorId();
		if (favoritInstructors == null) {
			favoritInstructors= new FavoriteInstructors2();
		}

		// add sub instructor to favorites
		if (fClass.isSubstituteClass() && fClass._substituteInstructorId > 0) {
			// For a substitute class with a known substitute id, the substitute is the instructor
			// who gets added.
			instructorId = fClass._substituteInstructorId;
		}
		FavoriteInstructor2 favInstructor = new FavoriteInstructor2(instructorId);
		boolean favClassAdded = false;
		boolean favInstructorAdded = false;
		
		// The lookup and the removal both use the new FavoriteClass2's fields, so these must match
		// the ones stored when the class was added.
		if (classFavorites.containsId(favClass.ClubId, favClass.ClassId, favClass.ClassDay, favClass.ClassHours))
		{
			// Remove from favorites
                AnalyticsLib.TrackHome(context.getResources().getString(R.string.event_src_classDetails) , "selectInstructor", "removefavoriteInstructorClass");
                classFavorites.removeFavorite(favClass.ClubId, favClass.ClassId, favClass.ClassDay, favClass.ClassHours);
                util.SaveObject(App.AppContext(), "FavoriteClasses", classFavorites);
                imgAddToFavorite.setImageResource(R.drawable.favorite_off);
                Toast.makeText(App.AppContext(), "Class removed from favorites", Toast.LENGTH_SHORT).show();
		} else {
            AnalyticsLib.TrackHome(context.getResources().getString(R.string.event_src_classDetails) , "selectInstructor", "favoriteInstructorClass");
                // Add class to favorites
                classFavorites.add(favClass);
                util.SaveObject(App.AppContext(), "FavoriteClasses", classFavorites);
                imgAddToFavorite.setImageResource(R.drawable.favorite_on);
                favClassAdded = true;
                // Check to see if instructor exists if it does not add it. 
                if (favoritInstructors.containsId(instructorId)) {
                	// do nothing instructor is in the list
                } else {
                	// Set only when the instructor is new, so only a real addition is queued
                	// below.
                	favInstructorAdded = true;
                	favoritInstructors.add(favInstructor);
                	util.SaveObject(context, "FavoriteInstructors", favoritInstructors);
                }
                Toast.makeText(App.AppContext(), "Class and Instructor added to favorites", Toast.LENGTH_SHORT).show();             
		}

        // Sent before the queue work; the detail screen's local receiver reruns its LoadData on
        // this action.
        SendBroadcast();
        FavoritesChangeQueueManager cqm = new FavoritesChangeQueueManager();
        // Code for favorite change to queue. 
        if (favClassAdded) {
        	// A class toggle is queued as "A" when added and as "D" when removed.
        	cqm.Add("A", favClass);
        } else {
        	cqm.Add("D", favClass);
        }

        if (favInstructorAdded) {
        	// A removal never queues the instructor, which matches removal leaving instructor
        	// favorites untouched.
        	cqm.Add("A", favInstructor);
        }
        Intent serviceIntent = new Intent(App.AppContext(), UpdateFavoritesService.class);
        App.AppContext().startService(serviceIntent);
	}

	/**
	 * Sends the same update action system-wide through the context and in-process through
	 * LocalBroadcastManager, so receivers registered either way get it.
	 */
	private void SendBroadcast() {
		Intent broadCast = new Intent();
    	broadCast.setAction("com.garrorex.garrorex.UpdateFavorite");
		context.sendBroadcast(broadCast);
		LocalBroadcastManager.getInstance(App.AppContext()).sendBroadcast(broadCast);
	}

	
	private void AddToCalendar(View v){
		// The icon is shown only when a listener is set, but this check also keeps a null listener
		// from throwing.
		if (_AddToCalendarListener != null){
			int position = (Integer)v.getTag();
			AerobicClass fClass = classes.get(position);
			_AddToCalendarListener.AddToCalendar(fClass);
		}
	}
	
	/**
	 * Maps day ids 1 to 7 onto Sunday through Saturday; any other id gives an empty string, so the
	 * key becomes a leading space followed by the time.
	 */
	private String getDayString(int dayId) {
		String strDay = "";
        switch (dayId) {
	        case 1:
	        	strDay = "Sunday";
	        	break;
	        case 2:
	        	strDay = "Monday";
	        	break;
	        case 3:
	        	strDay = "Tuesday";
	        	break;
	        case 4:
	        	strDay = "Wednesday";
	        	break;
	        case 5:
	        	strDay = "Thursday";
	        	break;
	        case 6:
	        	strDay = "Friday";
	        	break;
	        case 7:
	        	strDay = "Saturday";
	        	break;        	
        }
	    return strDay;
	}

	
    /**
     * Implemented by the owner to receive the class whose calendar icon was tapped.
     */
    public interface AddToCalendarListener {
    	public void AddToCalendar(AerobicClass _class);
    }
}
