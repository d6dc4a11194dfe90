/*
 * Manages the app's geofences. Targets are kept as a serialized GeofenceSettings object in a
 * private file; start reads that file, turns each target into a Play Services geofence and
 * registers them all against one broadcast PendingIntent, while stop removes them through the same
 * intent. RegisterGenfenceClubs rebuilds the saved targets from the server's club list and the
 * local club database, so it must run before start for those clubs to be watched. Configuration
 * numbers and messages come from the club database through GetProperty, and preference flags plus
 * queued API calls record the user's alert and location choices. Most failures are logged or
 * swallowed rather than thrown.
 */
package com.garrorex.lib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.App;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.GeofenceClub;
import com.garrorex.api.TrackUser2;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.LazyApiCallDBOpenHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GeofenceLib {
	/**
	 * Request code passed to startResolutionForResult, so the host activity's onActivityResult
	 * sees the outcome of the location-settings dialog under 1234.
	 */
	public static final int UPDATE_SETTINGS = 1234;
	/**
	 * Shared by start and stop; stop swaps it for a freshly created intent once removal succeeds.
	 */
	private PendingIntent geofencePendingIntent;
	Context context;
	private GeofencingClient geofencingClient;
	GeofencingRequest geofencingRequest;
	/**
	 * Cleared and refilled from the saved targets on every start call, so it never carries fences
	 * from an earlier call.
	 */
	ArrayList<Geofence> geofenceList = new ArrayList<Geofence>(); 
	/**
	 * Name of the app-private file holding the serialized GeofenceSettings; loadSettings and
	 * saveSettings both use it.
	 */
	public final String GeoFenceSettingsFileName = "lafGeoFenceSettings";
	/**
	 * The entry and exit radii, in metres, size the dwell and exit targets built by
	 * RegisterGenfenceClubs.
	 */
	public int Radius_Entry;
	public int Radius_Exit;
	public int Frequency_CheckClubs;
	public int Frequency_SendNotification;
	public String GeofenceNotAvailableErrorMessage;
	
	
	//------------------------------------------------------------------------------
	public GeofenceLib(Context c) {
		context = c;
		geofencePendingIntent = getGeofencePendingIntent();
		geofencingClient = LocationServices.getGeofencingClient(c);
		// Properties are parsed in order inside one try, so the first missing or non-numeric value
		// stops the rest, leaving that field and every later one at 0 or null.
		try{
			Radius_Entry =Integer.parseInt(GetProperty("Geofence_DefaultRadius_Entry"));
			Radius_Exit = Integer.parseInt(GetProperty("Geofence_DefaultRadius_Exit"));
			Frequency_CheckClubs = Integer.parseInt(GetProperty("Geofence_FrequencyToCheckforNewClubsToRegister"));
			Frequency_SendNotification = Integer.parseInt(GetProperty("Geofence_NotificationSentMax1Time_TimePeriod"));	
			GeofenceNotAvailableErrorMessage =GetProperty("AndroidGeofenceNotAvailableErrorMessage");	
		}catch(Exception e)
		{
			
		}
		
	}

	//------------------------------------------------------------------------------
	public void addTarget(String name, double latitude, double longitude, float radius, int notify) {		
		// Read-modify-write of the settings file: a target with the same name replaces the stored
		// one, otherwise it is appended with the next free id, and the whole object is written
		// back.
		if(context==null)return;
		GeofenceSettings geofenceSettings;
		geofenceSettings= loadSettings(context);
		if(geofenceSettings==null){
			geofenceSettings= new GeofenceSettings();
		}
		geofenceSettings.addTarget(new GeofenceTarget(name, latitude, longitude, radius, notify));
		saveSettings(context,geofenceSettings);
	}
	
	public void clearTargets() {		
		if(context==null)return;
		GeofenceSettings geofenceSettings;
		geofenceSettings= loadSettings(context);
		if(geofenceSettings!=null){
			// loadSettings falls back to empty settings when the file can't be read, so this
			// normally writes an empty target list to the file.
			geofenceSettings.targets=new ArrayList<GeofenceTarget>();
			saveSettings(context,geofenceSettings);
		}
	}
	
	//------------------------------------------------------------------------------
	public void removeTarget(String name) {
		if(context==null)return;
		GeofenceSettings geofenceSettings;
		geofenceSettings= loadSettings(context);
		if(geofenceSettings!=null){
			// Removes only the first target with this name; fences already registered with the
			// system stay until start or stop runs again.
			geofenceSettings.removeTarget(name);
			saveSettings(context,geofenceSettings);
		}
	}

	//------------------------------------------------------------------------------
	/**
	 * Query recorded targets from settings
	 *
	 * @return collection of configured targets, instances of GeofenceTarget class.
	 */
	public GeofenceSettings getTargets() {
		return loadSettings(context);
	}

	//------------------------------------------------------------------------------
	/**
	 * Starts to monitor enlisted geofences.
	 */
	public boolean start(boolean displayerrors) {
Log.d("kg","GeofencLib.start");
		// Returns false only for a null context or missing fine-location permission; every later
		// failure is asynchronous or caught, and the method still returns true.
		if(context==null) return false;
		//Check for permission before starting
		int PermissionGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
		if (PermissionGranted != PackageManager.PERMISSION_GRANTED) return false;
		try {		
Log.d("kg","GeofencLib.start 1");
			GeofenceSettings geofenceSettings = loadSettings(context);
			geofenceList.clear();
			for(int i=0;i<geofenceSettings.targets.size();i++){
				geofenceList.add(geofenceSettings.targets.get(i).toGeofence());
			}
Log.d("kg","GeofencLib.start 2: List size="+geofenceList.size());
			GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
			builder.addGeofences(geofenceList);
			// INITIAL_TRIGGER_DWELL makes a device that is already inside a fence, and stays past
			// its loitering delay, report a dwell right after registration instead of waiting for
			// a fresh entry.
			builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL);
			geofencingRequest =builder.build();

			// Adding a fence whose request id is already registered replaces the old one, and each
			// target's name is used as that id.
			geofencingClient.addGeofences(geofencingRequest, geofencePendingIntent)
				.addOnSuccessListener(new OnSuccessListener<Void>() {
					@Override

					//----------------------------------------------------------------------
					public void onSuccess(Void aVoid) {
						// Geofences added
Log.d("kg","Fences added");			
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override

					//----------------------------------------------------------------------
					public void onFailure(@NonNull Exception e) {
						// Failed to add geofences
Log.d("kg","Fences NOT added: "+e.getMessage());
						ApiException apiException =(ApiException)e;

						// GEOFENCE_NOT_AVAILABLE is tracked with a fixed text and, when
						// displayerrors is set, shown to the user; any other error is tracked with
						// the exception's own message.
						if (apiException.getStatusCode() == GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE) {
							InsertUserTrack(false,"addGeofences", "Error GEOFENCE_NOT_AVAILABLE adding geofence locations.", 0);
							Log.e("kg", "Location Services are not currently available.");
							if(displayerrors)
								noGenfencingDialog();
						} else {
							String errorMessage=e.getMessage();
							InsertUserTrack(false,"addGeofences", errorMessage, 0);
						}

					}
				});
		} catch (Exception e) {
Log.d("kg","GeofenceLig.start error = "+e.getMessage());
		}
		return true;
	}

	public void noGenfencingDialog()
	{
		// The message is read again here instead of relying on the constructor, so a value that
		// failed to load then, or has since changed, is picked up.
		GeofenceNotAvailableErrorMessage = GetProperty("AndroidGeofenceNotAvailableErrorMessage");
		String errorMessage = GeofenceNotAvailableErrorMessage;
		AlertDialog.Builder alertBuilder=new AlertDialog.Builder(context);
		alertBuilder.setMessage(errorMessage);

		alertBuilder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		// The failure arrives later, so the activity may be gone by then.
		if (context instanceof Activity && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed())
			alertBuilder.show();
	}
	//------------------------------------------------------------------------------
	/**
	 * Removes all geofences registered by this class.
	 */
	public boolean stop() {
		// Returns true whenever the context is set, even without permission, in which case nothing
		// is removed.
		if(context==null) return false;

		boolean PermissionGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		if (PermissionGranted) {
			// A fresh getGeofencePendingIntent matches the stored one because the intent, request
			// code and receiver are the same, so this removes every fence start registered.
			geofencingClient.removeGeofences(getGeofencePendingIntent())
					.addOnSuccessListener(new OnSuccessListener<Void>() {
						@Override
						//----------------------------------------------------------------------------
						public void onSuccess(Void aVoid) {
							Log.d("kg","Fences removed");
							// FLAG_CANCEL_CURRENT cancels the old PendingIntent and creates a new
							// one, so the field holds a live intent for the next start.
							geofencePendingIntent = cancelGeofencePendingIntent();
						}
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						//-----------------------------------------------------------------------------------
						public void onFailure(@NonNull Exception e) {
							Log.d("kg","Fences NOT removed");
						}
					});
		}
		return true;
	}

	//------------------------------------------------------------------------------
	public boolean locationServicesEnabled() {
		if(context==null) return false;

		// A provider check that throws counts as disabled; either GPS or network being on is
		// enough to return true.
		boolean enabled=false;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = false;
		boolean network_enabled = false;
		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch(Exception ex) {}
		try {
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch(Exception ex) {}
		if(gps_enabled || network_enabled) {
			enabled=true;
		}

		return enabled;
	}

	//------------------------------------------------------------------------------

	/**
	 * Prompt user with dialog and option to change his/her location
	 * settings.
	 */
	@SuppressLint("MissingPermission")
	public void promptToEnableGPS() {
		// Only an Activity can host the resolution dialog, so other contexts return quietly.
		if (context == null)
			return;
		if (!(context instanceof Activity))
			return;

		// Asks Play Services whether the current settings meet balanced-power accuracy; a
		// successful check does nothing.
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().
				addLocationRequest(new LocationRequest().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY));
		Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(context)
				.checkLocationSettings(builder.build());
		task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
			@Override
			public void onComplete(Task<LocationSettingsResponse> task) {
				try {
					task.getResult(ApiException.class);
				} catch (ApiException exception) {
					switch (exception.getStatusCode()) {
						// RESOLUTION_REQUIRED shows the system dialog to switch location on, with
						// the result delivered to the activity under UPDATE_SETTINGS;
						// SETTINGS_CHANGE_UNAVAILABLE can't be fixed by a dialog, so the location
						// settings screen is opened instead, and other status codes are ignored.
						case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
							ResolvableApiException resolvable = (ResolvableApiException) exception;
							try {
								resolvable.startResolutionForResult((Activity) context, UPDATE_SETTINGS);
							} catch (IntentSender.SendIntentException e) {
									// Ignore the error.
							}
							break;
						case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							context.startActivity(intent);
							break;
					}
				}
			}
		});
	}

	/**
	 * Each of the three helpers below builds the same receiver intent with request code 0, so
	 * together they create, probe or cancel one shared PendingIntent.
	 */
	private PendingIntent getGeofencePendingIntent() {
		if(context==null) return null;

		Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
		// We use FLAG_UPDATE_CURRENT so that we get the same pending intent back when
		// we add geofences
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);		 
	}
	
	private boolean isGeofencePendingIntentActive() {
		if(context==null) return false;

		Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
		// FLAG_NO_CREATE returns null instead of creating one, so this only probes whether the
		// intent exists.
		PendingIntent pi=PendingIntent.getBroadcast(context,0, intent,PendingIntent.FLAG_NO_CREATE);
		if(pi==null){
			return false;
		}else{
			return true; 
		}
	}

	private PendingIntent cancelGeofencePendingIntent() {
		if(context==null) return null;

		Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
		return PendingIntent.getBroadcast(context, 0, intent,PendingIntent.FLAG_CANCEL_CURRENT);		 
	}
	
	
	//------------------------------------------------------------------------------
	public GeofenceSettings loadSettings(Context context) {
		// Any read failure, such as a missing file or a stored class that no longer matches,
		// yields a new empty GeofenceSettings, so a caller that passes a context gets an object
		// back.
		GeofenceSettings c=null;
		if(context==null) return null;
		try {		
			FileInputStream fis = context.openFileInput(GeoFenceSettingsFileName);
			ObjectInputStream ois = new ObjectInputStream(fis);
			c = (GeofenceSettings)ois.readObject();
			ois.close();
		} catch (Exception e) {
			c=new GeofenceSettings();
		}

		return c;
	}

    //------------------------------------------------------------------------------
    public Boolean saveSettings(Context context, GeofenceSettings geofenceSettings)
    {
        Boolean saveSuccess = false;
        if(context == null)
        {
            return saveSuccess;
        }
        try
        {
            // MODE_PRIVATE truncates and rewrites the whole file, so the last object saved
            // replaces everything before it.
            FileOutputStream fos = context.openFileOutput(GeoFenceSettingsFileName, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(geofenceSettings);
            oos.close();
            saveSuccess = true;
        }
        catch (Exception e)
        {
            // Continue - just couldn't save the values
        }
        return saveSuccess;
    }
	//-----------------------------------------------------------------------------
	public boolean SaveQRClubAlertOn(int alertOn)
	{
		// The preference is written only after the server update reports success, so
		// IsGenfencingOn sees the value the server accepted.
		boolean success = false;
		try
		{
			com.garrorex.api.Lib apiLib = new com.garrorex.api.Lib();
			success = apiLib.UpdateQRClubAlertOn(context, alertOn);
			if (success)
			{
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("QRClubAlertOn", alertOn);
				editor.apply();
			}
		}
		catch(Exception e)
		{
			success = false;
		}
		return success;
	}

	//-----------------------------------------------------------------------------
	public boolean SaveGeoFencingLocationState(int locationState)
	{
		boolean success = false;

		try
		{
			// The server call is queued rather than made now, so success here means only that it
			// was queued without an exception.
			LazyApiCallDBOpenHelper.getInstance(context).insert(true, "Private.svc/UpdateClubAlertFlag_GeoFenceLocationState", locationState);
			// Only state 1 is stored locally; any other value leaves an earlier stored 1 in place.
			if (locationState == 1)
			{
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("GeoFenceLocationState", 1);
				editor.apply();
			}
			success = true;
		}
		catch(Exception e)
		{
			success = false;
		}
		return success;
	}

	//==============================================================================
	public boolean IsGenfencingOn()
	{
		// Geofencing counts as on only when the user is logged in, the device is flagged active
		// for QR codes, the server-confirmed alert flag is above 0 and fine location is granted;
		// if any one is missing the result is false.
		boolean genfencingOn = false;
		com.garrorex.api.Lib apiLib = new com.garrorex.api.Lib();
		boolean IsLoggedIn = apiLib.IsUserLoggedIn(App.AppContext());
		if (IsLoggedIn)
		{
			Util util = new Util();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences privatePrefs = App.AppContext().getSharedPreferences("private_preferences", Activity.MODE_PRIVATE);
			boolean isCustomerDeviceActive = privatePrefs.getBoolean("IsCustomerDeviceActiveForQRCode", false);
			int serverAlertOn = prefs.getInt("QRClubAlertOn", 0);
			if (isCustomerDeviceActive && serverAlertOn > 0 && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED))
				genfencingOn = true;
		}

		return genfencingOn;
	}

	//------------------------------------------------------------------------------
	public void RegisterGenfenceClubs(){
		// Starts from empty settings, so saved targets are replaced, not merged; an empty club
		// list saves an empty file and drops every target.
		GeofenceSettings geofenceSettings = new GeofenceSettings();
		// Any exception thrown while building the list skips the save and leaves the previous file
		// as it was; start must run afterwards to register new targets.
		try
		{
			com.garrorex.api.Lib apiLib = new com.garrorex.api.Lib();
			ArrayList<GeofenceClub> geofenceClubs = apiLib.GetGeofenceClubs(App.AppContext());

			if(geofenceClubs.size()>0){
				// call club database
				ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());
				clubDB.open();
				// iterate through club list
				for (GeofenceClub c : geofenceClubs){
					// add a dwell target for each club
					Club close = clubDB.getClubByClubID(String.valueOf(c.ClubId));
					geofenceSettings.addTarget(new GeofenceTarget(c.ClubId,String.valueOf(c.ClubId)+"-dwell", close.getLatitude(),close.getLongitude(),Radius_Entry,Geofence.GEOFENCE_TRANSITION_DWELL));
					// add an exit target for each club
					geofenceSettings.addTarget(new GeofenceTarget(c.ClubId,String.valueOf(c.ClubId)+"-exit", close.getLatitude(),close.getLongitude(),Radius_Exit,Geofence.GEOFENCE_TRANSITION_EXIT));
				}
				// close connection to club database
				clubDB.close();
			}
			// store the targets in the geofence settings
			saveSettings(context, geofenceSettings);
		}
    	catch (Exception e)
    	{
    		
    	}

	}
	
	public String GetProperty(String Key)
	{
		try
		{
			// Values come from the club database's dynamic key store; any exception yields an
			// empty string.
			ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
			db.open();
			String Value = db.GetDynamic(Key);
			return Value;
		}
		catch (Exception e)
		{
			return "";
		}
	}

	//-----------------------------------------------------------------------------
	/**
	 * Queues a track API call recording the given operation and message.
	*/
	public void InsertUserTrack(boolean Important, String Operation, String msg, int FullyQualifiedID)
	{
		LazyApiCallDBOpenHelper queuedb=LazyApiCallDBOpenHelper.getInstance(context);
		TrackUser2 data=new TrackUser2();
		data.ClubID = FullyQualifiedID;
		data.Operation = Operation;
		Util util = new Util();
		// The customer id is filled in only when a saved CustomerBasic can be loaded.
		CustomerBasic customerBasic = (CustomerBasic) util.LoadObject(context, "CustomerBasic");
		if (customerBasic!=null)
			data.CustomerID = customerBasic.ID;
		data.Comments = msg;
		data.IsLoggedIn = true;

		boolean Connected = Lib.WarnIfNoConnection();
		if (!Connected)
			data.IsNetworkConnected = false;
		else
			data.IsNetworkConnected = true;

		Date dt = new Date();
		// Z appends the numeric zone offset, such as +0100, after local time with milliseconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
		data.EventDateTime = sdf.format(dt);

		queuedb.insert(Important,"Public.svc/TrackAppUser2", data);
	}
}
