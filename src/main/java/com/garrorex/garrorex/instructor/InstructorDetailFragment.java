/*
 * Shows one instructor, chosen by the "id" extra of the launching intent, with name, title, bio,
 * photo, a class list and an instructor favorite star. onResume registers receivers and calls
 * LoadData. LoadData reads the instructor and schedule from ClubDBOpenHelper, builds a fresh
 * InstructorClassListAdapter, and either shows a stored photo or starts
 * DownloadEmployeePhotoService. A global receiver reloads the photo when a download finishes, and
 * a local receiver reruns LoadData whenever a favorites update is broadcast, such as by the
 * adapter's star. Calendar taps pass a one-second debounce and a WRITE_CALENDAR permission check
 * before FindClassAddToCalendarDialog is shown.
 */
package com.garrorex.garrorex.instructor;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.BaseActivity;
import com.garrorex.api.Lib;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.DownloadEmployeePhotoService;
import com.garrorex.app.FavoriteInstructor2;
import com.garrorex.app.FavoriteInstructors2;
import com.garrorex.app.FavoritesChangeQueueManager;
import com.garrorex.app.Instructor;
import com.garrorex.app.UpdateFavoritesService;
import com.garrorex.garrorex.search.findclass.FindClassAddToCalendarDialog;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.Date;

