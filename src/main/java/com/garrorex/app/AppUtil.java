/*
 * Keeps the club schedule database current and persists app data locally: member, check-in,
 * guest-pass, free-pass and favorite objects saved through Util, user settings in shared
 * preferences, and member, employee and club photos in the files folder. GetCurrentDB asks the
 * server for version info and, when the ClubDB version is newer, calls ForceGetCurrentDB.
 * ForceGetCurrentDB downloads through DownloadClubsDB and records db_version, db_lastDownloaded
 * and db_lastDownloadedString only when that call returns an empty error string. The favorite add
 * and remove methods first write the local list, then queue the change and start
 * UpdateFavoritesService. Several getters return a new empty object when nothing is stored.
 */
package com.garrorex.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.App;
import com.google.gson.Gson;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberStatus;
import com.garrorex.api.MyZone;
import com.garrorex.api.VersionInfo;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Json;
import com.garrorex.lib.Util;
import com.garrorex.services.DownloadClubDBService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class AppUtil {
	/**
	 * Each field is read from string resources whenever an AppUtil is constructed, so every new
	 * instance re-reads them before the constructor may overwrite two of them.
	 */
	public String BASE_URL = App.AppContext().getResources().getString(R.string.Url_API);
	/**
	 * DBFileName and ZipFileName share one base name, so the unzipped database is expected to
	 * carry the zip's name: a base of clubs gives clubs.zip and clubs.db.
	 */
	public String DBFileName = App.AppContext().getResources().getString(R.string.URL_ClubDB_Name) + ".db";
	public String ZipFileName = App.AppContext().getResources().getString(R.string.URL_ClubDB_Name) + ".zip";
	/**
	 * Field initializers run in declaration order, so ZipFileName is already set when it is
	 * appended to the configured URL prefix here.
	 */
	public String URL_ClubDB  = App.AppContext().getResources().getString(R.string.URL_ClubDB) + ZipFileName;
	public String URL_PostalDB  = App.AppContext().getResources().getString(R.string.URL_PostalDB);

	public AppUtil() {

		// With the app-wide override flag set, the API base and the club data URL come from two
		// arrays indexed by the same id. The data URL is then used as the whole download URL, with
		// no ZipFileName appended, while DBFileName and ZipFileName stay as read from resources.
		if (App.UrlOverride) {
			BASE_URL = App.ApiUrls[App.UrlOverideId];
	    	URL_ClubDB = App.DataUrls[App.UrlOverideId];
		}
	}
	
	/**
	 * Runs the download service on a new background thread and returns at once, handing isForce to
	 * the service.
	 */
	public void DownloadClubDB(boolean isForce) {
		DownloadClubDBService task = new DownloadClubDBService(isForce);
		Thread thread = new Thread(task);
		
		if (!thread.isAlive()) {
			thread.start();
		}

	}
	/**
	 * Builds a status line from the formatted time that ForceGetCurrentDB saves under
	 * db_lastDownloadedString. An empty or "0" value means no download has been recorded, and any
	 * exception while reading preferences gives the not-downloaded text.
	 */
	public String GetDatabaseTime(Context context) {
		try {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
			String lastDbDownload = sharedPrefs.getString("db_lastDownloadedString", "");	
			if (lastDbDownload.equalsIgnoreCase("") || lastDbDownload.equalsIgnoreCase("0")) {
				return "Please download latest class schedule";
			} else {
				return "Data Current as of " +lastDbDownload;
			}
		} catch (Exception ex) {
			return "Not downloaded.";
		}
	}

	/**
	 * Checks the server version and downloads only when the server's ClubDB version is newer than
	 * the stored one. Numeric versions are compared as numbers, others as strings. Returns an empty
	 * string on success, otherwise the exception message.
	 */
	public String GetCurrentDB(Context context) {
	    String ErrorMessage = "";
	    
	    try {
	    	
	    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
	    	String version = sharedPrefs.getString("db_version", "0");
	    	
	    	// get now in miliseconds
	    	long now = new Date().getTime();
            Json JSONResult = new Json();
    		Lib iLib = new Lib();
    		// An exception here or while parsing the reply jumps to the catch below, which returns
    		// its message and leaves every preference unchanged.
    		ApiCallResults WebServiceResults = iLib.getCurrentVersionInfo();
	    	
	    	if (WebServiceResults.Success) {

				Gson gson = new Gson();

		    	// succesfully connected, save current time
		  		SharedPreferences.Editor editShared = sharedPrefs.edit();
				// db_lastChecked is only staged on the editor at this point and reaches storage
				// through apply() after the version comparison, so it is saved only when the
				// server call succeeded.
				editShared.putLong("db_lastChecked", now);
		    	
		    	VersionInfo iVersionInfo = (VersionInfo)JSONResult.ToObject(WebServiceResults.Data.toString(), VersionInfo.class);
		    	
				// The stored version defaults to "0", so a first run downloads whenever the server
				// version is above "0".
				if (compareVersions(iVersionInfo.ClubDB, version) > 0) {
					
					// there is a new version to download, force it
					ForceGetCurrentDB(context);
					
				}
				
		  		// Applied after any download, so the check time is stored even when the server has
		  		// no newer version.
		  		editShared.apply();

	    	}
	    	
	    } catch (Exception ex) {
	    	ErrorMessage = ex.getLocalizedMessage();
	    	
	    }

	    return ErrorMessage;
	}	

	/**
	 * Compares the strings as numbers when both parse as long after trimming, so "10" is newer
	 * than "9", and "12" against " 9" gives a positive result that triggers a download. When
	 * either string does not parse, plain lexicographic order is used, in which "10" sorts before
	 * "9". A null argument throws NullPointerException, which is not caught here but by the
	 * caller's catch.
	 */
	private static int compareVersions(String a, String b) {
		try {
			return Long.valueOf(a.trim()).compareTo(Long.valueOf(b.trim()));
		} catch (NumberFormatException ex) {
			return a.compareTo(b);
		}
	}

	/**
	 * Downloads and installs the club database without comparing versions, as long as the version
	 * request succeeds. It then records the server's version and the download time and broadcasts
	 * an update intent. It returns empty on success, otherwise the error string from
	 * DownloadClubsDB or an exception message. When the server call reports failure, nothing is
	 * downloaded and an empty string is returned.
	 */
	public String ForceGetCurrentDB(Context context) {
	    String ErrorMessage = "";
	    
	    try {
	    	
	    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
	    	
	    	// get now in miliseconds
	    	long now = new Date().getTime();
            Json JSONResult = new Json();
    		Lib iLib = new Lib();
    		ApiCallResults WebServiceResults = iLib.getCurrentVersionInfo();

            if (WebServiceResults.Success) {

		    	// succesfully connected, save current time
		  		SharedPreferences.Editor editShared = sharedPrefs.edit();

		  		editShared.putLong("db_lastChecked", now);

		    	// The reply is parsed before any file work, so a malformed response ends in the
		    	// catch without touching the current database.
		    	VersionInfo iVersionInfo = (VersionInfo)JSONResult.ToObject(WebServiceResults.Data.toString(), VersionInfo.class);
		  		
		  		ErrorMessage = DownloadClubsDB(context);
		  		
		  		// The new version and download time are staged only after a download that returned
		  		// an empty string; after an error only db_lastChecked is applied at the end.
		  		if (ErrorMessage.equals("")) {
		  			// downloaded ok
		  			
		  			// save new version
			  		editShared.putString("db_version", iVersionInfo.ClubDB);
			  		editShared.putLong("db_lastDownloaded", now);
			  		
					Date dbDate = new Date();
					dbDate.setTime(now);
					// The same timestamp is stored as a formatted local string for
					// GetDatabaseTime. It uses a second editor that is applied right away,
					// separately from editShared.
					String dateString = com.garrorex.lib.Lib.FormatLocalDateTime(dbDate);

					sharedPrefs = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
					SharedPreferences.Editor editShared2 = sharedPrefs.edit();
					editShared2.putString("db_lastDownloadedString", dateString);
					editShared2.apply();
			  		
		  			Intent broadCastIntent = new Intent();
		  			// Components registered for this action hear about the replaced database only
		  			// after a successful download.
		  			broadCastIntent.setAction("com.garrorex.garrorex.intent.Database_Updated");
		  			context.sendBroadcast(broadCastIntent);
		  			
		  		}
		  		
		  		// Applies db_lastChecked, and on success db_version and db_lastDownloaded, in one
		  		// write.
		  		editShared.apply();

	    	}
	    	
	    } catch (Exception ex) {
	    	ErrorMessage = ex.getLocalizedMessage();
	    	
	    }

	    return ErrorMessage;
	}	
	
	/**
	 * Saved under the key memberstatus, which GetMemberStatus reads back.
	 */
	public void SaveMemberStatus(MemberStatus iMemberStatus) {
		
		Util iUtil = new Util();
		iUtil.SaveObject(App.AppContext(), "memberstatus", iMemberStatus);
		
	}
	/**
	 * When nothing is stored, returns a blank status whose string fields are empty, so callers can
	 * read them without null checks. A stored status with an empty background color gets the same
	 * fallback color string.
	 */
	public MemberStatus GetMemberStatus(Context context) {
		
		Util iUtil = new Util();
		MemberStatus iMemberStatus = (MemberStatus)iUtil.LoadObject(App.AppContext(), "memberstatus");
		if (iMemberStatus == null)
		{
			iMemberStatus = new MemberStatus();
			iMemberStatus.Status = "";
			iMemberStatus.ExpDate = "";
			iMemberStatus.ServerTime = "";
			iMemberStatus.StatusBgColor = "FFFFFFFF";
			iMemberStatus.setExpired("", "");
		}else if (iMemberStatus.StatusBgColor.isEmpty()){
			iMemberStatus.StatusBgColor = "FFFFFFFF";
		}
		return iMemberStatus;
		
	}
	/**
	 * Downloads the zip from URL_ClubDB under the name ZipFileName and unzips it into a temp
	 * folder beside the app databases. It renames the extracted DBFileName to club.db and checks
	 * it with a separate ClubDBOpenHelper. Only a copy with a positive count replaces the live
	 * one: the shared helper deletes its database, the temp file moves to databases/club.db, and
	 * the helper reopens there. It returns an empty string on success, otherwise an error text.
	 */
	public String DownloadClubsDB(Context context) {
	    String ErrorMessage = "";
        
	    String Url = ZipFileName;

	    Util iUtil = new Util();
	    
	    try {
	    	
	    	// get path to database
	    	String DatabasesPath = context.getDatabasePath("x").getParent();
	    	String tempPath = DatabasesPath + "/temp";

	    	// create temp folder
	    	File folderTemp = new File(tempPath);
	    	if(!folderTemp.exists()){
	    		// mkdir creates only the last level, so the databases folder has to exist already.
	    		folderTemp.mkdir();
        	}
	    	
	    	ErrorMessage = iUtil.DownloadFile(URL_ClubDB, context, Url);
	    	
	    	// Returning early on a download error leaves the current database files untouched.
	    	if (!ErrorMessage.equals("")) return ErrorMessage;
	    	
	// The unzip result becomes the return value unless a later step replaces it, and processing
	// continues either way.
	ErrorMessage = iUtil.unzip(context, Url, tempPath);
	
	// download worked, test db
	
	File DatabaseFile = new File(tempPath +"/"+DBFileName);
	File DatabaseFileRename = new File(tempPath +"/"+"club.db");
	boolean bRename = false;
	// The temp copy takes the name club.db, the same name it has after the move below, before a
	// helper is pointed at the temp folder.
	bRename = DatabaseFile.renameTo(DatabaseFileRename);
	
	long dbCount = 0;
			// A fresh helper, not the shared instance, opens the temp copy. A row count above zero
			// is the only check before replacement, CleanUpClubDB runs only on such a copy, and
			// the helper is closed before the file is moved.
			ClubDBOpenHelper tempHelper = new ClubDBOpenHelper(context);
			tempHelper.initializeDatabase(tempPath);
			tempHelper.open();
			dbCount = tempHelper.getCount();
			if (dbCount > 0) 	tempHelper.CleanUpClubDB();
			tempHelper.closeDb();

			// When the count is zero the live database is kept, and the method returns whatever
			// unzip returned.
			if (dbCount > 0)
			{
				// Delete the old database
				ClubDBOpenHelper helper = ClubDBOpenHelper.getInstance(context);
				// If deleting the live database fails, no move happens and the temp copy stays in
				// the temp folder.
				if (helper.deleteDb()) {
					// Move the temp version to the folder, Rename it to
					// club.db first
					DatabaseFile = new File(tempPath + "/" + "club.db");
					DatabaseFileRename = new File(DatabasesPath
							+ "/" + "club.db");
					// File.renameTo reports failure by returning false, not by throwing, so a
					// failed move is reported through the message while the helper still reopens
					// the databases folder.
					bRename = DatabaseFile.renameTo(DatabaseFileRename);
					if (!bRename)
						ErrorMessage = "Unable to rename.";
					helper.initializeDatabase(DatabasesPath);
					helper.open();
				}

				// The zip at databases/ZipFileName is deleted only on this path, after a copy with
				// rows; with a zero count it remains.
				DatabaseFile = new File(DatabasesPath + "/" + ZipFileName);
				DatabaseFile.delete();
			}
	    } catch (Exception ex) {
	    	ErrorMessage = ex.getLocalizedMessage();
	    	
	    }

	    return ErrorMessage;
	}	

	/**
	 * Copies every regular file in the app's databases folder into the public Downloads folder
	 * with the prefix LAF_, skipping subfolders, and ignores every error. The folder path comes
	 * from the files path with "files" replaced by "databases", e.g. /data/user/0/pkg/files
	 * becomes /data/user/0/pkg/databases.
	 */
	public void DumpData(Context context) {
	    Util iUtil = new Util();
	    
	    try {
	    	
	    	String s = context.getFilesDir().getPath();
	    	String DatabasesPath = context.getFilesDir().getPath().replace("files", "databases");
	    	File dldir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	    	// open current folder
	    	File folderExist = new File(DatabasesPath);
	    	if (folderExist.exists()){
	    		File[] folderExistList = folderExist.listFiles();
	    		
	    		for(File file : folderExistList) {
	    			if (	!file.isDirectory())
	    			{
	    				File target = new File(dldir.getPath() + "/LAF_" + file.getName());
	    				copyFile(file,target);
	    			}
	    		}
	    		
	    	}
	    	
	    } catch (Exception ex) {
	    	
	    }

	}	
	/**
	 * Streams src into dst in 1024-byte chunks; FileOutputStream creates or truncates dst. Any
	 * exception makes the method return false.
	 */
	private boolean copyFile(File src, File dst) {
	    try
	    {
	        InputStream in = new FileInputStream(src);
	        OutputStream out = new FileOutputStream(dst);

	        // Transfer bytes from in to out
	        byte[] buf = new byte[1024];
	        int len;
	        while ((len = in.read(buf)) > 0) {
	            out.write(buf, 0, len);
	        }
	        in.close();
	        out.close();
	    }
	    catch(Exception e)
	    {
	        return false;
	    }
	    return true;
	}
	/**
	 * Reads each setting from default shared preferences with a fallback value, except calendarId,
	 * which lives in private_preferences. Calling GetDeviceId here can reset saved check-in values
	 * and the DeviceRegistered flag when the Android ID has changed.
	 */
	public UserPreferences GetUserPreferences(Context context) { 
		UserPreferences iUserPreferences = new UserPreferences();
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// These fallbacks hold until SaveUserPreferences writes the keys: 15 for reminder time, 10
		// for search radius, and true for push notifications and GPS.
		iUserPreferences.calendarReminderTime = sharedPrefs.getInt("calendarremindertime", 15);
		iUserPreferences.calendarReminderColor = sharedPrefs.getInt("calendarremindercolor", 0);
		iUserPreferences.addReminderForPT = sharedPrefs.getBoolean("addreminderforpt", false);
		iUserPreferences.addReminderForClass = sharedPrefs.getBoolean("addreminderforclass", false);
		iUserPreferences.addReminderForCourt = sharedPrefs.getBoolean("addreminderforreservations", false);
		iUserPreferences.acceptPushNotifications = sharedPrefs.getBoolean("acceptPushNotifications", true);
		iUserPreferences.deviceId = GetDeviceId(context);
		iUserPreferences.searchRadious = sharedPrefs.getInt("searchRadious", 10);
		iUserPreferences.hideGPSPrompt = sharedPrefs.getBoolean("clubGPSPopup", false);
		iUserPreferences.useGPS = sharedPrefs.getBoolean("Preference_UseGPS", true);
		iUserPreferences.promptWhenNearClub = sharedPrefs.getBoolean("promptWhenNearClub", false);
		iUserPreferences.qrClubAlertOn = sharedPrefs.getInt("QRClubAlertOn", 0);
		
		SharedPreferences sharedPrefs2 = App.AppContext().getSharedPreferences("private_preferences", 0);
		iUserPreferences.calendarId = sharedPrefs2.getInt("calendarid", 0);
		return iUserPreferences;
		
	}
	
	/**
	 * Writes the keys GetUserPreferences reads, except deviceId, which is not stored here.
	 * calendarId goes to private_preferences through its own editor.
	 */
	public void SaveUserPreferences(Context context, UserPreferences iUserPreferences) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editShared = sharedPrefs.edit();

		editShared.putInt("calendarremindertime", iUserPreferences.calendarReminderTime);
		editShared.putInt("calendarremindercolor", iUserPreferences.calendarReminderColor);
		editShared.putBoolean("addreminderforpt", iUserPreferences.addReminderForPT);
		editShared.putBoolean("addreminderforclass", iUserPreferences.addReminderForClass);
		editShared.putBoolean("addreminderforreservations", iUserPreferences.addReminderForCourt);
		editShared.putBoolean("acceptPushNotifications", iUserPreferences.acceptPushNotifications);
		editShared.putInt("searchRadious", iUserPreferences.searchRadious);
		editShared.putBoolean("clubGPSPopup", iUserPreferences.hideGPSPrompt);
		editShared.putBoolean("Preference_UseGPS", iUserPreferences.useGPS);
		editShared.putBoolean("promptWhenNearClub", iUserPreferences.promptWhenNearClub);
		editShared.putInt("QRClubAlertOn", iUserPreferences.qrClubAlertOn);
		editShared.apply();
		
		SharedPreferences sharedPrefs2 = App.AppContext().getSharedPreferences("private_preferences", 0);
		SharedPreferences.Editor editShared2 = sharedPrefs2.edit();
		editShared2.putInt("calendarid", iUserPreferences.calendarId);
		editShared2.apply();
	}

	public int GetSearchRadious(Context context) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Falls back to 15 when searchRadious has never been saved, while GetUserPreferences falls
		// back to 10 for the same key.
		int iSearchRadious = sharedPrefs.getInt("searchRadious", 15);

		return iSearchRadious;
	}

	/**
	 * Returns null when nothing is stored under myzone; no default object is built.
	 */
	public MyZone GetMyZone() {
		Util iUtil = new Util();
		MyZone iMyZone = 	(MyZone) iUtil.LoadObject(App.AppContext(), "myzone");
		return iMyZone;
	}
	
	
	/**
	 * Returns an empty FavoriteClasses3 when nothing is saved.
	 */
	public FavoriteClasses3 GetFavoriteClasses() {
		Util iUtil = new Util();
		FavoriteClasses3 iFavoriteClasses= (FavoriteClasses3)iUtil.LoadObject(App.AppContext(), "FavoriteClasses");
		if (iFavoriteClasses  == null)
		{
			iFavoriteClasses = new FavoriteClasses3();
		}
		return iFavoriteClasses;
	}
	
	/**
	 * containsId filters duplicates, so the save, the "A" entry in the change queue and the
	 * UpdateFavoritesService start happen only for a class and instructor pair that is not already
	 * stored.
	 */
	public void AddFavoriteClass(String classId, String instructorId) {
		Util iUtil = new Util();
		FavoriteClasses3 iFavoriteClasses= (FavoriteClasses3)iUtil.LoadObject(App.AppContext(), "FavoriteClasses");
		if (iFavoriteClasses  == null)
		{
			iFavoriteClasses = new FavoriteClasses3();
		}
		if (!iFavoriteClasses.containsId(classId, instructorId))
		{
			iFavoriteClasses.add(new FavoriteClass2(classId, instructorId));
			iUtil.SaveObject(App.AppContext(), "FavoriteClasses", iFavoriteClasses);
			
			new FavoritesChangeQueueManager().Add("A", new FavoriteClass2(classId, instructorId));
			Intent iIntent = new Intent(App.AppContext(), UpdateFavoritesService.class);
			App.AppContext().startService(iIntent);
			
		}
	}
	
	/**
	 * This overload also carries favoriteClassId and changes only the local list: it queues
	 * nothing and starts no service.
	 */
	public void AddFavoriteClass(String classId, String instructorId, String favoriteClassId) {
		Util iUtil = new Util();
		FavoriteClasses3 iFavoriteClasses= (FavoriteClasses3)iUtil.LoadObject(App.AppContext(), "FavoriteClasses");
		if (iFavoriteClasses  == null)
		{
			iFavoriteClasses = new FavoriteClasses3();
		}
		if (!iFavoriteClasses.containsId(classId, instructorId, favoriteClassId))
		{
			iFavoriteClasses.add(new FavoriteClass2(classId, instructorId, favoriteClassId));
			iUtil.SaveObject(App.AppContext(), "FavoriteClasses", iFavoriteClasses);
		}
	}
	/**
	 * Does nothing when no list is saved. Otherwise the save, the "D" queue entry and the service
	 * start happen even if the pair was not in the list.
	 */
	public void RemoveFavoriteClass(String classId, String instructorId) {
		Util iUtil = new Util();
		FavoriteClasses3 iFavoriteClasses= (FavoriteClasses3)iUtil.LoadObject(App.AppContext(), "FavoriteClasses");
		if (iFavoriteClasses  != null)
		{
			iFavoriteClasses.removeFavorite(classId, instructorId);
			iUtil.SaveObject(App.AppContext(), "FavoriteClasses", iFavoriteClasses);

			new FavoritesChangeQueueManager().Add("D",new FavoriteClass2(classId, instructorId));
			Intent iIntent = new Intent(App.AppContext(), UpdateFavoritesService.class);
			App.AppContext().startService(iIntent);

		}
	}
	/**
	 * Returns a new CheckinValues2 when nothing is stored or when loading throws.
	 */
	public CheckinValues2 GetCheckinValues() {
		try {
			Util iUtil = new Util();
			CustomerBasic iCustomerBasic = (CustomerBasic) iUtil.LoadObject(App.AppContext(), "CustomerBasic");
			CheckinValues2 iCheckinValues = (CheckinValues2) iUtil.LoadObject(App.AppContext(), "CheckinValues");
			if (iCheckinValues == null) {
				iCheckinValues = new CheckinValues2();
			}
			return iCheckinValues;
		}catch(Exception ex)
		{
			return new CheckinValues2();
		}
	}
	/**
	 * Saves only when a CustomerBasic record exists, so with no saved customer the call leaves
	 * stored check-in values as they were.
	 */
	public void SaveCheckinValues(CheckinValues2 iCheckinValues) {
		Util iUtil = new Util();
		CustomerBasic iCustomerBasic= (CustomerBasic)iUtil.LoadObject(App.AppContext(), "CustomerBasic");
			if (iCustomerBasic  != null)
			{
				iUtil.SaveObject(App.AppContext(), "CheckinValues", iCheckinValues);
			}
	}
	
	/**
	 * Writes the raw bytes to <customer ID>_MemberPhoto.jpg in the files folder, so ID 42 gives
	 * 42_MemberPhoto.jpg. With no saved CustomerBasic, reading ID throws, the exception is
	 * swallowed, and nothing is written.
	 */
	public void SaveMemberPhoto(byte[] imageData, Context context)
	{
		try {
			String fullPath = context.getFilesDir().getPath();
				String file_name = Integer.toString(((CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic")).ID) + "_MemberPhoto.jpg";
				File f = new File(fullPath, file_name);
				if (f.exists()) f.delete();
				FileOutputStream fOut = new FileOutputStream(fullPath + "/" + file_name);
				fOut.write(imageData);
				fOut.close();
		}catch(Exception ex)
		{

		}
	}
	
	/**
	 * Uses the same file name rule as SaveMemberPhoto. It returns null when the customer record or
	 * the file is missing, or when BitmapFactory cannot decode the file.
	 */
	public Bitmap LoadMemberPhoto(Context context)
	{
		try {
			String fullPath = context.getFilesDir().getPath();
			String file_name = Integer.toString(((CustomerBasic)new Util().LoadObject(App.AppContext(), "CustomerBasic")).ID) + "_MemberPhoto.jpg";
			File f = new File(fullPath, file_name);
			if (f.exists())
				return BitmapFactory.decodeFile(fullPath + "/" + file_name);
		} catch (Exception ex){

		}

		return null;
	}
	
	/**
	 * Stores the bitmap as PNG under <employeeId>_employeePhoto with no extension; Android ignores
	 * the quality value 90 for PNG.
	 */
	public void SaveEmployeePhoto(Context context, int employeeId, Bitmap bm)
	{
		try {
			String fullPath = context.getFilesDir().getPath();
			String file_name = Integer.toString(employeeId) + "_employeePhoto";
			File f = new File(fullPath, file_name);
			if (f.exists()) {
				f.delete();
			}
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.close();
		} catch (Exception ex){
		}

		return;
	}
	
	/**
	 * LoadEmployeePhoto calls this when adding a placeholder entry returns a positive value.
	 */
	public void DeleteEmployeePhoto(Context context, int employeeId)
	{
		try {
			String fullPath = context.getFilesDir().getPath();
			String file_name = Integer.toString(employeeId) + "_employeePhoto";
			File f = new File(fullPath, file_name);
			if (f.exists()) {
				f.delete();
			}
		}
		catch (Exception ex){
		}

		return;
	}

	/**
	 * Returns the thumbnail at files/ClubPhotos/<clubId>.jpg only while it is less than 432000000
	 * ms (five days) old. An older file starts DownloadClubPhotoService and returns null this
	 * time: a file modified six days ago is 518400000 ms old, so it triggers a download. A missing
	 * file returns null and starts no download.
	 */
	public Bitmap LoadClubPhoto(Context context, String clubId) {
		File f;
		Bitmap bm;
		Date lastUpdate;
		String imagePath = context.getFilesDir().getPath() + "/ClubPhotos/";
		String thumbnail = imagePath + clubId + ".jpg";
		Util iUtil = new Util();

		bm = null;

		try {
			f = new File(thumbnail);
			if (f.exists()) {
				lastUpdate = new Date(f.lastModified());
				if (lastUpdate.getTime() + 432000000 < (new Date()).getTime()) {
					Intent intent = new Intent(context, DownloadClubPhotoService.class);
					intent.putExtra("id", clubId);
					context.startService(intent);
				} else {
					bm = BitmapFactory.decodeFile(imagePath + clubId + ".jpg");
				}
			}
		} catch (Exception ex) {

		}

		return bm;
	}

	/**
	 * Returns the cached employee photo, or a placeholder, and starts DownloadEmployeePhotoService
	 * when the file is missing or stale. Staleness is checked against a CachedPhotos object chosen
	 * by type. Entries flagged DummyPhoto expire after one day and other entries after five. An
	 * employee with no entry gets -1000 ms, so any existing file counts as stale.
	 */
	public Bitmap LoadEmployeePhoto(Context context, int employeeId, int type)
	{
		File f;
		Bitmap bm;
		Date lastUpdate;
		boolean download;
		
		try {
			String fullPath = context.getFilesDir().getPath();
			String file_name = Integer.toString(employeeId) + "_employeePhoto";
			Util iUtil = new Util();

			bm = null;
			download = false;
			
			f = new File(fullPath, file_name);
			lastUpdate = new Date(f.lastModified());
			if (f.exists()) {
				String key;
				// type 1 selects the trainer cache key; every other value selects the instructor
				// key.
				if (type == 1)
					key = "cachedTrainerPictures";
				else
					key = "cachedInstructorPictures";
				
				long cacheDuration = 432000000; // 5 days
				CachedPhotos photos = (CachedPhotos) iUtil.LoadObject(App.AppContext(), key);
				CachedPhoto cp = photos.getEmployee(employeeId);
				if (cp != null)
				{
					if (cp.DummyPhoto) {
						cacheDuration = 86400000; //1 Day
					}
				}else
				{
					cacheDuration = -1000;
				}
				// A DummyPhoto entry written 30 hours ago is 108000000 ms old, above 86400000, so
				// a refresh is requested while the old bitmap is still decoded and returned.
				if (lastUpdate.getTime() + cacheDuration < (new Date()).getTime())
					download = true;
				
				bm = BitmapFactory.decodeFile(fullPath + "/" + file_name);
			}
			else {
				download = true;
				// With no file, the cropped placeholder is returned at once. A CachedPhoto with
				// the dummy flag is added to a CachedPhotos object saved under file_name as key,
				// and a positive result from add first deletes any photo file.
				bm = com.garrorex.lib.Lib.getCroppedPlaceHolder(context);
				//save so we know not to check again for a few days.
				CachedPhotos photos = (CachedPhotos) iUtil.LoadObject(App.AppContext(), file_name);
				if (photos == null) photos = new CachedPhotos();
				if ( photos.add(new CachedPhoto(employeeId, true)) > 0)  {
					DeleteEmployeePhoto(App.AppContext(), employeeId);
				}
				iUtil.SaveObject(App.AppContext(), file_name, photos);
			}
			if (download == true)
			{
				Intent intent = new Intent(context, DownloadEmployeePhotoService.class);
				intent.putExtra("id",employeeId); 
				intent.putExtra("type", 0); 
				context.startService(intent);
			}
		}
		catch (Exception ex){
			// Any exception, including a missing CachedPhotos object for the chosen key, makes the
			// method return null.
			bm = null;
		}
		return bm;
	}
	
	public void SaveGuestPassBarcode(GuestPassBarcode iGuestPassBarcode)
	{
			Util iUtil = new Util();
			iUtil.SaveObject(App.AppContext(), "GuestPassBarcode", iGuestPassBarcode);
		
	}
	
	public GuestPassBarcode LoadGuestPassBarcode()
	{
		Util iUtil = new Util();
		GuestPassBarcode iGuestPassBarcode = (GuestPassBarcode) iUtil.LoadObject(App.AppContext(), "GuestPassBarcode");

		return iGuestPassBarcode;
	}
	
	/**
	 * Creation is allowed when no barcode is stored, or when CreatedDate plus
	 * Const.guestpasssCreationInterval is already in the past.
	 */
	public boolean CanCreateGuestPass()
	{
		GuestPassBarcode iGuestPassBarcode = LoadGuestPassBarcode();
		if (iGuestPassBarcode == null) return true;
		
		boolean bCanCreate = true;
		Date now = new Date();
		if ((iGuestPassBarcode.CreatedDate.getTime() + Const.guestpasssCreationInterval) > now.getTime())
			bCanCreate = false; // 6 months 
		
		
		return bCanCreate;
	}
	
	
	/**
	 * Returns an empty FavoriteClubs2 when nothing is saved.
	 */
	public FavoriteClubs2 GetFavoriteClubs() {
		Util iUtil = new Util();
		FavoriteClubs2 iFavoriteClubs= (FavoriteClubs2)iUtil.LoadObject(App.AppContext(), "FavoriteClubs");
		if (iFavoriteClubs  == null)
		{
			iFavoriteClubs = new FavoriteClubs2();
		}
		return iFavoriteClubs;
	}
	
	/**
	 * Duplicate club ids skip the save, the "A" queue entry and the service start, as in
	 * AddFavoriteClass.
	 */
	public void AddFavoriteClub(String clubId) {
		Util iUtil = new Util();
		FavoriteClubs2 iFavoriteClubs= (FavoriteClubs2)iUtil.LoadObject(App.AppContext(), "FavoriteClubs");
		if (iFavoriteClubs  == null)
		{
			iFavoriteClubs = new FavoriteClubs2();
		}
		if (!iFavoriteClubs.containsId(clubId))
		{
			iFavoriteClubs.add(new FavoriteClub2(clubId));
			iUtil.SaveObject(App.AppContext(), "FavoriteClubs", iFavoriteClubs);
			
			new FavoritesChangeQueueManager().Add("A", new FavoriteClub2(clubId));
			Intent iIntent = new Intent(App.AppContext(), UpdateFavoritesService.class);
			App.AppContext().startService(iIntent);
			
		}
	}
	
	/**
	 * With a saved list, the save, the "D" queue entry and the service start happen whether or not
	 * the id was present.
	 */
	public void RemoveFavoriteClub(String clubId) {
		Util iUtil = new Util();
		FavoriteClubs2 iFavoriteClubs= (FavoriteClubs2)iUtil.LoadObject(App.AppContext(), "FavoriteClubs");
		if (iFavoriteClubs  != null)
		{
			iFavoriteClubs.removeFavorite(clubId);
			iUtil.SaveObject(App.AppContext(), "FavoriteClubs", iFavoriteClubs);
			
			new FavoritesChangeQueueManager().Add("D", new FavoriteClub2(clubId));
			Intent iIntent = new Intent(App.AppContext(), UpdateFavoritesService.class);
			App.AppContext().startService(iIntent);
		}
	}
	
	/**
	 * Returns an empty FreepassValues when nothing is stored.
	 */
	public FreepassValues GetFreepassValues() {
		Util iUtil = new Util();
		FreepassValues iFreepassValues= (FreepassValues)iUtil.LoadObject(App.AppContext(), "FreepassValues");
		if (iFreepassValues  == null)
		{
			iFreepassValues = new FreepassValues();
		}
		return iFreepassValues;
	}
	
	public void SaveFreepassValues(FreepassValues iFreepassValues) {
		Util iUtil = new Util();
			iUtil.SaveObject(App.AppContext(), "FreepassValues", iFreepassValues);
			
	}
	
	/**
	 * Compares the Android ID with the value saved under deviceid in private_preferences. On a
	 * mismatch, including the first call when nothing is saved, stored check-in values are
	 * replaced by an empty CheckinValues2, but only if a customer is saved. DeviceRegistered is
	 * then set to false and the new ID is stored with commit(), which writes synchronously.
	 */
	public String GetDeviceId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
                                                       Settings.Secure.ANDROID_ID); 
		
		
		SharedPreferences sharedPrefs = App.AppContext().getSharedPreferences("private_preferences", 0);
		String savedDeviceId = sharedPrefs.getString("deviceid", "");
		
		if(!androidId.equals(savedDeviceId))
		{
			CheckinValues2 iCheckinValues = new CheckinValues2();
			new AppUtil().SaveCheckinValues(iCheckinValues);
			
			SharedPreferences.Editor editShared = sharedPrefs.edit();
			editShared.putBoolean("DeviceRegistered", false);
			editShared.putString("deviceid", androidId);
			editShared.commit();
			
		}
		return androidId;
	}

	/**
	 * True when the digit PIN from Lib has at least one character.
	 */
	public boolean HasPin(Context context) {
		Lib iLib = new Lib();
		return (iLib.getDigitalPin().DigitPin.length() > 0);
	}
}
