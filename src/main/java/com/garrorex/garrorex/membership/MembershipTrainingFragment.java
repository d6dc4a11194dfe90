/*
 * Shows the member's training history in a list, using a locally cached copy stored under
 * "MembershipTraining", and asks CustomerInfoIntentService to refresh it. Only the first onCreate
 * in the process starts the service. It passes the cached first entry's StartDateTime as
 * TrainingLastDate, or an empty string when nothing is cached. onResume registers a broadcast
 * receiver for the refresh result and onPause unregisters it. The receiver reloads the cache,
 * rebuilds the adapter and unregisters itself once the reloaded list is non-empty. A menu item
 * opens the reservation screen.
 */
package com.garrorex.garrorex.membership;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garrorex.api.TrainingHistory;
import com.garrorex.app.CustomerInfoIntentService;
import com.garrorex.garrorex.reservation.ReservationActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class MembershipTrainingFragment extends Fragment{
	private ArrayList<TrainingHistory> history;
	private MembershipTrainingAdapter adapter;
	private ListView list;	
	private Util util;
	private IntentFilter filter;
	private BroadcastReceiver receiver;
	/**
	 * This flag is static and is never reset in the shown code, so only the first fragment created
	 * in the process requests a refresh. While it stays true, onResume also registers the
	 * receiver.
	 */
	public static boolean updateContent = false;
	/**
	 * This flag is static so that register and unregister calls pair up across fragment instances.
	 * onPause and onReceive both check or clear it, so the receiver is never unregistered twice.
	 */
	private static boolean registered = false;
	private String date;
	
	private Intent serviceIntent;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//initialize the training history list
		util = new Util();
		filter = new IntentFilter(MembershipTrainingReceiver.ACTION_RESP);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new MembershipTrainingReceiver();
		// The cache key here is the same one onReceive reloads. The result is null when nothing
		// has been saved yet.
		history = (ArrayList<TrainingHistory>) util.LoadObject(getActivity(), "MembershipTraining");
		
		if(!updateContent){
			//update
			updateContent = true;
			serviceIntent = new Intent(getActivity(), CustomerInfoIntentService.class);
			serviceIntent.putExtra("StartIntent", "MembershipTraining");
			//check to see if have date for activity
			if (history != null){
				if (history.size() != 0){
					// Only element 0 is consulted. A cached list sends that entry's StartDateTime,
					// while a null or empty list sends "" (handled by the branches below).
					date = history.get(0).StartDateTime;
					serviceIntent.putExtra("TrainingLastDate", date);
				}else{
					//have empty array
					serviceIntent.putExtra("TrainingLastDate", "");
				}
			}else{
				//if never downloaded anything
				serviceIntent.putExtra("TrainingLastDate", "");
			}
			//call service to update information
			getActivity().startService(serviceIntent);
		} 
		
		setHasOptionsMenu(true);
		//saves content and is not destroyed on rotation
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.membership_fragment_list, container, false);
		
		list = (ListView)v.findViewById(R.id.listView_MembershipList);
		// With no cache the ListView gets no adapter here, and one is only set when the receiver
		// later reloads non-empty data.
		if (history != null){
			adapter = new MembershipTrainingAdapter(getActivity(), history);
			list.setAdapter(adapter);		
		}
		
		return v;
	}
	
	@Override 
	public void onResume(){
		// Registering on resume and unregistering on pause keeps the receiver active only while
		// the fragment is visible. A broadcast sent while paused is not seen.
		if (updateContent && !registered){
			getActivity().registerReceiver(receiver, filter);
			registered = true;
		}	
		
		super.onResume();
		AnalyticsLib.TrackScreen(getActivity(), getResources().getString(R.string.event_scr_myAccount_myAccount_trainingTab));
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.membership_menu_training, menu);
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		if (item.getItemId() == R.id.menu_MembershipTraining){
			Intent intent = new Intent(getActivity(), ReservationActivity.class);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override 
	public void onPause(){
		if (registered){		
			getActivity().unregisterReceiver(receiver);
			registered = false;
		}
		
		super.onPause();
	}
	
	public class MembershipTrainingReceiver extends BroadcastReceiver{
		public static final String ACTION_RESP = "com.garrorex.garrorex.intent.ACCOUNT_TRAINING";
		
		@Override
		public void onReceive(Context c, Intent i) {
			//reload training history to array
			history = (ArrayList<TrainingHistory>) util.LoadObject(getActivity(), "MembershipTraining");
	    	
	    	// An empty reload leaves the receiver registered, so a later broadcast can still fill
	    	// the list. The toast below is shown in either case.
	    	if (history.size() != 0){
		    	adapter = new MembershipTrainingAdapter(getActivity(), history);
		    	list.setAdapter(adapter);		

				// Because the receiver unregisters itself here and clears the flag, the next
				// onPause skips its own unregister call.
				getActivity().unregisterReceiver(receiver);
				registered = false;
	    	}
	    	
			Toast.makeText(getActivity(), "Account Training Updated", Toast.LENGTH_SHORT).show();
		}
	}
}
