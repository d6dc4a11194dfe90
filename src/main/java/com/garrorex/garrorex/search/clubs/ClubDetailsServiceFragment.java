/*
 * Shows the details of one club amenity: its name, description, hours, phone, manager, email, a
 * more-info link and a logo fetched from the server. onCreate gets the amenity from the hosting
 * activity's intent, either as a serialized Amenity or by looking up a licensed amenity id in the
 * local club database. onCreateView then hides the sections with no data, fills the rest, and
 * wires taps to the dialer, an email app and WebPageActivity. The logo is loaded by the
 * GetAmenityLogo task, which writes into the logo field that onCreateView assigns just before
 * starting it.
 */
package com.garrorex.garrorex.search.clubs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garrorex.api.AmenityLogo;
import com.garrorex.api.ApiCallResults;
import com.garrorex.app.Amenity;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.FormatClubAmenityHours;
import com.garrorex.lib.Lib;
import com.garrorex.lib.ListViewNoScroll;

import java.util.ArrayList;

public class ClubDetailsServiceFragment extends Fragment
{
	private Amenity amenity;
	private String clubName;
	private TextView serviceName;
	private TextView serviceDescription;
	private TextView servicePhone;
	private TextView serviceManager;
	private TextView serviceEmail;
	private TextView serviceMoreInfo;
    private TextView serviceMoreInfoDesc;
    private ImageView logo;
    private LinearLayout ll_serviceDescription;
    private LinearLayout ll_serviceHours;
    private LinearLayout ll_servicePhone;
    private LinearLayout ll_serviceManager;
    private LinearLayout ll_serviceEmail;
    private ListViewNoScroll lv_serviceHours;
    private ClubDetailsServiceAdapter clubDetailsServiceAdapter;
		
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// With the instance retained, onCreate runs once per fragment, so the amenity lookup is
		// not repeated on rotation, while onCreateView rebuilds the views from the kept amenity
		// each time.
		setRetainInstance(true);		
		
