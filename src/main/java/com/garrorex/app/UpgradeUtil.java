/*
 * Runs the app's one-time data migrations after an update, choosing steps by the previously
 * installed version number and working on shared preferences, internal files and the local
 * database. MigrateData calls each matching step in ascending version order and then clears the
 * stored database download markers. SetDefaultCalender is separate: it picks a device calendar
 * when none is stored yet. Each step catches its own exceptions and returns true.
 */
package com.garrorex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;

import java.io.File;
import java.util.ArrayList;

public class UpgradeUtil
{
	/**
	 * Each check is a separate if, not else-if, so an old version runs every later step as well;
	 * for example oldVersion 178 runs the 179, 181 and 188 steps, while 190 runs none. result
	 * keeps the value of the last step run.
	 */
	public boolean MigrateData(Context con, int oldVersion, int newVersion)
	{
		boolean result = true;

		if (oldVersion <= 160)
		{
			result = UpgradeFromVer160(con, oldVersion, newVersion);
		}
		if (oldVersion <= 170)
		{
			result = UpgradeFromVer170(con, oldVersion, newVersion);
		}
		if (oldVersion <= 176)
		{
			result = UpgradeFromVer176(con, oldVersion, newVersion);
		}
		if (oldVersion <= 177)
		{
			result = UpgradeFromVer177(con, oldVersion, newVersion);
		}
		if (oldVersion <= 179)
		{
			result = UpgradeFromVer179(con, oldVersion, newVersion);
		}
		if (oldVersion <= 181)
		{
			result = UpgradeFromVer181(con, oldVersion, newVersion);
		}
		if (oldVersion <= 188)
		{
			result = UpgradeFromVer188(con, oldVersion, newVersion);
		}

		// Runs on every migration, even when no version step matched, so the next start treats the
		// database as not yet downloaded.
		ResetDBDownloadFlags(con);

		return result;
	}

	private void ResetDBDownloadFlags(Context con)
	{
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString("db_version", "");
		editor.putLong("db_lastDownloaded", 0);
		editor.apply();
	}

	/**
	 * Only acts while calendarId is still 0. It picks the first listed calendar whose lowercased
	 * name contains the matched text, or else the first calendar. An empty list leaves the
	 * preference unchanged.
	 */
	public void SetDefaultCalender(Context con)
	{
		final AppUtil util = new AppUtil();
		UserPreferences userPrefs = util.GetUserPreferences(con);

		if (userPrefs.calendarId == 0)
		{
			ArrayList<CalendarLib.Calendar> calendars = new ArrayList<CalendarLib.Calendar>();
			CalendarLib callib = new CalendarLib();
			// Calendars come from the application-wide context's content resolver, not from con.
			calendars = callib.CalanderList(App.AppContext().getContentResolver());

			if (calendars.size() > 0)
			{
				boolean found = false;
				for(int i = 0; i < calendars.size(); i++)
				{
					if (calendars.get(i).name.toLowerCase().contains("gmail.com"))
					{
						userPrefs.calendarId = calendars.get(i).id;
						util.SaveUserPreferences(con, userPrefs);
						found = true;
						break;
					}
				}

				if (!found)
				{
					userPrefs.calendarId = calendars.get(0).id;
					util.SaveUserPreferences(con, userPrefs);
				}
			}
		}
	}

	/**
	 * Moves login and first-run values from the default preferences into the "private_preferences"
	 * file. Any exception skips the remaining copies, and nothing is applied.
	 */
	private boolean UpgradeFromVer160(Context con, int oldVersion, int newVersion)
	{
		try
		{
			SharedPreferences sharedPrefs = null;
			sharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
			SharedPreferences.Editor editorLock = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).edit();
			SharedPreferences sharedPrefsLock = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);

			//
			// Preserve values that were stored in old private_preferences, before they are overwritten below
			//
			String oldPrivate_pref_username = sharedPrefsLock.getString("username", "");