public class InstructorDetailFragment extends Fragment 
	implements PermissionsPromptInterface{

	private ListView lvSchedule;
	private ImageView imgAddToInstructorFavorite;
	private ImageView imgInstructorPhoto;
	private Bitmap photo;
	private TextView txtSubstitute;
	private TextView txtInstructorName;
	private TextView txtInstructorTitle;
	private TextView txtInstructorBio;
	private BroadcastReceiver receiver;
	private IntentFilter filter;
	private InstructorClassListAdapter adapter;
	/**
	 * Kept so the calendar listener's anonymous class can pass this fragment as the permission
	 * callback.
	 */
	PermissionsPromptInterface thisFragment;
	/**
	 * Holds the last tapped class so OnPermessionPromptResult can add it once permission is
	 * granted.
	 */
	AerobicClass ClassAddedToCalendar;
	private boolean isLoggedIn = false;
	private ArrayList<AerobicClass> classes; 
	private Instructor instructor;
	private Util util = new Util();
	private int instructorId = 0;
	private IntentFilter intentFilters;
	UpdateFavoriteBroadcastReceiver msgReceiver;
	/**
	 * Tracks the local receiver so it is registered once across resumes and unregistered once in
	 * onDestroy.
	 */
	boolean receiverRegistered;

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		AnalyticsLib.TrackScreenEvent("InstructorDetails");
        // Retaining the instance keeps receiverRegistered and msgReceiver with the fragment across
        // configuration changes.
        setRetainInstance(true);
        thisFragment = this;
        // Defaults to 0 when the extra is missing.
        instructorId = getActivity().getIntent().getIntExtra("id", 0);
        
        Lib lib = new Lib();
        isLoggedIn = lib.IsUserLoggedIn(getActivity());
        
        // Action sent when a photo download finishes; the global receiver using this filter is
        // registered in onResume and unregistered in onPause.
        filter = new IntentFilter("com.garrorex.DownloadPhoto.intent.RECEIVER_DONE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);        
        receiver = new EmployeePhotoReceiver();
        
        // Matches the action the adapter's SendBroadcast uses; used only for the local receiver.
        intentFilters = new IntentFilter();
        intentFilters.addAction("com.garrorex.garrorex.UpdateFavorite");
        intentFilters.addCategory(Intent.CATEGORY_DEFAULT);
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.instructor_detail, container, false);

		lvSchedule = (ListView) view.findViewById(R.id.lvSchedule);
		imgAddToInstructorFavorite = (ImageView) view.findViewById(R.id.imgAddToInstructorFavorite);  
		imgInstructorPhoto = (ImageView) view.findViewById(R.id.imgInstructorPhoto);
		txtInstructorName  = (TextView) view.findViewById(R.id.txtInstructorName);
		txtInstructorTitle = (TextView) view.findViewById(R.id.txtInstructorTitle);
		txtInstructorBio   = (TextView) view.findViewById(R.id.txtInstructorBio);
		 
        
		txtSubstitute = (TextView) view.findViewById(R.id.txtSubstitute);
		imgAddToInstructorFavorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddFavoritesInstructor();
			}
			
		});
		
    	// When logged out, the star and its label are hidden, so its click listener cannot be
    	// reached.
    	if (isLoggedIn) {
    		imgAddToInstructorFavorite.setVisibility(View.VISIBLE);
    	} else {
    		imgAddToInstructorFavorite.setVisibility(View.GONE);
    		view.findViewById(R.id.txtFavoriteLabel).setVisibility(View.GONE);
    	}
		
		return view;
	}

	@Override
    public void onResume() {
        super.onResume();
        try 
        {
        	// Each resume pairs with the unregister in onPause. The local receiver instead stays
        	// registered until onDestroy, so favorite changes made while paused still trigger
        	// LoadData.
        	getActivity().registerReceiver(receiver, filter);
			if(msgReceiver==null)msgReceiver = new UpdateFavoriteBroadcastReceiver();
			if(!receiverRegistered){
				LocalBroadcastManager.getInstance(getActivity()).registerReceiver(msgReceiver, intentFilters);
				receiverRegistered = true;
			}
        } catch (Exception e) {}
		// Outside the try, so data reloads even if registration threw.
		LoadData();
    }

	@Override
    public void onPause() {
        try 
        {
            // Catching here covers an unregister without a matching register, which throws
            // IllegalArgumentException.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {}
        super.onPause();
    }

	@Override
    public void onDestroy() {
        if (receiverRegistered) {
            // LocalBroadcastManager.getInstance returns one instance per process, so the
            // application context reaches the same manager the receiver was registered with.
            LocalBroadcastManager.getInstance(App.AppContext()).unregisterReceiver(msgReceiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }

	@SuppressWarnings("unchecked")
	private void LoadData() {
		try {
			ClubDBOpenHelper data = ClubDBOpenHelper.getInstance(App.AppContext());
			boolean canRead = data.open();
			if (canRead) {
				instructor = data.getInstructorInfo(instructorId);
				if (instructor == null) {
					// A missing record becomes a placeholder named TBD so the text fields still
					// get values.
					instructor = new Instructor(0, "TBD", "", "");
				}
				
				txtInstructorBio.setText(instructor.Bio);
				txtInstructorName.setText(instructor.Name);
				txtInstructorTitle.setText(instructor.Title);

			}

			// Load Class Schedule 
			classes = data.getInstructorClassList(instructorId);
            // A new adapter each time reloads class favorites from storage in its constructor, so
            // the stars follow changes made elsewhere.
            adapter = new InstructorClassListAdapter(getActivity(), classes);
			adapter.isLoggedIn = isLoggedIn;
			adapter.instructorId = instructorId;
    	    adapter.setAddToCalendarListener(new InstructorClassListAdapter.AddToCalendarListener() {
    	    	// Starts at the listener's creation, so a tap proceeds only when more than 1000 ms
    	    	// have passed since creation or since the last accepted tap. With tm at T, a tap
    	    	// at T+500 is ignored, and one at T+1500 proceeds and sets tm to its own time.
    	    	long tm = new Date().getTime();
				@Override
				public void AddToCalendar(AerobicClass _class) {
					ClassAddedToCalendar = _class;
					if (tm+1000 < new Date().getTime()) {

						// Without permission, the prompt's answer arrives in
						// OnPermessionPromptResult, which uses ClassAddedToCalendar.
						if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
							AddClassToCalendar(_class);
						}else{
							((BaseActivity) getActivity()).PromptForPermission( thisFragment, Manifest.permission.WRITE_CALENDAR,false,0);
						}
						tm = new Date().getTime();
					}
				}
        	});
    	    
            lvSchedule.setAdapter(adapter); 
			AppUtil au = new AppUtil();
			photo = au.LoadEmployeePhoto(App.AppContext(), instructorId, 0);
			if (photo != null) {
				imgInstructorPhoto.setImageBitmap(photo);
			} else {
				// With no stored photo, the download service is started and EmployeePhotoReceiver
				// shows the result later.
				Intent intent = new Intent(getActivity(), DownloadEmployeePhotoService.class);
				intent.putExtra("id", instructorId);
				intent.putExtra("type", 0); 
				getActivity().startService(intent);
			}
		} catch(Exception e) {
			
		}
		
		// Check if instructor is listed as favorite. 
		if (isLoggedIn) {
            // Outside the try, so the instructor star is set even when loading failed; a missing
            // saved list counts as not favorite.
            FavoriteInstructors2 favoritInstructors = (FavoriteInstructors2) util.LoadObject(getActivity(), "FavoriteInstructors");
			if (favoritInstructors!= null) {
				if (favoritInstructors.containsId(instructorId)) {
					imgAddToInstructorFavorite.setImageResource(R.drawable.favorite_on);
				} else {
					imgAddToInstructorFavorite.setImageResource(R.drawable.favorite_off);
				}
			} else {
				imgAddToInstructorFavorite.setImageResource(R.drawable.favorite_off);
			} 	
		}
	}

	public class EmployeePhotoReceiver extends BroadcastReceiver {
	    public EmployeePhotoReceiver() {
	    }
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // Any finished download triggers a reload for this fragment's instructorId.
	        if (intent.getAction().equals("com.garrorex.DownloadPhoto.intent.RECEIVER_DONE")) { 
	        	AppUtil au = new AppUtil();
	        	photo = au.LoadEmployeePhoto(App.AppContext(), instructorId,0);

	        	// A photo that is still missing leaves the current image in place.
	        	if (photo != null) {
					imgInstructorPhoto.setImageBitmap(photo);
				}
	        }
	    }
	}

	public class UpdateFavoriteBroadcastReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        try {
	        	if(intent.getAction().equals("com.garrorex.garrorex.UpdateFavorite")){
					// Reloading refreshes both the instructor star and the class list, for example
					// after favoriting a class also added this instructor.
					LoadData();
	        	}
	        } catch (Exception e) {
	        }
	    }
	}
	
	@Override
	public void OnPermessionPromptResult(boolean isPremissionGranted, int requestCode) {
		if (isPremissionGranted) {
    		AddClassToCalendar(ClassAddedToCalendar);
    	}
	}
	
	private void AddClassToCalendar(AerobicClass myClassAddedToCalendar){
		ClubDBOpenHelper data = ClubDBOpenHelper.getInstance(App.AppContext());
		data.open();
		// Looks the class up again by club, class id, day id and start time, and shows nothing
		// when no match is found.
		AerobicClass cls = data.getClassDetail(myClassAddedToCalendar.getClubID(),  Integer.toString(myClassAddedToCalendar.getClassID()), myClassAddedToCalendar.getDayId(), myClassAddedToCalendar.getStartTime());
		data.close();
		if(cls!=null){
			FindClassAddToCalendarDialog dialog = FindClassAddToCalendarDialog.newInstance(cls);
			// The dialog gets the copy read from the database, not the list row's object.
			dialog.show(getFragmentManager(), "ReminderTimeDialog"); 
		}
	}
	
	/**
	 * Toggles this instructor in the saved favorites, treating a missing saved list as empty, so
	 * the first tap then adds. The result is saved, queued as "A" or "D", and
	 * UpdateFavoritesService is started.
	 */
	private void AddFavoritesInstructor() {
        AnalyticsLib.TrackScreenEvent("ClassDetails_AddClasstoFavorites");
        FavoriteInstructors2 favoritInstructors = (FavoriteInstructors2)util.LoadObject(getActivity(), "FavoriteInstructors");
		FavoritesChangeQueueManager cqm = new FavoritesChangeQueueManager();
    	// Stays "A" unless the instructor was found and removed.
    	String queuedAction = "A";
        if (favoritInstructors != null) {
            if (favoritInstructors.containsId(instructorId)) {
                favoritInstructors.removeFavorite(instructorId);
                imgAddToInstructorFavorite.setImageResource(R.drawable.favorite_off);
                Toast.makeText(getActivity(), "Instructor removed from favorites", Toast.LENGTH_SHORT).show();
                queuedAction = "D";
            } else {
                AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_classDetails) , "selectInstructor", "favoriteInstructor");

                FavoriteInstructor2 favInstructor = new FavoriteInstructor2();
                favInstructor.InstructorId = instructorId;
                favoritInstructors.add(favInstructor);
                imgAddToInstructorFavorite.setImageResource(R.drawable.favorite_on);
                Toast.makeText(getActivity(), "Instructor added to favorites", Toast.LENGTH_SHORT).show();
            }					 
        } else {
            favoritInstructors = new FavoriteInstructors2();
            FavoriteInstructor2 favInstructor = new FavoriteInstructor2();
            favInstructor.InstructorId = instructorId;
            favoritInstructors.add(favInstructor);
            imgAddToInstructorFavorite.setImageResource(R.drawable.favorite_on);
            Toast.makeText(getActivity(), "Instructor added to favorites", Toast.LENGTH_SHORT).show();
        }
        util.SaveObject(getActivity(), "FavoriteInstructors", favoritInstructors);
        // The queued entry is a new FavoriteInstructor2 built from the id, separate from the one
        // stored in the list.
        cqm.Add(queuedAction, new FavoriteInstructor2(instructorId));
        Intent serviceIntent = new Intent(App.AppContext(), UpdateFavoritesService.class);
        App.AppContext().startService(serviceIntent);
	}

}
