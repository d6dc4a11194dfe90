/*
 * Shows the detail screen for one stored message, whose id arrives as the "msgId" intent extra.
 * onCreate cancels the matching system notification, sends logged-out users to MainActivity,
 * purges expired messages and loads the message; on its first view it also marks the message
 * processed, refreshes the badge and logs the view. onCreateView fills in the title and the HTML
 * body, then wires up to three buttons that act on the same msgId and notice fields. The action
 * button routes the message URL to a web page, the YouTube player or an in-app screen, dismiss
 * removes the message and opens the list, and later opens ReminderTimeDialog. IsDoSomething is set
 * by any button tap, and onDestroy checks it to decide whether a no-action event is tracked.
 */
package com.garrorex.garrorex.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.App;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MyZone;
import com.garrorex.app.Notification;
import com.garrorex.app.NotificationsLib;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.app.PTVideo;
import com.garrorex.app.PTVideoDBOpenHelper;
import com.garrorex.app.TrackingLib;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.ptvideos.PTVideoListActivity;
import com.garrorex.garrorex.ptvideos.VideoPlayerActivity;
import com.garrorex.garrorex.reservation.ReservationActivity;
import com.garrorex.garrorex.search.findclass.ReservationPassActivity;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

public class NotificationsGeneralFragment extends Fragment {
	/**
	 * Id of the displayed message, read from the "msgId" extra; cast to int, it is also the system
	 * notification id and the id passed to TrackingLib.
	 */
	long msgId;
	TextView tvTitle;
	TextView tvMsg;
	/**
	 * Starts as an empty Notification so that onDestroy and onResume have an object to read even
	 * when onCreate returns before loading.
	 */
	Notification notice = new Notification();
	Button btnAction;
	Button btnDismiss;
	Button btnLater;
	/**
	 * Set to true by each button listener; while it is false, onDestroy records a noAction event.
	 */
	boolean IsDoSomething;
	/**
	 * Captured in onCreate and used by the pt and videos routes of the action button.
	 */
	Context context;

	@Override
    public void onCreate(Bundle savedInstanceState) 	{
	    super.onCreate(savedInstanceState);
	    // A retained fragment is not recreated on rotation, so the cancel, purge and first-view
	    // logging below are not run again.
	    setRetainInstance(true);
	    //Remove notification
	    msgId = getActivity().getIntent().getExtras().getLong("msgId");
		     NotificationManager nm = (NotificationManager) App.AppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		     nm.cancel((int) msgId);
		     context = getContext();
		    Lib lib = new Lib();
	    // Logged-out users are sent to MainActivity, and the return skips loading, so notice stays
	    // the empty default.
	    if(!lib.IsUserLoggedIn(getActivity()))
	    {
		      	startActivity(new Intent(getActivity(), MainActivity.class));
		    	getActivity().finish();
		        return;
	    }	  
		    NotificationsOpenHelper helper = NotificationsOpenHelper.getInstance(App.AppContext());
		    NotificationsLib nl = new NotificationsLib();
		    
		    // deleteExpired returns the ids it removed from the store, and each one is also passed
		    // to RemoveNotification; a failure for one id is swallowed so that the rest are still
		    // handled.
		    for(Integer n : helper.deleteExpired())
		    {
		        try{nl.RemoveNotification(n);}
		        catch(Exception ex){}
		    }
		    LAFWidget.update();
		    notice = helper.getNotification(msgId);
    	    // A missing row is replaced with an empty Notification so the _id test below cannot
    	    // throw; an _id of 0 is treated as a message that is no longer valid.
    	    if(notice == null)
    		 notice = new Notification();
		    if(notice._id == 0)
		    {
		        Toast.makeText(getActivity(), "This message is no longer valid.", Toast.LENGTH_LONG).show();
		      	startActivity(new Intent(getActivity(), MainActivity.class));
		    	getActivity().finish();
		        return;
		    }

		    // Only the first view marks the message read (processed, so no reminder is pending),
		    // refreshes the unread badge and logs the view, so reopening does not repeat them.
		    if(notice.Viewed == 0){
		    	helper.markAsProcessed(msgId);
			    int count = helper.getUnreadNotificationCount();
			    new Util().setBadge(getActivity(), count);			    
			    TrackingLib tl = new TrackingLib();
			    tl.LogMessageAction((int)msgId, false, false, false, true);
		           }
	}
	