		Intent intent = getActivity().getIntent();
		clubName = intent.getStringExtra("clubName");
		// A serialized Amenity extra takes precedence; only when it is absent is the id looked up,
		// and a missing id extra becomes 0.
		if (intent.getSerializableExtra("Amenity") != null){
			amenity = (Amenity) intent.getSerializableExtra("Amenity");
		}
		else{
			getAmenityInfo(intent.getIntExtra("licensedamenityid", 0));
		}
	}
	
	/**
	 * Reads the amenity from the local database by its id, passed as a string, and replaces
	 * clubName with the amenity's own club name. The lookup must return an amenity, since its
	 * ClubName is read at once.
	 */
	private void getAmenityInfo(int licensedamenityid)
	{
		ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(getActivity());
		amenity = db.getClubLicensedAmenity(String.valueOf(licensedamenityid));
		clubName = amenity.ClubName;		
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.search_fragment_clubservicedetail, container, false);
		serviceName = (TextView)view.findViewById(R.id.textView_serviceName);
		serviceDescription = (TextView)view.findViewById(R.id.textView_serviceDescription);
		servicePhone = (TextView)view.findViewById(R.id.textView_servicePhone);
		serviceManager = (TextView)view.findViewById(R.id.textView_serviceManager);
		serviceEmail = (TextView)view.findViewById(R.id.textView_serviceEmail);
		serviceMoreInfo = (TextView)view.findViewById(R.id.textView_serviceMoreInfo);
        serviceMoreInfoDesc = (TextView)view.findViewById(R.id.textView_serviceMoreInfoDesc);

        lv_serviceHours = (ListViewNoScroll)view.findViewById(R.id.listView_serviceHours);
        ll_serviceDescription = (LinearLayout)view.findViewById(R.id.linearlayout_serviceDescription);
        ll_servicePhone = (LinearLayout)view.findViewById(R.id.linearlayout_servicePhone);
        ll_serviceManager = (LinearLayout)view.findViewById(R.id.linearlayout_serviceManager);
        ll_serviceEmail = (LinearLayout)view.findViewById(R.id.linearlayout_serviceEmail);
        ll_serviceHours = (LinearLayout)view.findViewById(R.id.linearlayout_serviceHours);


        // Without an amenity the inflated layout is returned with nothing filled in or hidden.
        if (amenity != null)
        {
            // Hide the sections that have no data
            if(amenity.ShortDescription.length() == 0) {ll_serviceDescription.setVisibility(View.GONE);}
            if(amenity.Phone.equals("")) {ll_servicePhone.setVisibility(View.GONE);}
            if(amenity.ManagerName.equals("")) {ll_serviceManager.setVisibility(View.GONE);}
            if(amenity.Email.equals("")) {ll_serviceEmail.setVisibility(View.GONE);}
            // An empty URL hides both the link and its description; the click listener below is
            // still attached, but the view is gone.
            if(amenity.URL.equals(""))
            {
                serviceMoreInfo.setVisibility(View.GONE);
                serviceMoreInfoDesc.setVisibility(View.GONE);
            }

            serviceDescription.setText(amenity.ShortDescription);

            // The logo stays hidden until onPostExecute has data to show, and the field must be
            // set before the task starts because onPostExecute writes to it.
            logo = (ImageView)view.findViewById(R.id.logo);
            logo.setVisibility(View.GONE);
            (new GetAmenityLogo()).execute(amenity.LicensedAmenityId);

			serviceName.setText(amenity.Name);
            // Non-empty hours text is turned by FormatClubAmenityHours into a list of string rows,
            // which ClubDetailsServiceAdapter shows in a list that does not scroll on its own.
            if(amenity.Hours.length() == 0)
            {
                ll_serviceHours.setVisibility(View.GONE);
            }
            else {
                ArrayList<ArrayList<String>> formattedAmenityHours = new FormatClubAmenityHours().FormatAmenityHours(amenity.Hours);
                clubDetailsServiceAdapter = new ClubDetailsServiceAdapter(getActivity(), formattedAmenityHours);
                lv_serviceHours.setAdapter(clubDetailsServiceAdapter);
                lv_serviceHours.setClickable(false);
            }

			// Only the shown text is formatted; the dial intent below uses the raw amenity.Phone.
			servicePhone.setText(PhoneNumberUtils.formatNumber(amenity.Phone));
			servicePhone.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0)
                {
                    final TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

                    // On a device with no phone radio the tap does nothing; ACTION_DIAL opens the
                    // dialer with the number filled in but places no call.
                    if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE){
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + amenity.Phone));
                        startActivity(intent);
                    }
                }
            });

			serviceManager.setText(amenity.ManagerName);
			
			serviceEmail.setText(amenity.Email);
	
	 		serviceEmail.setOnClickListener(new View.OnClickListener(){
	 			@Override
				public void onClick(View arg0)
				{
		 			// ACTION_SENDTO with a mailto URI limits the choice of handler to email apps.
		 			Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse("mailto:" + amenity.Email));
		            startActivity(intent);
				}
	        });
	 			
			serviceMoreInfo.setOnClickListener(new View.OnClickListener(){
	 			@Override
				public void onClick(View arg0)
				{
                    // When Lib.WarnIfNoConnection returns false the tap is dropped; otherwise the
                    // URL goes to WebPageActivity under the "url" extra.
                    if (Lib.WarnIfNoConnection() == false)
                        return;
                    Intent intent = new Intent(getActivity(), WebPageActivity.class);
                    intent.putExtra("url",amenity.URL);
                    startActivity(intent);
				}
	        });
	
		}
		return view;
	}


    /**
     * Fetches the logo for one licensed amenity id off the main thread and hands the result to
     * onPostExecute on the main thread.
     */
    private class GetAmenityLogo extends AsyncTask<Integer, Void, ApiCallResults>
    {
        @Override
        protected ApiCallResults doInBackground(Integer... params)
        {
            ApiCallResults cr = null;
            try
            {
                cr = new com.garrorex.api.Lib().GetClubAmenityLogo(params[0]);
            }
            catch(Exception ex)
            {
                // Any exception from the call is turned into null, which onPostExecute treats like
                // a failed call.
                cr = null;
            }
            return cr;
        }

        @Override
        protected void onPostExecute(ApiCallResults cr)
        {
            // Both CallSuccess and Success must be true before Data is cast to AmenityLogo.
            if(cr != null && cr.CallSuccess && cr.Success)
            {
                AmenityLogo al = (AmenityLogo)cr.Data;

                // LogoBinary is Base64 text decoded to image bytes; the view is made visible
                // before decoding, and any exception while decoding is swallowed.
                if(al.LogoBinary != null)
                {
                    try
                    {
                        logo.setVisibility(View.VISIBLE);
                        byte[] decodedString = Base64.decode(al.LogoBinary, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        logo.setImageBitmap(bitmap);
                    }catch (Exception ex){}
                }
            }
        }
    }
}
