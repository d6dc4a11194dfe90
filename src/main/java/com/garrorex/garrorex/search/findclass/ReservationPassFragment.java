/*
 * Shows one class reservation pass and lets the member cancel it. The reservation id comes from
 * the "ReservationID" argument in onCreate. Each onResume reloads the member's name and photo,
 * finds the pass in ReservationPasses, looks up its club and class in the local ClubDBOpenHelper
 * database, and binds the date and time. The Cancel button goes through ConfirmDelete to the
 * CancelReservation task, which calls the server off the main thread. On success the task removes
 * the pass locally, refreshes the widget and opens MainActivity. The task reads the fragment's
 * pass field, so LoadPass must have set it.
 */
package com.garrorex.garrorex.search.findclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.App;
import com.BaseActivity;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ReservationPass;
import com.garrorex.app.ReservationPasses;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ReservationPassFragment extends Fragment {
	private BaseActivity base;
	ReservationPasses passes;
	ReservationPass pass;
	int ReservationID;
	int ClassScheduleID;
	Util util;
	Club club;

	TextView txtDate;
	TextView txtTime;
	TextView txtClub;
	TextView txtInstructor;
	TextView btn_Cancel;

    TextView textView_Name;
	//User Pic
	ImageView imageView_Picture;
	CustomerBasic customerBasic;
	AppUtil u;
	RelativeLayout relativeLayout_loading;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		base = (BaseActivity)getActivity();
		// With the instance retained, onCreate does not run again on a configuration change, so
		// the loaded customer, passes and reservation id survive, and a running cancel task keeps
		// a live outer fragment.
		setRetainInstance(true);
		
		util = new Util();
		u = new AppUtil();
		passes = new ReservationPasses();
		
        //Get Customer so we can get memberPhoto and name
        customerBasic = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");

		
		// Without arguments ReservationID stays 0; ReservationPassActivity also puts 0 when its
		// intent lacks "reservationId".
		if(getArguments() != null){
			ReservationID = getArguments().getInt("ReservationID");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.reservation_pass, container, false);
		
		txtDate = (TextView)v.findViewById(R.id.txtDate);
		txtTime = (TextView)v.findViewById(R.id.txtTime);
		txtClub = (TextView)v.findViewById(R.id.txtClub);
        btn_Cancel = (TextView)v.findViewById(R.id.btn_Cancel);
		
		//User Pic
		textView_Name = (TextView)v.findViewById(R.id.textView_Name);
		imageView_Picture = (ImageView)v.findViewById(R.id.imageView_Picture);

        btn_Cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ConfirmDelete();
			}
        });
        
		relativeLayout_loading = (RelativeLayout)v.findViewById(R.id.relativeLayout_loading);

		txtInstructor = (TextView)v.findViewById(R.id.txtInstructor);


		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume keeps the pass, club and photo current after returning from
		// another screen; if no pass matches, the views keep their previous text.
		LoadPass();
	}

	private void LoadPass(){

		LoadMemberInfo();
		//Get Reservation pass
		pass = passes.getReservation(1, ReservationID);

		//Get Club
		if (pass != null){
			club = getClub();
			if (club != null){
				//Bind Club
				String strClub = "<b>Club:</b>" + club.getDescription();
				txtClub.setText(Html.fromHtml(strClub));
			}
			// pass.id is used as the class schedule id for this lookup, and txtInstructor receives
			// the class name; a null result leaves it unchanged.
			AerobicClass aerobicClass = GetClassSchedule(pass.id);
			if (aerobicClass != null){
				txtInstructor.setText(aerobicClass.getClassName());
			}
			//Bind Date and Time
			long date = pass.time;
			// pass.time is formatted as epoch milliseconds; Locale.US fixes English day names and
			// AM/PM, so an evening start at half past six shows as "6:30 PM".
			String strDate = new SimpleDateFormat("EEE - MM/dd/yy", Locale.US).format(date);
			String strTime = new SimpleDateFormat("h:mm a", Locale.US).format(date);

			strDate = "<b>Date:</b> " + strDate;
			strTime = "<b>Time:</b> " + strTime;

			txtDate.setText(Html.fromHtml(strDate));
			txtTime.setText(Html.fromHtml(strTime));
		}
	}
	
	private void LoadMemberInfo(){
		//Set Text
		if (customerBasic != null)
			textView_Name.setText(customerBasic.FirstName + " " + customerBasic.LastName);

		//Set Image
		Bitmap bm = u.LoadMemberPhoto(getActivity());
		if(bm == null){
			bm = Lib.getCroppedPlaceHolder(getActivity());
		}

		// The bitmap, either the member photo or the placeholder, is turned into lossless PNG
		// bytes because getCroppedBitmap takes a byte array.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] byteArray = stream.toByteArray();

		if(byteArray != null){
			Bitmap cBm = Lib.getCroppedBitmap(getActivity(), byteArray);
			imageView_Picture.setImageBitmap(cBm);
			imageView_Picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}else{
			Bitmap pBm = Lib.getCroppedPlaceHolder(getActivity());
			imageView_Picture.setImageBitmap(pBm);
			imageView_Picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
	}
	
	private void ConfirmDelete(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Cancel Reservation");
		builder.setMessage("Are you sure you want to cancel your bike reservation?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				// The pass is removed locally and the widget refreshed once the server cancel
				// succeeds.
				CancelReservation();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	private Club getClub(){
		Club c = null;
		if (pass != null){
			ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
			db.open();
			c = db.getClubByClubID(String.valueOf(pass.clubId));
		}
		return c;
	}
	
	private void CancelReservation(){			
		// The server is sent the pass's reservationId, not the ReservationID argument, so pass
		// must be non-null here.
		new CancelReservation(pass.reservationId).execute();
	}
	
	private AerobicClass GetClassSchedule(int classScheduleId){
		ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
		db.open();

		return db.getClassScheduleByClassScheduleID(classScheduleId);
	}
	
	/**
	 * Cancels on a background thread, then returns to MainActivity if the cancel succeeded.
	 */
	private class CancelReservation extends AsyncTask<Void, Void, Boolean>{
		Boolean success;
		/**
		 * Shadows the fragment field of the same name and holds the id passed to the constructor.
		 */
		int ReservationID;
		
		public CancelReservation(int reservationID){
			this.ReservationID = reservationID;			
		}
		
		@Override
		protected void onPreExecute(){
			relativeLayout_loading.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try{
				com.garrorex.api.Lib api_Lib = new com.garrorex.api.Lib();
				success = api_Lib.CancelClassReservation(getActivity(), ReservationID).Success;
			}catch(Exception e){
				success = false;
			}
	        // success is the server's answer; an exception gives false.
	        return success;
		}
		
		@Override
		protected void onPostExecute(Boolean success){
			relativeLayout_loading.setVisibility(View.GONE);
			// Local removal, saving and the widget refresh happen before the activity check, so
			// they run even if the fragment has been detached.
			if (success != null && success) {
				// Removes by ReservationPass.TYPE_CLASS and pass.id, the same id used for the
				// class schedule lookup.
				passes.remove(ReservationPass.TYPE_CLASS, pass.id);
				passes.Save();
				LAFWidget.update();
			}
			Activity a = getActivity();
			// Once detached from its activity, the task stops without a toast or navigation.
			if (a == null) return;
			if (success == null || !success) {
				Toast.makeText(a, "Unable to cancel reservation. Please try again.", Toast.LENGTH_LONG).show();
				return;
			}
			// MainActivity is started on top; this activity is not finished here.
			Intent i = new Intent(a, MainActivity.class);
			a.startActivity(i);
		}
	}
}
