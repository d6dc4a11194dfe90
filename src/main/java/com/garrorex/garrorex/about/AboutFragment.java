/*
 * Builds the About menu, runs the chosen action, and watches taps and long presses on the logo for
 * hidden press sequences. On each resume it reloads the privacy and terms links from the club
 * database, rebuilds the item list from parallel label, icon and id arrays, and attaches a new
 * adapter. Legal entries without a link are left out. Item clicks go through Navigate, which
 * switches on the item id. A broadcast receiver, registered between resume and pause, refreshes
 * the shown database time, and a background task fetches server status for one of the hidden
 * sequences.
 */
package com.garrorex.garrorex.about;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.App;
import com.BaseActivity;
import com.garrorex.api.Lib;
import com.garrorex.api.ServerStatus;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.Const;
import com.garrorex.app.MobileAppLink;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lafitnesslib.R;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class AboutFragment extends Fragment {
	
	TextView dbversion;
	ArrayList<AboutAdapter.AboutItem> list;
	private AboutAdapter adapter;
	MobileAppLink Privacy;
	MobileAppLink terms;
	TextView version;
	/**
	 * These link names are matched, ignoring case, against the Legal links read in GetApplink.
	 */
	static final String PRIVACY = "URL_PrivacyPolicy";
	static final String TERMS = "URL_TermsAndConditions";
	/**
	 * Row labels, where index i lines up with icons[i] and ids[i] in LoadAdapterList.
	 */
	private String[] aboutNav;
	private BaseActivity base;
	
	private BroadcastReceiver receiver;
	private IntentFilter filter;
	/**
	 * Static, so the flag is shared by every instance of this fragment and keeps onResume and
	 * onPause from registering or unregistering the receiver twice.
	 */
	private static boolean registered;
	private int[] icons = {Const.icon_ContactUs,Const.icon_ShareThisApp,Const.icon_ReviewThisApp,Const.icon_PrivacyPolicy,Const.icon_Terms,Const.icon_DownloadDB};
	/**
	 * Action keys used by Navigate, where 3 and 4 mark the privacy and terms rows.
	 */
	private int[] ids = {0,1,2,3,4,5};
	private ListView listView; 
	/**
	 * Each counter holds how many presses of its sequence have matched so far.
	 */
	private int eeCounterDevelopers = 0;
	private int eeCounterAPITest = 0;
	private int eeCounterNewHomeScreen = 0;
	private boolean loggedIn;
	/**
	 * In each sequence true stands for a tap and false for a long press on the logo; this one
	 * takes seven presses and ends in a long press.
	 */
	private boolean[] codeDevelopers = {true,true,false,true,true,true,false} ;
	private boolean[] codeAPITest = {true,true,true,true,true,true,true,true,true,false} ;
	private boolean[] codeNewHomeScreen = {false,true,true,false,false,true,true} ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		base = (BaseActivity) getActivity();
		// Retained, so fields such as the counters and the list outlive a configuration change.
		// onCreateView fetches the activity again because the host may be new.
		setRetainInstance(true);
		
		
		Resources resources = getResources();
		aboutNav =  new String[] {resources.getString(R.string.about_ContactUs), resources.getString(R.string.about_ShareApp), resources.getString(R.string.about_ReviewApp),
				resources.getString(R.string.about_PrivacyPolicy),resources.getString(R.string.about_Terms),resources.getString(R.string.about_DownloadData)};
        
		filter = new IntentFilter(DatabaseDownloaded.ACTION_RESP);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		
		receiver = new DatabaseDownloaded();
		
		// Login state is read once here and decides the analytics category for Contact Us.
		loggedIn = (new Lib()).IsUserLoggedIn(getActivity());
		list = new ArrayList<AboutAdapter.AboutItem>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    View v = inflater.inflate(R.layout.about_fragment, container, false);
	    base = (BaseActivity) getActivity();
	    
	    base.getSupportActionBar().setSubtitle(getString(R.string.pageTitle_About));
	    
	    listView = (ListView) v.findViewById(R.id.listView_About);
	    
        // Passes the row position, which Navigate maps to the item id.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				Navigate(position);
			}
        });
        
        ImageView logo = (ImageView)v.findViewById(R.id.imageView1); 
        
        // A tap feeds true into the hidden sequence check.
        logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				EasterEggTest(true);
			}
        });
        
        // A long press feeds false. Returning true consumes the press so no click follows.
        logo.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				EasterEggTest(false);
				return true;
			}
        });

		// Any failure here, such as a missing package entry, is swallowed and leaves the version
		// and data labels with their layout text.
		try
		{
			version = (TextView)v.findViewById(R.id.textView_AboutVersion);
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			String versionName = pInfo.versionName;
			version.setText("Version: " + versionName);
			
			dbversion = (TextView)v.findViewById(R.id.textView_AboutData);
			AppUtil app = new AppUtil();
			dbversion.setText(app.GetDatabaseTime(getActivity()));
		}
		catch(Exception e)
		{
		}
		
	    return v;
	}

	//This Method Tests for Easter Egg "Cheat Codes"	
	private void EasterEggTest( boolean clicked)
	{
		//This Code Tests for the Developers Cheat Code
		if(eeCounterDevelopers <= codeDevelopers.length)
    	{
			// Compares this press with the next expected step. A match advances the counter, and a
			// mismatch restarts it at zero without counting this press as a first step. With
			// codeNewHomeScreen, a long press then a tap moves the counter to 2, but a tap first
			// drops it back to 0.
			if(codeDevelopers[eeCounterDevelopers] == clicked)
			{
				eeCounterDevelopers ++;
			}
			else
			{
				eeCounterDevelopers = 0;
			}
    	}
		
		// The three sequences are checked independently, so one press can advance several
		// counters.
		if(eeCounterAPITest <= codeAPITest.length)
    	{
			if(codeAPITest[eeCounterAPITest] == clicked)
			{
				eeCounterAPITest ++;
			}
			else
			{
				eeCounterAPITest = 0;
			}
    	}
		
		if(eeCounterNewHomeScreen <= codeNewHomeScreen.length)
    	{
			if(codeNewHomeScreen[eeCounterNewHomeScreen] == clicked)
			{
				eeCounterNewHomeScreen ++;
			}
			else
			{
				eeCounterNewHomeScreen = 0;
			}
    	}
    	
	    // A completed sequence fires its action and resets its counter so it can be entered again.
	    if(eeCounterDevelopers == codeDevelopers.length)
    	{
	    	eeCounterDevelopers = 0;
    		
    		// Shows a credits dialog whose Close button only dismisses it.
    		AlertDialog.Builder alert2 = new AlertDialog.Builder(getActivity());
	        alert2.setTitle("Ta Dah");
	        alert2.setMessage("This app was built by Alex, Sam & Jordan\n\nWe Apologize for how it looks and slow it runs some times. We have no control of the design or the backend servers.");
	        
	        alert2.setPositiveButton("Close", new DialogInterface.OnClickListener() {
	        				
	        	public void onClick(DialogInterface dialog, int whichButton) {
	        	}
	        });
	        
	        alert2.show();
    	}
	    
	    if(eeCounterAPITest == codeAPITest.length)
    	{
	    	eeCounterAPITest = 0;
	    	// Fetches server status off the main thread, and the result dialog is built in
	    	// onPostExecute.
	    	new GetServerStatus().execute();
    	}
	    
	    if(eeCounterNewHomeScreen == codeNewHomeScreen.length)
    	{
	    	eeCounterNewHomeScreen = 0;
	    	// Turns on the new home screen flag in the app-wide private preferences, and apply
	    	// writes it asynchronously.
	    	SharedPreferences  BaseReference =App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
	    	SharedPreferences.Editor obj = BaseReference.edit();
	    	obj.putBoolean("Preference_EnableNewHomeScreen", true);    
	    	obj.apply();
	    	
	    	Toast.makeText(getActivity(), "New home screen option is now enabled on home page menu. ", Toast.LENGTH_SHORT).show();
    	}
	}
	
	private void Navigate(int position)
	{
		// Switches on the item id rather than the position because missing legal rows shift
		// positions: with no privacy link, position 3 holds the terms item with id 4.
		switch(list.get(position).id)
		{
		case 0:
			// Contact Us tracks under the logged-in or logged-out category chosen in onCreate.
			if(loggedIn)
			{
				AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_home_loggedin), "hl_about", "hl_about_contactus");
			}
			else
			{
				AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_home), "hnl_about", "hnl_about_contactus");
			}
			startActivity(new Intent(getActivity(), ContactUsActivity.class));
			break;
		case 1:
			AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_about), "A_Share this App", "");
			// Stops here when the connection check returns false, though the share event has
			// already been tracked by then.
			if(!com.garrorex.lib.Lib.WarnIfNoConnection())
				return;
			

			// Sends the subject and HTML-formatted message to whatever app the user picks in the
			// chooser.
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.about_emailSubject));
			i.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(getString(R.string.about_emailMessage)));
			i.setType("text/html");
			
			startActivity(Intent.createChooser(i, "Choose an Email client:"));
			break;
		case 2:
			AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_about), "A_Leave a Review", "");
			
			if(!com.garrorex.lib.Lib.WarnIfNoConnection())
				return;
			
			// Opens the review URL from resources in a viewer app.
			startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(getResources().getString(R.string.URL_Review))));
			break;
		case 3:
			
			// Unlike the share and review cases, the connection check runs before tracking, so no
			// event is logged when it fails.
			if(!com.garrorex.lib.Lib.WarnIfNoConnection())
				return;
			
			AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_about), "A_Privacy Policy", "");
			// Open new Activity with Privacy Policy text
            Intent privacy = null;
			// Opens the privacy page only when GetApplink found a link; otherwise the click does
			// nothing beyond the tracked event.
			if(Privacy != null)
			{
				privacy = new Intent(getActivity(),WebPageActivity.class);
				
				privacy.putExtra("url",Privacy.URL);
            }
             
             if(privacy != null)
             {
            	 startActivity(privacy);
             }
            
			break;
		case 4:
			
			if(!com.garrorex.lib.Lib.WarnIfNoConnection())
				return;
			
			AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_about), "A_TC", "");
			// Open new Activity with Terms and Conditions text
            if(terms != null)
            {
					// Passes the terms link URL to the web page screen under the url extra.
					Intent myIntent = new Intent(getActivity(),WebPageActivity.class);
					
					myIntent.putExtra("url",terms.URL);
	                startActivity(myIntent);
            	}
			break;
		case 5:
			
			if(!com.garrorex.lib.Lib.WarnIfNoConnection())
				return;
			
			// Tracks under the logged-in home category whatever the login state.
			AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_home_loggedin), getResources().getString(R.string.event_cat_menu), "hl_menu_downloadlatestclassschedule");
			
			AppUtil app = new AppUtil();
			// Starts the club database download. The data label changes only if the matching
			// broadcast reaches DatabaseDownloaded.
			app.DownloadClubDB(true);
			
			break;
		}
	
		
	}

	/**
	 * Fills terms and Privacy from the Legal links of the given category. A later link with the
	 * same name replaces an earlier one, and a failed open or lookup keeps the values already
	 * held.
	 */
	private void GetApplink(String category)
	{

		try
		{
			ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(getActivity());    
            if(db.open()){
                for(MobileAppLink link: db.GetMobileLinks("Legal",category))
                {
                	if(link.Name.equalsIgnoreCase(TERMS))
                		terms = link;
                	else if(link.Name.equalsIgnoreCase(PRIVACY))
                		Privacy = link;
                }
            }
			
		}
		catch (Exception ex)
		{
			//Do Nothing
		}
		
	}
	@Override
    public void onResume() {
        // Registers before super.onResume using the static flag, so a receiver already registered
        // by another instance is not registered again.
        if( registered == false)
    	{
    		getActivity().registerReceiver(receiver, filter);
			registered = true;
    	}
        super.onResume();
        
    	// Links are loaded first because LoadAdapterList decides from them whether the legal rows
    	// appear. A new adapter is then built over the refreshed list on every resume.
    	GetApplink("About");
    	LoadAdapterList();
    	adapter = new AboutAdapter(getActivity(), list);
    	listView.setAdapter(adapter);
    }
    
    
    
    @Override
    public void onPause() {
        // Unregisters so no broadcasts reach this fragment while it is paused.
        if( registered == true)
    	{
    		getActivity().unregisterReceiver(receiver);
			registered = false;
    	}
    	super.onPause();
    }
    
    /**
     * Rebuilds list in place from the parallel arrays, and clearing first stops rows from piling
     * up on each resume.
     */
    private void LoadAdapterList()
	{
		list.clear();
		AboutAdapter.AboutItem item;
		
		for(int i = 0; i < aboutNav.length; i ++ )
		{
			item =new AboutAdapter.AboutItem();
			item.iconId = icons[i];
			item.name = aboutNav[i];
			item.id = ids[i];
			// Legal entries are only listed when a link was found for them
			if (ids[i] == 3|| ids[i] == 4 )
			{
				
				if(ids[i] == 3 )
				{
					if(Privacy != null)
					{
						// Uses the link's own text as the row label instead of the string
						// resource.
						item.name = Privacy.Text;
						list.add(item);
					}
				}
				
				
				if(ids[i] == 4 )
				{
					if(terms != null)
					{
						item.name = terms.Text;
						list.add(item);
					}
				
				}
		
				
			}
			else
				list.add(item);
		}
		
	}
	
	/**
	 * A non-static inner receiver, so it reaches this fragment's dbversion label and activity.
	 */
	public class DatabaseDownloaded extends BroadcastReceiver {
		public static final String ACTION_RESP = "com.garrorex.garrorex.intent.Database_Updated";
		 
		@Override
		public void onReceive(Context context, Intent intent) {
			// On the download action it shows a toast and re-reads the database time using the
			// receiver's context.
			if (intent.getAction().equals(ACTION_RESP)) {
		 
				Toast.makeText(getActivity(), "Database updated", Toast.LENGTH_SHORT).show();
				AppUtil app = new AppUtil();
				dbversion.setText(app.GetDatabaseTime(context));
			}
		}
	}
	
	 /**
	  * Runs the server status request on a background thread and shows the result in a dialog on
	  * the main thread.
	  */
	 private class GetServerStatus extends AsyncTask<String, Void, ServerStatus >{
		 
		
        @Override
        protected ServerStatus doInBackground(String... query) {
        	try 
			{
        		Lib lib = new Lib();
        		
				return lib.GetServerStatus();
			} 
			catch (Exception e) 
			{
				// An exception becomes a failed status carrying the exception message, so the
				// failure is reported in the dialog rather than lost.
				ServerStatus stat = new ServerStatus();
				stat.WebSuccess = false;
				stat.WebStatusMag = e.getMessage();
				return stat;
			}
			
    }
    
		@Override
		protected void onPostExecute(ServerStatus stat ) {
			// The member may have left the screen while the request ran.
			if (getActivity() == null) return;
			
			
			AlertDialog.Builder alert2 = new AlertDialog.Builder(getActivity());
			String title = "Server Status";
        
			String message = "";
			
			
			// On success the message lists the status code, the optional status text and the web
			// host, then either the app host with the database result or the app-tier error.
			if (stat.WebSuccess)
			{
				message += "API call status: " + stat.WebStatusCode;
				if(stat.WebStatusMag.length() >0){
        			message += " - " + stat.WebStatusMag +"\n";
    			}else{
    				message +="\n";
    			}
				message += "\nWeb Host Name: "+ stat.WebHostName +  "\n";
        		
    			if(stat.AppSuccess)
    			{
    				message += "\nApp Host Name: "+ stat.AppHostName +  "\n";
    				if(stat.DBSuccess)
    				{
    					message +=  "\nDB call was Ok";
    				}
    				else
    				{
    					message += "\nDB call failed\n"+ stat.DBErrorMsg;
    				}
    			}
    			else
    			{
    				message += "\nApp tier call failed: " + stat.AppErrorMsg;
    			}
			}
			else {
				// On failure only the status code and status text are shown.
				message += "API call status: " +  stat.WebStatusCode.toString() +" - " + stat.WebStatusMag;
			}
        
        
			alert2.setTitle(title);
			alert2.setMessage(message);
			
			alert2.setPositiveButton("Close", new DialogInterface.OnClickListener() {
    				
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			alert2.show();
		
			
		}
	} 
    
}