			//
			// Copy username and password values and loggedIn flag from the default SharedPreferences
			// into "private_preferences" file
			//
			if (!(oldVersion == 160) || (oldVersion == 160 && oldPrivate_pref_username.length() == 0))
			{
				boolean userLoggedIn = sharedPrefs.getBoolean("loggedIn", false);
				editorLock.putBoolean("loggedIn", userLoggedIn);

				String userName = sharedPrefs.getString("username", "");
				String password = sharedPrefs.getString("password", "");
				editorLock.putString("username", userName);
				editorLock.putString("password", password);
			}

			//
			// Copy old lower-case "loggedin" flag in private_preferences to "loggedIn"
			//
			if (oldVersion == 160)
			{
				boolean loggedIn = sharedPrefsLock.getBoolean("loggedin", false);
				editorLock.putBoolean("loggedIn", loggedIn);
			}

			//
			// Copy firstRunDialog, AskedPermissionsQuestion, and AskedNotificationQuestion
			// boolean values from the default SharedPreferences into private_preferences
			//
			if (!(oldVersion == 160))
			{
				boolean firstRunDialog1 = sharedPrefs.getBoolean("firstRunDialog", true);
				boolean AskedPermissionsQuestion1 = sharedPrefs.getBoolean("AskedPermissionsQuestion", false);
				boolean AskedNotificationQuestion1 = sharedPrefs.getBoolean("AskedNotificationQuestion", false);

				editorLock.putBoolean("firstRunDialog", firstRunDialog1);
				editorLock.putBoolean("AskedPermissionsQuestion", AskedPermissionsQuestion1);
				editorLock.putBoolean("AskedNotificationQuestion", AskedNotificationQuestion1);
			}


			//
			// Copy digitpincreationreminderlater boolean value from the default SharedPreferences into private_preferences
			//
			boolean digitpincreationreminderlater = sharedPrefs.getBoolean("digitpincreationreminderlater", true);
			editorLock.putBoolean("digitpincreationreminderlater", digitpincreationreminderlater);


			//
			// Migrate stored "4-digitpin" object data into private_preferences
			//
			DigitPin digitPin = (DigitPin) new Util().LoadObject(con, "4-digitpin");
			// When no saved pin object loads, the default DigitPin's fields are written instead.
			if (null == digitPin) digitPin = new DigitPin();

			editorLock.putString("DigitalPin", digitPin.DigitPin);
			editorLock.putInt("DigitalPinCustomerId", digitPin.CustomerID);


			//
			// Copy "IsCustomerDeviceActiveForQRCode" preference
			//
			boolean isCustomerDeviceActiveForQRCode = sharedPrefs.getBoolean("IsCustomerDeviceActiveForQRCode", false);
			editorLock.putBoolean("IsCustomerDeviceActiveForQRCode", isCustomerDeviceActiveForQRCode);

