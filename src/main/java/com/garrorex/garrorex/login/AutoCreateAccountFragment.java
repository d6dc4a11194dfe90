/*
 * Signs a member in from a token passed in the launching intent, and can ask for confirmation
 * first. AutoCreateLogin sends the token to QRCodeCreateLogin. On success it saves the credentials
 * and session token, refreshes the customer profile, registers push messaging and stores the
 * member photo. Its onPostExecute then sets the logged-in flag, stores check-in values and QR and
 * geofencing flags, and opens CheckinActivity. On failure the server message is shown, and OK
 * returns to MainActivity. The field res carries the response from doInBackground to
 * SaveBarCodeResponse, and autoLoginStarted stops onResume from starting the task twice.
 */
package com.garrorex.garrorex.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.CreateAccountRequest;
import com.garrorex.api.CreateAccountResponse;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.api.MemberPhoto;
import com.garrorex.api.PushMessagingRegistration;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues2;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.checkin.CheckinActivity;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.NetLib;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AutoCreateAccountFragment extends Fragment {
	Context context;
	Lib lib;
	AppUtil appUtil;
	Util util;
	/**
	 * Response from the last successful QRCodeCreateLogin call; SaveUserInfo, SaveCustomerProfile
	 * and SaveBarCodeResponse all read it, so it must be set before any of them runs.
	 */
	CreateAccountResponse res;
	String token;
	/**
	 * Only the value "y" makes onResume ask for confirmation first; any other value, including the
	 * empty default, starts the task directly.
	 */
	String RequireConfirm;
	/**
	 * Set just before a task is started and never reset, so later resumes do not start a second
	 * login.
	 */
	boolean autoLoginStarted;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Keeps this instance and its fields across activity recreation, so a rotation does not
		// lose autoLoginStarted and start the login again.
		setRetainInstance(true);
		context = getContext();
		lib = new Lib();
		appUtil = new AppUtil();
		util = new Util();

		Intent intent = getActivity().getIntent();
		Bundle bundle = intent.getExtras();
		// Needs the launching intent to carry extras; a missing key falls back to an empty string,
		// and an empty token means onResume starts nothing.
		token = bundle.getString("token", "");
		RequireConfirm = bundle.getString("conf", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup parent, Bundle savedInstanceState) {
		View v =inflater.inflate(R.layout.auto_create_account, parent, false);

		return v;
	}

	@Override
	public void onResume(){
		super.onResume();

		// Runs on every resume; with confirmation required, the flag is only set when Continue is
		// pressed, so each resume before that shows the dialog again.
		if(!token.isEmpty() && !autoLoginStarted){

			if(RequireConfirm.equals("y")){
				QRScanLoginInDialog();
			}
			else{
				autoLoginStarted = true;
				AutoCreateLogin autoCreateLogin = new AutoCreateLogin();
				autoCreateLogin.execute();
			}
		}


	}


	private void QRScanLoginInDialog(){
		ClubDBOpenHelper mDbHelper =ClubDBOpenHelper.getInstance(context);
		mDbHelper.open();
		// The confirmation text comes from the club database's dynamic strings, not from app
		// resources.
		String msg = mDbHelper.GetDynamic("QRLogin_Msg_Confirmation");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(msg);
		builder.setPositiveButton("Continue",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						try {
							// Start Auto Login
							autoLoginStarted = true;
							AutoCreateLogin autoCreateLogin = new AutoCreateLogin();
							autoCreateLogin.execute();

						} catch (Exception e) {
							Log.d("autologin", e.getMessage());
						}
					}
				});

		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();

						//go back home
						Intent i = new Intent(getActivity(),MainActivity.class);
						// No CLEAR_TOP flag is set here, so this screen stays in the back stack
						// under MainActivity.
						startActivity(i);

					}
				});

		AlertDialog alertDialog1 = builder.create();
		alertDialog1.show();

	}

	/**
	 * onPreExecute shows the progress dialog, doInBackground makes the network call and runs the
	 * storage steps that read res, and onPostExecute takes its result to go to check-in or to show
	 * the error.
	 */
	public class AutoCreateLogin  extends G2AsyncTask<Void, ApiCallResults> {
		ProgressDialog dialog;
		boolean isTaskRunning;
		ApiCallResults result;

		@Override
		protected void onPreExecute() {
			isTaskRunning = true;
			dialog = ProgressDialog.show(getActivity(), "Mobile Membership Card",
					"Please wait while we create your account and enable your membership card");
			result = new ApiCallResults();
		}

		@Override
		protected ApiCallResults doInBackground(Void... arg0) {
			CreateAccountRequest request = new CreateAccountRequest();
			request.Token = token;
			NetLib netLib1 = new NetLib();
			String ip = netLib1.getIPAddress(true);
			request.IpAddress = ip;
			request.Reset = true;
			result = lib.QRCodeCreateLogin(request);
			// Stored data is only changed on success; on failure result is returned unchanged so
			// onPostExecute can show its Message.
			if(result.Success){
				res = (CreateAccountResponse)result.Data;
				// These steps must follow the assignment to res, which they read for the user
				// name, token and customer id.
				SaveUserInfo();
				ServiceUtil.GetCustomerProfile(true, true);
				SaveCustomerProfile();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ApiCallResults result) {
// Any exception in these UI steps is caught and discarded without a message.
try{
			if (dialog != null) {
					if (dialog.isShowing()) {
						isTaskRunning = false;
						dialog.dismiss();
					}
			}
			if (result.Success) {
				// The credentials were already stored in doInBackground; the logged-in flag is
				// only set here, once the result reaches onPostExecute.
				lib.SetLoggedInFlag(context, true);
				SaveBarCodeResponse();

				Intent i = new Intent(getActivity(),CheckinActivity.class);
				// If CheckinActivity is already in the task, the activities above it, including
				// this one, are closed.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				if (dialog.isShowing()) {
					isTaskRunning = false;
					dialog.dismiss();
				}

				if (!result.Success) {
					ShowMessage(result.Message);
				}
			}
		}catch (Exception e){
		}

		}
		}

	/**
	 * QR flags go to the private_preferences file and GeofencingAvailable goes to the default
	 * preferences, so a reader must open the same file the value was written to.
	 */
	private void SetFlags() {
		SharedPreferences settings =
				PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor ed;
		ed = settings.edit();

		// Mode 0 is Context.MODE_PRIVATE, so this is the same file that SaveCustomerProfile and
		// SaveUserInfo open by name.
		SharedPreferences.Editor qrPrefsEditor = App.AppContext().getSharedPreferences("private_preferences", 0).edit();
		qrPrefsEditor.putBoolean("clubIsQRAvailableFromLastCheckin", true);
		qrPrefsEditor.putBoolean("IsCustomerDeviceActiveForQRCode", true);
		qrPrefsEditor.putInt("IsCustomerQRActive", 1);
		qrPrefsEditor.apply();

		ed.putInt("GeofencingAvailable", 1);
		// commit writes synchronously, while apply above queues its write.
		ed.commit();
	}

	private void SaveBarCodeResponse()
	{
		// Check-in values and flags are only stored when StatusCode is 0; any other code still
		// leaves the user logged in but without them.
		if (res.StatusCode == 0) {
			AnalyticsLib.TrackEvent(context.getResources().getString(R.string.event_cat_QR),"Registered", "");
			// Save Checkin info in preferences
			CheckinValues2 checkinValues;
			checkinValues = appUtil.GetCheckinValues();
			checkinValues.MemberId = res.MobileBarcodeID;
			checkinValues.SecretKey = res.SecretKey;
			checkinValues.ShowCheckin = true;
			// Read back after SaveUserInfo stored the new member's account.
			checkinValues.Username = lib.GetUser(App.AppContext()).Username;

			Date userdate = com.garrorex.lib.Lib.ConvertStringToUTCDate(res.ServerTime);
			Calendar userc = Calendar.getInstance();
			userc.setTime(userdate);
			// Changing the zone does not change the instant held, so getTimeInMillis returns the
			// parsed server time.
			userc.setTimeZone(TimeZone.getTimeZone("UTC"));

			Calendar serverc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

			// Device time minus server time in milliseconds; for example, a device 30 s ahead
			// gives 30000 here and a TimeDiff of 30, and a device that is behind gives a negative
			// value.
			long millis = serverc.getTimeInMillis()  - userc.getTimeInMillis();
			checkinValues.TimeDiff = (int) millis / 1000;
			checkinValues.CustomerId = res.CustomerId;
			appUtil.SaveCheckinValues(checkinValues);

			// Set flags
			SetFlags();
		}
	}
	private void ShowMessage(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();

						//go back home
						Intent i = new Intent(getActivity(),MainActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	/**
	 * Push registration is sent only when a registration id is stored and
	 * update_pushmsg_customerid is true; that flag defaults to true, so the first call sends it,
	 * and after a success it is set to false so later calls skip it.
	 */
	private void SaveCustomerProfile() {
		// Push Notifications
		SharedPreferences prefs =
				App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
		String registrationId = prefs.getString("gcm_registration_id", "");
		if (registrationId.length() > 0) {
			// Checking if the update to the server is needed
			if (prefs.getBoolean("update_pushmsg_customerid", true)) {
				PushMessagingRegistration pushMessagingRegistration = new PushMessagingRegistration();
				// The brand_id string resource must parse as an integer, or parseInt throws
				// NumberFormatException.
				pushMessagingRegistration.AppID = Integer.parseInt(context.getResources().getString(R.string.brand_id));
				pushMessagingRegistration.CustomerID = res.CustomerId;
				pushMessagingRegistration.DeviceID = appUtil.GetDeviceId(App.AppContext());
				pushMessagingRegistration.DeviceToken = registrationId;
				pushMessagingRegistration.PushOptInFlag = appUtil.GetUserPreferences(context).acceptPushNotifications;
				ApiCallResults results = Lib.SavePushMessagingId(App.AppContext(), pushMessagingRegistration);
				if (results.Success) {
					// Modify the shared var to avoid calling the push registration to the
					// server in the future
					SharedPreferences.Editor editor = App.AppContext().getSharedPreferences("private_preferences", 0).edit();
					editor.putBoolean("update_pushmsg_customerid", false);
					editor.apply();
				}
			}
		}

		//Save Photo
		MemberPhoto res_photo;
		res_photo = lib.GetMemberPhoto(context);
		// A null photo leaves any stored photo unchanged.
		if (res_photo != null) {
			appUtil.SaveMemberPhoto(res_photo.Photo, context);
		}
	}

	private void SaveUserInfo() {
		String username = res.UserName;
		String password = res.Password;

		// a different member's login clears the previous member's PIN
		if (!username.equals(lib.GetUser(context).Username))
			lib.clearDigitalPin();

		// update the account info
		MemberAccount mem = new MemberAccount();
		mem.Username = username;
		mem.Password = password;
		lib.SaveUser(context, mem);

		// split the raw token into expiration date and token
		SharedPreferences.Editor editor;
		String rawToken = res.Token;
		// The expiry is the text before '|', minus the one character just before it; for
		// "abcd|wxyz" the bar is at index 4, giving "abc" here and "wxyz" below. A token without
		// '|' makes substring throw.
		String strExpDate = rawToken.substring(0, rawToken.indexOf("|") - 1);
		String strToken = rawToken.substring(rawToken.indexOf("|") + 1, rawToken.length());

		//Save the Token to the prefs file
		editor = App.AppContext().getSharedPreferences("private_preferences", 0).edit();
		editor.putString("Token", strToken);
		editor.putString("TokenExpDate", strExpDate);
		editor.apply();
	}


}
