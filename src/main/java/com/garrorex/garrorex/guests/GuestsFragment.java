/*
 * Shows the member's VIP guests in a list that the GetGuests background task loads when the
 * fragment first starts and again on every resume. A long press on a row opens a menu to dial,
 * email or hide that guest. Above the list sit an optional title and two message blocks with
 * links, read from a local database and shown by DisplayDynamicText. A terms button opens a
 * dialog. The instance is retained, so guests, isTaskRunning and the spinner state last across
 * view rebuilds, and onCreateView must have set up the views before a load finishes, because
 * onPostExecute works through getView.
 */
package com.garrorex.garrorex.guests;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.App;
import com.BaseActivity;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.VIPGuestBasic;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.VIPDynamicText;
import com.garrorex.garrorex.freepass.FreePassDialogFragment;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class GuestsFragment extends Fragment {

	BaseActivity base;
	/**
	 * Filled on the background thread by GetGuests and passed to a new GuestsAdapter in
	 * onPostExecute, which first turns null into an empty list.
	 */
	ArrayList<VIPGuestBasic> guests;
	GuestsAdapter guestsAdapter;
	/**
	 * Set when the context menu opens and read by onContextItemSelected, so every menu action
	 * works on the row that was long-pressed.
	 */
	VIPGuestBasic selectedGuest;
	ProgressBar pBar;
	/**
	 * True from onPreExecute until onPostExecute clears it; onCreateView uses it to show the
	 * spinner again on a rebuilt view while a load is still running.
	 */
	boolean isTaskRunning;

	LinearLayout linearlayoutTitle, linearlayoutMsg1, linearlayoutMsg2,
			linearlayoutMsg1Url1, linearlayoutMsg1Url2, linearlayoutMsg2Url1,
			linearlayoutMsg2Url2;
	TextView textviewTitle, textviewMsg1, textviewMsg2, textviewMsg1Url1,
			textviewMsg1Url2, textviewMsg2Url1, textviewMsg2Url2;

	Button tvTerms;
	/**
	 * Null until GetVIPDynamicText runs in onResume; DisplayDynamicText does nothing while it is
	 * null.
	 */
	VIPDynamicText dynamicText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		base = (BaseActivity) this.getActivity();
		// Retaining the instance keeps the loaded list, the running flag and the task's field
		// writes across configuration changes.
		setRetainInstance(true);
		// Without this, onCreateOptionsMenu is not called and the add-guest action does not
		// appear.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// info.position is the long-pressed row, so the adapter's entry at that position becomes
		// the target of every item in this menu.
		selectedGuest = guestsAdapter.get(info.position);
		
		getActivity().getMenuInflater().inflate(R.menu.guests_action_menu, menu);

		menu.setHeaderTitle(selectedGuest.FirstName.trim() + " " + selectedGuest.LastName.trim());
	
		// Digits only, so "(555) 010-0000" becomes "5550100000"; comparing stripped numbers
		// ignores formatting differences between home and cell.
		String home = selectedGuest.Phone.replaceAll("\\D", "");
		String cell = selectedGuest.CellPhone.replaceAll("\\D", "");
		
		// A number with no digits has nothing to dial, so the home call item is hidden.
		if(home.length()==0)
		{
			menu.findItem(R.id.menu_GuestCall).setVisible(false);
		}
	
		// The cell item is hidden when it is empty or is the same number as home, so one number is
		// not offered twice.
		if(cell.length()==0 || home.equals(cell))
		{
			menu.findItem(R.id.menu_GuestCallCell).setVisible(false);
		}
	
		if(selectedGuest.Email.trim().length()==0)
		{
			menu.findItem(R.id.menu_GuestEmail).setVisible(false);
		}
	
		// Add-to-contacts is hidden for every guest, whatever their data.
		menu.findItem(R.id.menu_GuestAddToContacts).setVisible(false);
	
		menu.setHeaderIcon(R.drawable.ic_launcher);
	
	
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int itemId = item.getItemId();
	
		// ACTION_DIAL opens the dialer with the number filled in and leaves the user to place the
		// call.
		if (itemId == R.id.menu_GuestCall)
		{
			// The stored number is stripped again here because the menu only decided visibility
			// and the stored value may still hold formatting.
			String phone = "tel:" + selectedGuest.Phone.replaceAll("\\D", "");
			Intent intent = new Intent(
					Intent.ACTION_DIAL, Uri.parse(phone) );
			startActivity(intent);
			return true;
		}
		if (itemId == R.id.menu_GuestCallCell)
		{
			// call Cell	
			String phone = "tel:" + selectedGuest.CellPhone.replaceAll("\\D", "");
			Intent intent = new Intent(
					Intent.ACTION_DIAL, Uri.parse(phone)  );
			startActivity(intent);
			return true;
		}
		if (itemId == R.id.menu_GuestEmail)
		{       		
			Intent intent = new Intent(
					Intent.ACTION_SEND);
			
			// EXTRA_EMAIL takes an array of addresses; here it holds only the guest's.
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { selectedGuest.Email } );
			
			// subject
			intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.guests_EmailSubject));
			
			// message	    		
			 intent.putExtra( Intent.EXTRA_TEXT, Html.fromHtml(
					 getResources().getString(R.string.guests_EmailMessage)) );
			// The body is HTML from a string resource converted by Html.fromHtml, so the type is
			// set to match, and the chooser lets the user pick the app.
			intent.setType("text/html");
			startActivity(Intent.createChooser(intent, "Choose a Email client:"));
			return true;
		}    	  	     	    	
	
		// The guest ID is recorded through Lib and the row is removed from the adapter at once, so
		// the list changes without waiting for a reload.
		if (itemId == R.id.menu_GuestHide)
		{              	
			new Lib().AddToHiddenGuestList( App.AppContext(),Integer.toString(selectedGuest.GuestID)  );
			guestsAdapter.removeGuest(selectedGuest.GuestID);
			return true;
		}    	  	     	    	
		
		// Items not handled above fall back to the default handling.
		return super.onContextItemSelected(item);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.guests_fragment,
				container, false);
		// Fetched again because a retained fragment can be attached to a new activity after
		// onCreate ran for an earlier one.
		base = (BaseActivity) this.getActivity();

		base.getSupportActionBar().setSubtitle(getResources().getString(R.string.pageTitle_Guests));
		AnalyticsLib.TrackScreen( this.getClass().getName() + ".terms" );
        
  		// needed for context menues to show up
		ListView lvGuests = (ListView)view.findViewById(R.id.listViewGuests);
	    // Registering the list makes a long press on a row call onCreateContextMenu.
	    registerForContextMenu(lvGuests);  
	    
	    pBar = (ProgressBar)view.findViewById(R.id.progressBar);
	    // Restores the spinner on a view rebuilt while a load started earlier is still in
	    // progress.
	    if(isTaskRunning)
	    {
	    	pBar.setVisibility(View.VISIBLE);
	    }
	    
	    GetGuests task;
	    // Starts a load only when there is no saved state; onResume starts another load each time
	    // it runs, including right after this first start.
	    if(savedInstanceState==null)
	    {
			 task = new GetGuests();
			 task.execute(new String[]{null, null, null});	    	
	    }
	    tvTerms = (Button)view.findViewById(R.id.tvFreepass_terms);
	    
	    // Inside this listener, this.getClass().getName() is the name of the anonymous listener
	    // class, and that name is what the screen tracking records.
	    tvTerms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_guests), "G_T&C", "");
	    		AnalyticsLib.TrackScreen( this.getClass().getName() + ".terms" );
				Terms_Click( arg0 );
				
			}
	    });

	    // Looked up here so that DisplayDynamicText, which onResume calls after this method, has
	    // views to fill.
	    textviewTitle = (TextView) view.findViewById(R.id.textviewTitle);
	    textviewMsg1 = (TextView) view.findViewById(R.id.textviewMsg1);
	    textviewMsg1Url1 = (TextView) view.findViewById(R.id.textviewMsg1Url1);
	    textviewMsg1Url2 = (TextView) view.findViewById(R.id.textviewMsg1Url2);
	    textviewMsg2 = (TextView) view.findViewById(R.id.textviewMsg2);
	    textviewMsg2Url1 = (TextView) view.findViewById(R.id.textviewMsg2Url1);
	    textviewMsg2Url2 = (TextView) view.findViewById(R.id.textviewMsg2Url2);


	    linearlayoutMsg1Url1 = (LinearLayout) view.findViewById(R.id.linearlayoutMsg1Url1);
	    linearlayoutMsg1Url2 = (LinearLayout) view.findViewById(R.id.linearlayoutMsg1Url2);
	    linearlayoutMsg2Url1 = (LinearLayout) view.findViewById(R.id.linearlayoutMsg2Url1);
	    linearlayoutMsg2Url2 = (LinearLayout) view.findViewById(R.id.linearlayoutMsg2Url2);
	    linearlayoutTitle = (LinearLayout) view.findViewById(R.id.linearlayoutTitle);
	    linearlayoutMsg1 = (LinearLayout) view.findViewById(R.id.linearlayoutMsg1);
	    linearlayoutMsg2 = (LinearLayout) view.findViewById(R.id.linearlayoutMsg2);

	    
	    return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The text must be read before it is displayed; in the other order the display would use
		// the previous value or nothing.
		GetVIPDynamicText();
		DisplayDynamicText();
		
		// reload guest list
		GetGuests task = new GetGuests();
		task.execute( new String[]{null,null,null});
	}
    /**
     * Loads guests off the UI thread; the three null params are not used, and the result is "" on
     * success or "error" when the load throws.
     */
    private class GetGuests extends AsyncTask<String, Void, String> {
   	 
   	    @Override
   	    protected String doInBackground(String... params) {
   	         String obs = "";
   	      
   	        try{
   	           
   	            Lib bl = new Lib();  
   	            // Writes the shared field from the background thread; onPostExecute reads it on
   	            // the UI thread after this returns.
   	            guests = bl.GetVipGuests( getActivity().getApplicationContext() );
   	          
   	          
   	        }
   	        catch (Exception ex)
   	        {
   	            obs="error";
   	        }
   	        return obs;
   	    }
   	    
   	    @Override
   	    protected void onPreExecute()
   	    {
   	    	// Runs on the UI thread before the load starts, so the spinner shows for the whole
   	    	// load.
   	    	isTaskRunning = true;
   	    	pBar.setVisibility(View.VISIBLE);
   	    }
   	    
   	    @Override
   	    protected void onPostExecute(String result) {
   	         
   	    	try
   	    	{
	   	    	// isShown is false when the spinner or any parent is not visible; then nothing is
	   	    	// updated and isTaskRunning stays true.
	   	    	if(pBar.isShown())
	   	    	{        
		    		
	
		           	 pBar.setVisibility(View.GONE);
		           	 isTaskRunning=false;
	        
		           	 // When the load throws, guests keeps its earlier value, which may be null,
		           	 // and null becomes an empty list here so the adapter always gets a list.
		           	 if(guests==null)
		           	 {
		           		 guests = new ArrayList<VIPGuestBasic>();
		           	 }
		           	 
		           	 // getView() is null once the view is gone; the exception that follows is
		           	 // caught below and the update is dropped.
		           	 ListView lvGuests = (ListView)getView().findViewById(R.id.listViewGuests );
		           	     	 
		           	// custom array adapter
			           	guestsAdapter = new GuestsAdapter(
			        					getActivity().getApplicationContext(), 
			        					R.layout.guests_list_row, 
			        					guests);
			
			           	lvGuests.setAdapter(guestsAdapter);
	   	    	}
	        	 
   	    	}
   	    	catch(Exception ex)
   	    	{
   	    		
   	    	}

   	    }
   	}
    public void guestClicked(int position){
    }
    
    /**
     * Only ever makes views visible and never hides them. A message block shows when its text is
     * set or when either of its links has both a URL and a label, and each part inside it shows
     * only if its own data is present.
     */
    public void DisplayDynamicText()
    {
    	if(dynamicText!=null)
    	{
	    	if(!dynamicText.VipGuestPass_TitleText.equals(""))
	    	{
	    		textviewTitle.setText(dynamicText.VipGuestPass_TitleText);
	    		linearlayoutTitle.setVisibility(View.VISIBLE);
	    	}
	    	
	    	// Example: Msg1Text empty, Msg1URL1 set but its label empty, Msg1URL2 and its label
	    	// both set; the block shows with only the second link.
	    	if(!dynamicText.VipGuestPass_Msg1Text.equals("")||
	    			(!dynamicText.VipGuestPass_Msg1URL1.equals("") && !dynamicText.VipGuestPass_Msg1URL1Text.equals(""))||
	    			(!dynamicText.VipGuestPass_Msg1URL2.equals("") && !dynamicText.VipGuestPass_Msg1URL2Text.equals("")))
	    	{
	    		linearlayoutMsg1.setVisibility(View.VISIBLE);

	    		if(!dynamicText.VipGuestPass_Msg1Text.equals(""))
	    		{
		    		textviewMsg1.setText(dynamicText.VipGuestPass_Msg1Text);
		    		textviewMsg1.setVisibility(View.VISIBLE);
	    		}
	    		if(!dynamicText.VipGuestPass_Msg1URL1.equals("") && !dynamicText.VipGuestPass_Msg1URL1Text.equals(""))
	    		{
	    			linearlayoutMsg1Url1.setVisibility(View.VISIBLE);
		    		textviewMsg1Url1.setVisibility(View.VISIBLE);
		    		textviewMsg1Url1.setText(dynamicText.VipGuestPass_Msg1URL1Text);
		    		
		    		textviewMsg1Url1.setOnClickListener(new View.OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                	
		                	  // Returns without opening the page when WarnIfNoConnection returns
		                	  // false.
		                	  if (!com.garrorex.lib.Lib.WarnIfNoConnection()) 
		                      { return; }                    
		                	  Intent webpageIntent = new Intent(getActivity(), WebPageActivity.class);
		                      // The URL is built at click time by FormatURL, which adds the
		                      // customer ID as a query parameter.
		                      webpageIntent.putExtra("url", FormatURL( dynamicText.VipGuestPass_Msg1URL1) );
		                      startActivity(webpageIntent);
		                }
		            });
		    		
	    		}

	    		if(!dynamicText.VipGuestPass_Msg1URL2.equals("") && !dynamicText.VipGuestPass_Msg1URL2Text.equals(""))
	    		{
	    			linearlayoutMsg1Url2.setVisibility(View.VISIBLE);
		    		textviewMsg1Url2.setVisibility(View.VISIBLE);
		    		textviewMsg1Url2.setText(dynamicText.VipGuestPass_Msg1URL2Text);
		    		
		    		textviewMsg1Url2.setOnClickListener(new View.OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                	  if (!com.garrorex.lib.Lib.WarnIfNoConnection()) 
		                      { return; }                    
		                	  Intent webpageIntent = new Intent(getActivity(), WebPageActivity.class);
		                      webpageIntent.putExtra("url", FormatURL( dynamicText.VipGuestPass_Msg1URL2) );
		                      startActivity(webpageIntent);
		                }
		            });
		    		
	    		}    		
	    	}
	    	
	    	// Same rules as the first block, applied to the Msg2 fields.
	    	if(!dynamicText.VipGuestPass_Msg2Text.equals("")||
	    			(!dynamicText.VipGuestPass_Msg2URL1.equals("") && !dynamicText.VipGuestPass_Msg2URL1Text.equals(""))||
	    			(!dynamicText.VipGuestPass_Msg2URL2.equals("") && !dynamicText.VipGuestPass_Msg2URL2Text.equals("")))
	    	{
	    		linearlayoutMsg2.setVisibility(View.VISIBLE);

	    		if(!dynamicText.VipGuestPass_Msg2Text.equals(""))
	    		{
		    		textviewMsg2.setText(dynamicText.VipGuestPass_Msg2Text);
		    		textviewMsg2.setVisibility(View.VISIBLE);
	    		}
	    		if(!dynamicText.VipGuestPass_Msg2URL1.equals("") && !dynamicText.VipGuestPass_Msg2URL1Text.equals(""))
	    		{
	    			linearlayoutMsg2Url1.setVisibility(View.VISIBLE);
		    		textviewMsg2Url1.setVisibility(View.VISIBLE);
		    		textviewMsg2Url1.setText(dynamicText.VipGuestPass_Msg2URL1Text);
		    		
		    		textviewMsg2Url1.setOnClickListener(new View.OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                	
		                	  if (!com.garrorex.lib.Lib.WarnIfNoConnection()) 
		                      { return; }                    
		                	  Intent webpageIntent = new Intent(getActivity(), WebPageActivity.class);
		                      webpageIntent.putExtra("url", FormatURL( dynamicText.VipGuestPass_Msg2URL1) );
		                      startActivity(webpageIntent);
		                }
		            });
		    		
	    		}

	    		if(!dynamicText.VipGuestPass_Msg2URL2.equals("") && !dynamicText.VipGuestPass_Msg2URL2Text.equals(""))
	    		{
	    			linearlayoutMsg2Url2.setVisibility(View.VISIBLE);
		    		textviewMsg2Url2.setVisibility(View.VISIBLE);
		    		textviewMsg2Url2.setText(dynamicText.VipGuestPass_Msg2URL2Text);
		    		
		    		textviewMsg2Url2.setOnClickListener(new View.OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                	  if (!com.garrorex.lib.Lib.WarnIfNoConnection()) 
		                      { return; }                    
		                	  Intent webpageIntent = new Intent(getActivity(), WebPageActivity.class);
		                      webpageIntent.putExtra("url", FormatURL( dynamicText.VipGuestPass_Msg2URL2) );
		                      startActivity(webpageIntent);
		                }
		            });
		    		
	    		}    		
	    	}
    	}
    }

    /**
     * Appends the stored customer's EncryptedID as a CustId parameter, using & when a ? appears
     * after the first character: "page?a=1" becomes "page?a=1&CustId=X" and "page" becomes
     * "page?CustId=X".
     */
    private String FormatURL(String aURL)
    {
        Util utility = new Util();
        // The customer object is loaded from storage under the key "CustomerBasic", and its
        // EncryptedID is appended exactly as stored.
        CustomerBasic cb = (CustomerBasic)utility.LoadObject(getActivity(), "CustomerBasic");     

        String result;
        if (aURL.indexOf("?") > 0)
            result = aURL + "&CustId=" + cb.EncryptedID;
        else
            result = aURL + "?CustId=" + cb.EncryptedID;

        return result;
    }  
    /**
     * Shows the dialog through the activity's fragment manager, with the caption from a string
     * resource, the "terms" argument and the other arguments empty.
     */
    private void Terms_Click(View v) {
    	FragmentManager fm = getActivity().getSupportFragmentManager();
        FreePassDialogFragment.newInstance(
        		"", 
        		getString( R.string.freePass_TermsAndConditions_caption ),
        		"terms", "").show(fm, "");
        
	}

    // Add Person Menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
   	    // Adds the add-guest action to the activity's menu; this is called because
   	    // setHasOptionsMenu was set in onCreate.
   	    super.onCreateOptionsMenu(menu,inflater); 
   	    inflater.inflate(R.menu.guests_menu,menu);
    } 
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        
   	     // Opens GuestsAddActivity; changes show up on return because onResume reloads the list.
   	     if(item.getItemId() == R.id.menu_AddGuest)
   	     {
			 AnalyticsLib.TrackEvent( getResources().getString(R.string.event_cat_guests), "G_Add My VIP Guests", "G_SelectClub" );
   	    	 Intent intent = new Intent(getActivity(), GuestsAddActivity.class);
   	  		 startActivity(intent);     	    	 
   	    	 
	   	     return true;
	     }   	    
   	     // Returning false lets the activity or other fragments handle the item.
   	     return false;
    }
    
    /**
     * Starts from an empty VIPDynamicText so the field is not null if the "VipGuestPass" lookup
     * throws; a null returned by the lookup itself is kept, and then nothing is displayed.
     */
    private void GetVIPDynamicText() {   	
        dynamicText = new VIPDynamicText();
        
        try
        {        
        	dynamicText = ClubDBOpenHelper.getInstance( getActivity() ).GetVIPDynamicText("VipGuestPass");
        } catch (Exception e1)
        {
        }

    }
}