	@Override
	public void onDestroy(){
		super.onDestroy();
		if(!IsDoSomething)
			AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_messages),getResources().getString(R.string.event_cat_messages),"hl_messages_"+Integer.toString(notice.NoticeId),"hl_messages_"+Integer.toString(notice.NoticeId)+"_noAction");
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		    View v = inflater.inflate(R.layout.notifications_general_fragment, container, false);
		    AnalyticsLib.TrackScreenEvent("My Messages Details");
		    
		    LinearLayout llMessageExpired = (LinearLayout)v.findViewById(R.id.llMessageExpired);
		    // onCreate has already finished the activity when _id is 0; the expired text is all
		    // that is shown until it closes.
		    if(notice._id == 0)
		    {
		    	llMessageExpired.setVisibility(View.VISIBLE);
			    LinearLayout llMessageBody = (LinearLayout)v.findViewById(R.id.llMessageBody);
		        llMessageBody.setVisibility(View.GONE);
		        return v;
		    }
		    else
		    {
		    	llMessageExpired.setVisibility(View.GONE);
			    LinearLayout llMessageBody = (LinearLayout)v.findViewById(R.id.llMessageBody);
		    	llMessageBody.setVisibility(View.VISIBLE);
		    }
		    TextView txtTitle = (TextView)v.findViewById(R.id.txtTitle);
		    txtTitle.setText(notice.Title);
		    TextView txtMsg = (TextView)v.findViewById(R.id.txtMsg);
		    // Detail holds HTML, which is rendered as styled text.
		    txtMsg.setText(Html.fromHtml(notice.Detail));
		    
		    btnAction = (Button)v.findViewById(R.id.btnAction);
		    btnDismiss = (Button)v.findViewById(R.id.btnDismiss);
		    btnLater = (Button)v.findViewById(R.id.btnLater);
		    
	        // Each button is hidden when its title is null or blank, so the screen shows only the
	        // actions the message defines.
	        if(notice.ActionTitle == null || notice.ActionTitle.trim().length() == 0)
	        	btnAction.setVisibility(View.GONE);
	        else{
	        	btnAction.setText(notice.ActionTitle);
	        	btnAction.setOnClickListener(new View.OnClickListener(){
	        		public void onClick(View v){
	        			// Recording the tap stops onDestroy from logging noAction.
	        			IsDoSomething = true;
	        			AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_messages),getResources().getString(R.string.event_cat_messages),"hl_messages_"+Integer.toString(notice.NoticeId),"hl_messages_"+Integer.toString(notice.NoticeId)+"_tapActionTitle");
	        			TrackingLib tl = new TrackingLib();
	        		    // The first three LogMessageAction flags are set one at a time for action,
	        		    // dismiss and later, and all three are false for the first-view log in
	        		    // onCreate.
	        		    tl.LogMessageAction((int)msgId, true, false, false, true);
	        			NotificationsOpenHelper helper = NotificationsOpenHelper.getInstance(getActivity());
	        		    Notification tmp = helper.getNotification(msgId);
	        		    // A null or blank URL means the action only closes the screen.
	        		    if(tmp.URL == null || tmp.URL.trim().length() == 0)
	        		    {
	        				getActivity().finish();
	        		          return;
	        		    }
	        	    	
	        	    	
	        		    // The prefix test ignores case, so http and https links both take this
	        		    // branch; when WarnIfNoConnection returns false, nothing opens.
	        		    if(tmp.URL.regionMatches(true, 0, "HTTP", 0, 4))
	        		    {
	        		    	if(com.garrorex.lib.Lib.WarnIfNoConnection())
	        		    	{
	        		    		// YouTube links play in the YouTube player, anything else opens in a web page
	        		    		if (tmp.URL.toLowerCase().indexOf("youtube.com")>0) {
	 							   String YouTubeURL = tmp.URL; 
	 							   String YouTubeID = "";
	 							   int start = YouTubeURL.indexOf("v=");
	 							   if (start > 0) {
	 								  String SplitURL = YouTubeURL.substring(start + 2);
	 								  start = SplitURL.indexOf("&");
	 								  if (start == -1) {
	 									 start = SplitURL.indexOf("?");
	 								  }
	 								  if (start > 0) {
	 								     YouTubeID = SplitURL.substring(0, start);
	 								  } else {
	 									  YouTubeID = SplitURL;
	 								  }

	 								  Intent ytIntent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), getString(R.string.youtubeKey), YouTubeID);
	 								  startActivity(ytIntent);
	 							   } else {
	 								  // A youtube.com URL without "v=" falls back to the web page.
	 								  Intent i = new Intent(getActivity(), WebPageActivity.class);
	 								  i.putExtra("url", tmp.URL);
	 								  startActivity(i);
	 							   }
	 						    } else {
	 								  Intent i = new Intent(getActivity(), WebPageActivity.class);
	 								  i.putExtra("url", tmp.URL);
	 								  startActivity(i);
	 							}

	        		    	}
	        		    	// Every HTTP URL ends here, whether or not a screen was opened.
	        		    	return;
	        		    }
	        		    else{
	        		    	// In-app routes drop any query string first, so
	        		    	// internal:videos:video:42?src=x becomes internal:videos:video:42.
	        		    	int x = tmp.URL.indexOf('?');
	        		    	if(x > 0){
	        		    		tmp.URL = tmp.URL.substring(0, x);
	        		    	}
		        		    // The ten-character CLASSPASS: prefix is followed by a reservation id,
		        		    // so classpass:315 opens ReservationPassActivity with 315. A
		        		    // non-numeric id is caught and returns silently, and an id of 0 or
		        		    // less opens nothing.
		        		    if(tmp.URL.regionMatches(true, 0, "CLASSPASS:", 0, 10))
		        		     {
		        		    	try{
		        		        String sid = tmp.URL.substring(10);
		        		        int cid = Integer.parseInt(sid);
		        		        if(cid > 0)
		        		        {
		        		    		 
		        		    		Intent i = new Intent(getActivity(), ReservationPassActivity.class);
		        		    		i.putExtra("reservationId", cid);
		        		    		getActivity().startActivity(i);
		        		        }}
		        		    	catch(Exception ex){
		        		    		return;
		        		    	}
		        		     }
		        		    else{
			        		    	// Other routes take the form internal:<target>:..., split on
			        		    	// colons, so internal:videos:category:7 gives internal,
			        		    	// videos, category and 7. Missing parts or bad numbers throw
			        		    	// inside the try, and no screen opens.
			        		    	String[] URLparts = tmp.URL.split(":");
			        		    	if(URLparts[0].toLowerCase().equals("internal") && URLparts.length > 1){
			        		    		try{
			        		    		switch(URLparts[1].toLowerCase()) {
										case "classpass":
											int cid = Integer.parseInt(URLparts[2]);
	        	        		        if(cid > 0)
	        	        		        {
	        	        		    		Intent i = new Intent(getActivity(), ReservationPassActivity.class);
	        	        		    		i.putExtra("reservationId", cid);
	        	        		    		getActivity().startActivity(i);
	        	        		        }
											break;
										case "pt":
											Util util = new Util();
											Lib lib = new Lib();
											MyZone myzoneinfo = null;
											CustomerBasic customer = null;
											// The training screen is chosen from cached profile
											// data: the video hub when IsPTVideosEnabled is 1 and
											// the customer has training, otherwise the
											// unlimited-training web page, otherwise reservations.
											// Nothing opens when the user is logged out.
											boolean loggedin = lib.IsUserLoggedIn(context);
											myzoneinfo = (MyZone) util.LoadObject(context,"myzone");
											customer = (CustomerBasic) util.LoadObject(context,"CustomerBasic");
											if(myzoneinfo ==null)
												myzoneinfo = new MyZone();										   
											boolean ptvideofeaturefl = myzoneinfo.IsPTVideosEnabled  != 1? false: true;										
											Intent clsintent = null;
											if (loggedin) {
												if (ptvideofeaturefl && customer.HasTraining) {     //show video hub	 
													clsintent = new Intent(context, PTVideoListActivity.class);
												} else {
													if (customer.HasUnlimitedTraining || customer.HasUnlimitedPrivateTraining) { // open web page										 						    
														clsintent = new Intent(context, WebPageActivity.class);	;		
														clsintent.putExtra("url",customer.UnlimitedTrainingURL);								
													} else
														// redirect to appointments
														clsintent = new Intent(context, ReservationActivity.class);
												}
												// CategoryID and STUDIOZONEFLAG are added whichever
												// of the three screens was chosen.
												clsintent.putExtra("CategoryID", 0);
												clsintent.putExtra("STUDIOZONEFLAG", false);
												context.startActivity(clsintent);												
											}
											break;
										case "videos":
											// internal:videos:category:<id> opens the video list
											// for that category, and internal:videos:video:<id>
											// looks the video up in the local database and hands
											// it to the player; any other third part opens
											// nothing.
											switch(URLparts[2].toLowerCase()){
											case "category":
												Intent intent = new Intent(context, PTVideoListActivity.class);
												intent.putExtra("CategoryID", Integer.parseInt(URLparts[3]));
												intent.putExtra("STUDIOZONEFLAG", false);
												context.startActivity(intent);
												break;
											case "video":
											    PTVideo vid = PTVideoDBOpenHelper.getInstance(context).getPTVideoInfo(Integer.parseInt(URLparts[3]));
						    	        	    Intent ivideo = new Intent(context, VideoPlayerActivity.class);
						    	        	    ivideo.putExtra("VIDEOINFO", vid); 
						    	        	    context.startActivity(ivideo);
												break;

											}
										default:
											break;
			        		    		}
			        		    		}catch(Exception ex){
			        		    			return;
			        		    		}
			        		    	}
		        		    }

	        		    }
	        		}});
	        }
	        if(notice.DismissTitle == null || notice.DismissTitle.trim().length() == 0)
	        	btnDismiss.setVisibility(View.GONE);
	        else{
	        	btnDismiss.setText(notice.DismissTitle);
	        	btnDismiss.setOnClickListener(new View.OnClickListener(){
	        		public void onClick(View v){
	        			IsDoSomething = true;
	        			AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_messages),getResources().getString(R.string.event_cat_messages),"hl_messages_"+Integer.toString(notice.NoticeId),"hl_messages_"+Integer.toString(notice.NoticeId)+"_tapDismissTitle");
	        			NotificationsOpenHelper helper = NotificationsOpenHelper.getInstance(getActivity());
	        		    // Only a message that is not yet deleted is dismissed in the store and
	        		    // logged; in either case the message list opens.
	        		    if(notice.Deleted == 0)
	        		    {
	        		    	helper.dismissNotification(msgId);
	        	    	    TrackingLib tl = new TrackingLib();
	        	    	    tl.LogMessageAction((int)msgId, false, true, false, true);
	        		    }
	        			Intent intent = new Intent(getActivity(),NotificationsActivity.class);
	        			startActivity(intent);
	        		}});
	        }
	        // The "later" button asks for a reminder time from the message's reminder periods.
	        if(notice.RemindTitle == null || notice.RemindTitle.trim().length() == 0)
	        	btnLater.setVisibility(View.GONE);
	        else{
	        	btnLater.setText(notice.RemindTitle);
	        	btnLater.setOnClickListener(new View.OnClickListener(){
	        		public void onClick(View v){
	        			// Only the tap is logged here; ReminderTimeDialog stores the chosen
	        			// reminder when OK is pressed, picking from the hour options returned by
	        			// getReminderTimeOptions.
	        			IsDoSomething = true;
	        			TrackingLib tl = new TrackingLib();
	        			tl.LogMessageAction((int)msgId, false, false, true, true);
	        			NotificationsOpenHelper helper = NotificationsOpenHelper.getInstance(getActivity());
	        			ReminderTimeDialog dlg = ReminderTimeDialog.newInstance(msgId, helper.getReminderTimeOptions(msgId), notice.RemindTitle);
	        			dlg.show(getFragmentManager(), "ReminderTimeDialog");
	        		}});
	        }
	    return v;
	}

	@Override
	public void onResume() {
	    super.onResume();		
	    // The screen name takes the NoticeId as a suffix, so NoticeId 12 gives the message-details
	    // name followed by _12.
	    AnalyticsLib.SetCurrentScreen(getActivity(),getResources().getString(R.string.event_scr_messageDetails)+"_"+notice.NoticeId);
	}

}
