/*
 * Shows contact details: a phone number that dials on tap and an email link that opens a mail
 * chooser. The note text, and whether the hours table shows, come from dynamic values in the club
 * database, read when the view is built. The hosting activity calls the Search overloads, which
 * replace the shown phone with a club's phone found by coordinates or by city, or picked at random
 * for brand 2.
 */
package com.garrorex.garrorex.about;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.Random;

public class ContactUsFragment extends Fragment  {
	
	private TextView txtPhone; 
	private TextView txtEmail;
	TextView textView3;
	TextView textView2;
	TableLayout tableHours; 
	TextView txtTextNumber;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    View v = inflater.inflate(R.layout.about_fragment_contactus, container, false);
	    
	    txtPhone = (TextView)v.findViewById(R.id.txtPhone);
	    txtPhone.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	try {
	        		        		
	        		AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_contactus), "Contact Us", "ContactUs_ClickPhone#");
	        		
	        		TelephonyManager mgr = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE); 
	        		// Dials only when the device reports a phone type. ACTION_DIAL fills the
	        		// dialer with the shown number without placing the call, and a missing dialer
	        		// app is ignored.
	        		if( mgr.getPhoneType()!=TelephonyManager.PHONE_TYPE_NONE) {
	        			
	        			Intent intent = new Intent(Intent.ACTION_DIAL);
	        		    intent.setData(Uri.parse("tel:" + txtPhone.getText().toString().trim()));
	        		    startActivity(intent);
	        		}
	        		
	        	} catch (ActivityNotFoundException e) {
	        	}
	        }
	    });
	    txtEmail = (TextView)v.findViewById(R.id.txtEmail);
	    
	    // For brand 4 the layout's address is replaced before it is read below.
	    if(App.BrandId == 4)
	    {
	    	txtEmail.setText("contact@club-mail.example");
	    }
	    // Captured once here, so later changes to the label do not change where mail is sent.
	    final String contactemail = txtEmail.getText().toString().trim(); 
	    
	    txtEmail.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {

	        	AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_contactus), "Contact Us", "ContactUs_ClickEmailLink");
	        	
	        	
	        	
	        	Intent i = new Intent(android.content.Intent.ACTION_SEND);
					
	        	// When a saved customer profile loads, its barcode goes into the subject; without
	        	// one no subject is set.
	        	CustomerBasic profile = (CustomerBasic)new Util().LoadObject(App.AppContext(), "CustomerBasic");
				if(profile != null)
				{
					i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Barcode:" + profile.BarcodeID);
				}
					
				i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{contactemail});
				i.setType("text/html");
				
				startActivity(Intent.createChooser(i, "Choose an Email client:"));
	        	
	        }
	    });

	    textView2 =  (TextView)v.findViewById(R.id.textView2);
	    tableHours =  (TableLayout) v.findViewById(R.id.tableHours );
	    textView3 =  (TextView)v.findViewById(R.id.textView3);
	    
		ShowHideContent();
	    return v;
	}
	
	/**
	 * Reads two dynamic values: the email note shown in textView2, and a flag where "0" hides the
	 * hours table and its heading and any other value shows them.
	 */
	private  void ShowHideContent()
	{
		
		ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());    
        db.open();
        
        String txt = db.GetDynamic("ContactUs_EmailNote");   
        
        String rawcontent = db.GetDynamic("ContactUs_ShowHours");
        
      if(rawcontent.equals("0"))
        {
        	tableHours.setVisibility(View.GONE);
        	textView3.setVisibility(View.GONE);
        }
        else
        {
        	tableHours.setVisibility(View.VISIBLE);
        	textView3.setVisibility(View.VISIBLE);
        }
        
        textView2.setText(txt);
	}
	
	
	public void Search(double latitude, double longitude, int miles, String state){

		// A positive latitude selects the nearest-club lookup. Otherwise brand 2 gets a random
		// club and other brands keep the current phone.
		if(latitude > 0)
        {
            	RetreiveByLatLong(latitude, longitude);
        }
		else if(App.BrandId == 2 )
		{
			PickRandomCanadianClub();
		}
	
	}
	
	private void opentextApp()
	{
		Uri uri = Uri.parse("tel:5555550100"); 
		   
		Intent it = new Intent(Intent.ACTION_VIEW, uri);  
		    
		    
		it.putExtra("sms_body", "sms text\nmore text");  
		   
		it.putExtra("address", "5555550100");  
		it.setType("vnd.android-dir/mms-sms");  
		    
		startActivity(it);  
	}
	
	/**
	 * Picks one club uniformly from getCanadianClubs, and an empty list blanks the phone label.
	 * With 5 clubs, nextInt(5) yields an index from 0 to 4.
	 */
	private void PickRandomCanadianClub()
	{
		   ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());    
		   db.open();
		   ArrayList<Club> clublist = (ArrayList<Club>) db.getCanadianClubs();
		   db.close();
		   
		   String phone = "";
		   
		   if(clublist.size() > 0)
	          {
				 Random r = new Random();
				 int random = r.nextInt(clublist.size());
				 
				 phone = clublist.get(random).getPhone();
	          }
		   
		   txtPhone.setText(phone);
	}
	
	public void Search(String q, int miles){

		// A non-empty query searches by city, and an empty one falls back as in the coordinate
		// overload.
		if(q.length() > 0)
        {
        	RetreiveByCity(q);
        }
		else if(App.BrandId == 2 )
		{
			PickRandomCanadianClub();
		}
	
	}
	
	/**
	 * Opens the shared helper, takes the nearest club and closes the helper before updating the
	 * label.
	 */
	private void RetreiveByLatLong(double latitude, double longitude){
		
		   ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());    
		   db.open();
		   Club club = db.getNearestClub(latitude, longitude);
		   db.close();
		   
		   txtPhone.setText(club.getPhone());
	}
	
	private void RetreiveByCity(String city){
		   ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());    
		   db.open();
		   ArrayList<Club> clublist=(ArrayList<Club>) db.getNearestClubs(city);
		   db.close();
		   
		   try
		   {
			   // Uses the first club returned for the city. No match leaves the phone unchanged,
			   // and errors are ignored.
			   if(clublist.size() > 0)
		          {
		             	   	txtPhone.setText(clublist.get(0).getPhone());
		          }
		       } 
		    catch (Exception e) 
			{
			}
	}
	
}