			editorLock.apply();
		} catch (Exception ex)
		{
		}

		return true;
	}

	/**
	 * Clears cached internal files, resets the stored times and the download marker, refreshes the
	 * logged-in user's profile and deletes the database. An exception skips the remaining steps,
	 * and MigrateData still goes on.
	 */
	private boolean UpgradeFromVer170(Context con, int oldVersion, int newVersion)
	{
		try
		{
			//
			// Delete old Internal storage files
			//
			con.deleteFile("CustomerBasic");
			con.deleteFile("AccountProfile");
			con.deleteFile("memberstatus");
			con.deleteFile("myzone");

			//
			// Reset lastShortTime and lastLongTime
			//
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putLong("lastShortTime", (long) 0);
			editor.putLong("lastLongTime", (long) 0);
			editor.apply();


			//
			// Refresh the customer profile for a logged-in user
			//
			if (new Lib().IsUserLoggedIn(con))
			{
				ServiceUtil.GetCustomerProfile(true);
			}


			//
			// Reset db_lastDownloadedString
			//
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
			SharedPreferences.Editor editor1 = sharedPref.edit();
			editor1.putString("db_lastDownloadedString", "0");
			editor1.apply();


			//
			// Delete old database file
			//
			ClubDBOpenHelper.getInstance(con).deleteDb();
		}
		catch (Exception ex)
		{}

		return true;
	}

	/**
	 * commit writes synchronously, unlike the apply calls elsewhere here, so the value is on disk
	 * when this returns.
	 */
	private boolean UpgradeFromVer177(Context con, int oldVersion, int newVersion)
	{
		try
		{
			//
			// Reset the last processed time for trainer videos
			//
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("lastProcessed_ptvideos", "2020-03-21T01:01:00.000000Z");
			editor.commit();
		}
		catch(Exception ex)
		{		}

		return true;
	}

	/**
	 * Runs before the 177 step in MigrateData, although it is declared after it.
	 */
	private boolean UpgradeFromVer176(Context con, int oldVersion, int newVersion)
	{
		try
		{
			//
			// Re-authenticate the user
			//
			ServiceUtil.ReAuthenticate(true);
		}
		catch(Exception ex)
		{		}

		return true;
	}

	/**
	 * Same reset as the end of the 170 step. For old enough versions, the 170, 179 and 188 steps
	 * each delete the database again.
	 */
	private boolean UpgradeFromVer179(Context con, int oldVersion, int newVersion)
	{
		try
		{
			//
			// Reset db_lastDownloadedString
			//
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
			SharedPreferences.Editor editor1 = sharedPref.edit();
			editor1.putString("db_lastDownloadedString", "0");
			editor1.apply();


			//
			// Delete old database file
			//
			ClubDBOpenHelper.getInstance(con).deleteDb();
		}
		catch (Exception ex)
		{}

		return true;
	}

	private boolean UpgradeFromVer181(Context con, int oldVersion, int newVersion)
	{
		try
		{
			//
			// Migrate CheckinValues from old file based storage to the current storage
			//
			if (oldVersion > 0)
			{
				String folder_main = App.AppContext().getFilesDir().getPath();
				File f = new File(folder_main);
				// listFiles covers only the top level of the files directory and returns null if
				// it cannot be read, which the null check guards.
				File[] files = f.listFiles();

				ArrayList<File> oldCheckinValuesFiles = new ArrayList<File>();
				if (files != null)
				{
					for (File inFile : files)
					{
						Log.d("krg", inFile.getName());
						if (!inFile.isDirectory())
						{
							if (inFile.getName().indexOf("_CheckinValues") > -1)
								oldCheckinValuesFiles.add(inFile);
						}
					}
				}

				if (oldCheckinValuesFiles.size() > 0)
				{
					// Only the first match is migrated, and listFiles guarantees no order. A null
					// load result throws on the first field read; the catch absorbs it, so nothing
					// is saved.
					CheckinValues2 oldCheckinValues = (CheckinValues2) new Util().LoadObject(App.AppContext(), oldCheckinValuesFiles.get(0).getName());

					// Six fields are copied one by one into a fresh object rather than saving the
					// loaded one.
					CheckinValues2 newCheckinValues = new CheckinValues2();
					newCheckinValues.SecretKey = oldCheckinValues.SecretKey;
					newCheckinValues.CustomerId = oldCheckinValues.CustomerId;
					newCheckinValues.MemberId = oldCheckinValues.MemberId;
					newCheckinValues.ShowCheckin = oldCheckinValues.ShowCheckin;
					newCheckinValues.TimeDiff = oldCheckinValues.TimeDiff;
					newCheckinValues.Username = oldCheckinValues.Username;

					AppUtil appUtil = new AppUtil();
					appUtil.SaveCheckinValues(newCheckinValues);
				}
			}
		}
		catch (Exception ex)
		{}

		return true;
	}

	/**
	 * Repeats the download marker reset and database deletion for installs at version 188 or
	 * below.
	 */
	private boolean UpgradeFromVer188(Context con, int oldVersion, int newVersion)
	{
		try
		{
			//
			// Reset db_lastDownloadedString
			//
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
			SharedPreferences.Editor editor1 = sharedPref.edit();
			editor1.putString("db_lastDownloadedString", "0");
			editor1.apply();


			//
			// Delete old database file
			//
			ClubDBOpenHelper.getInstance(con).deleteDb();
		}
		catch (Exception ex)
		{}

		return true;
	}

 }
