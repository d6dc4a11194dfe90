/*
 * Synchronizes favorite classes, clubs and instructors with the server in two phases. It first
 * pushes the locally queued favorite changes, then pulls server changes made since the last
 * processed time and merges them into the three saved favorites files. A run does nothing when the
 * device is offline or no user is logged in. Only the push phase decides success: the queue is
 * cleared, the last-processed time advanced and ACTION_DONE broadcast only when every queued
 * upload succeeded, so after a failed push the next run resends the whole queue and asks for the
 * same server window again.
 */
package com.garrorex.app;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.FavoriteClass;
import com.garrorex.api.FavoriteClub;
import com.garrorex.api.FavoriteInstructor;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class UpdateFavoritesService extends IntentService {

    /**
     * Local broadcast action, sent after a run whose push phase succeeded.
     */
    public static final String ACTION_DONE  = "com.garrorex.UpdateFavoritesService.intent.RECEIVER_DONE";

    public UpdateFavoritesService(String name) {
        super(name);
    }
    public UpdateFavoritesService(){super("UpdateFavoritesService");}

    @Override
    protected void onHandleIntent(Intent intent)
    {
        try
        {
            // Covers only the push phase. It starts true, so a missing queue file or an empty
            // queue counts as success.
            boolean Success = true;
            if(Lib.ConnectionState() < 0)
            {
                return;
            }

            Context context = App.AppContext();
            Util util = new Util();

            com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
            if(!lib.IsUserLoggedIn(context))
            {
                return;
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Epoch milliseconds at which the pull of the last successful run started. The default
            // of 0 makes the first pull ask for changes since the epoch.
            long lastProcessed = prefs.getLong("lastProcessed_Favorites", 0);


            // Used as a scratch Date: it is set to each entry's modified time during the push,
            // then to lastProcessed for the pull request.
            Date dateB4 = new Date();

            //Send Favorites Changes
            FavoritesChangeQueue pFavoritesChangeQueueFetch = (FavoritesChangeQueue)util.LoadObject(App.AppContext(), "fileFavoritesChangeQueue");
            if(pFavoritesChangeQueueFetch != null)
            {
                FavoriteClass favoriteClass;
                FavoriteClub favoriteClub;
                FavoriteInstructor favoriteInstructor;
                // Table names are matched without regard to case; an entry with any other table
                // name is skipped and does not change Success.
                for (FavoritesChangeQueue.Entry entry : pFavoritesChangeQueueFetch.queue)
                {
                    if (entry.table.equalsIgnoreCase("CLASS"))
                    {
                        favoriteClass = new FavoriteClass();
                        // Queue values are strings. A missing key or a non-numeric value throws,
                        // which reaches the outer catch and ends the whole run before the queue is
                        // cleared or the pull is made.
                        favoriteClass.ClassId = Integer.parseInt(entry.data.get("ClassId"));
                        favoriteClass.ClassDay = Integer.parseInt(entry.data.get("ClassDay"));
                        favoriteClass.ClassTime = entry.data.get("ClassHours");
                        favoriteClass.ClubId = Integer.parseInt(entry.data.get("ClubId"));

                        // ModifiedDate is held as epoch-millisecond text; it is formatted for the
                        // server and sent as both the create and the modified date.
                        dateB4.setTime(Long.parseLong(entry.data.get("ModifiedDate")));
                        favoriteClass.CreateDate = Lib.FormatServerDate(dateB4);
                        favoriteClass.ModifiedDate = favoriteClass.CreateDate;

                        // An action of "A", in any case, sends the favorite as active; any other
                        // action sends IsActive 0, which is how a removal reaches the server.
                        if (entry.action.equalsIgnoreCase("A"))
                        {
                            favoriteClass.IsActive = 1;
                        } else
                        {
                            favoriteClass.IsActive = 0;
                        }
                        // A failed upload does not stop the loop. The remaining entries are still
                        // sent, but the queue is kept whole, so entries that did succeed are sent
                        // again on the next run.
                        if (!lib.UpdateFavoriteClass(context, favoriteClass).Success)
                        {
                            Success = false;
                        }
                    }

                    if (entry.table.equalsIgnoreCase("CLUB"))
                    {
                        favoriteClub = new FavoriteClub();
                        favoriteClub.ClubId = Integer.parseInt(entry.data.get("ClubId"));

                        dateB4.setTime(Long.parseLong(entry.data.get("ModifiedDate")));
                        favoriteClub.CreateDate = Lib.FormatServerDate(dateB4);
                        favoriteClub.ModifiedDate = favoriteClub.CreateDate;

                        if (entry.action.equalsIgnoreCase("A"))
                        {
                            favoriteClub.IsActive = 1;
                        } else
                        {
                            favoriteClub.IsActive = 0;
                        }
                        if (!lib.UpdateFavoriteClub(context, favoriteClub).Success)
                        {
                            Success = false;
                        }
                    }


                    if (entry.table.equalsIgnoreCase("INSTRUCTOR"))
                    {
                        favoriteInstructor = new FavoriteInstructor();
                        favoriteInstructor.InstructorId = Integer.parseInt(entry.data.get("InstructorId"));

                        dateB4.setTime(Long.parseLong(entry.data.get("ModifiedDate")));
                        favoriteInstructor.CreateDate = Lib.FormatServerDate(dateB4);
                        favoriteInstructor.ModifiedDate = favoriteInstructor.CreateDate;

                        if (entry.action.equalsIgnoreCase("A"))
                        {
                            favoriteInstructor.IsActive = 1;
                        } else
                        {
                            favoriteInstructor.IsActive = 0;
                        }
                        if (!lib.UpdateFavoriteInstructor(context, favoriteInstructor).Success)
                        {
                            Success = false;
                        }
                    }
                }

                // The cleared queue is written back to the same file, so the next run finds it
                // empty instead of resending these entries.
                if(Success == true)
                {
                    pFavoritesChangeQueueFetch.queue.clear();
                    util.SaveObject(App.AppContext(), "fileFavoritesChangeQueue", pFavoritesChangeQueueFetch);
                }
            }

            // Captured before the pull request, so changes the server records while this run is in
            // progress fall inside the next window.
            long pullStart = new Date().getTime();
            dateB4.setTime(lastProcessed);
            // The since-time is sent in local 24-hour format. A null result ends the run before
            // any favorites file or the saved time changes.
            ArrayList<SyncData> syncDatas = lib.GetFavoriteUpdates(context, Lib.FormatLocalDateTime24(dateB4));
            if(syncDatas == null)
            {
                return;
            }

            //Load the saved favorites files.
            FavoriteClasses3 fileFavoriteClasses = (FavoriteClasses3)util.LoadObject(App.AppContext(), "FavoriteClasses");
            FavoriteClubs2 fileFavoriteClubs = (FavoriteClubs2)util.LoadObject(App.AppContext(), "FavoriteClubs");
            FavoriteInstructors2 fileFavoriteInstructors = (FavoriteInstructors2)util.LoadObject(App.AppContext(), "FavoriteInstructors");


            // A missing file starts as an empty collection, so the first sync builds each file
            // from the pulled changes alone.
            if (fileFavoriteClasses == null)
            {
                fileFavoriteClasses = new FavoriteClasses3();
            }
            if (fileFavoriteClubs == null)
            {
                fileFavoriteClubs = new FavoriteClubs2();
            }
            if (fileFavoriteInstructors == null)
            {
                fileFavoriteInstructors = new FavoriteInstructors2();
            }

            for(SyncData syncData : syncDatas)
            {
                // A separate try for each item: a malformed item is skipped and merging goes on
                // with the next one.
                try
                {
                    JSONObject data = new JSONObject(syncData.data);

                    if(syncData.table.equalsIgnoreCase("CLASS"))
                    {
                        FavoriteClass2 fileData = new FavoriteClass2();
                        fileData.ClubId = data.getString("ClubId");
                        fileData.ClassId = data.getString("ClassId");
                        fileData.ClassDay = data.getInt("ClassDay");
                        fileData.ClassHours = data.getString("ClassTime");
                        // An 8-character time such as 18:30:00 becomes 18:30:00.000 before the key
                        // lookup below; times of any other length are kept as the server sent
                        // them.
                        if(fileData.ClassHours.length() == 8)
                        {
                            fileData.ClassHours = fileData.ClassHours + ".000";
                        }
                        fileData.ModifiedDate = Lib.ConvertStringToDate(data.getString("ModifiedDate")).getTime();

                        // A class favorite is found by club, class, day and time together; loc is
                        // negative when no saved favorite matches.
                        int loc = fileFavoriteClasses.indexOf(fileData.ClubId, fileData.ClassId, fileData.ClassDay, fileData.ClassHours);
                        // "A" replaces a matching entry or appends a new one, so applying the same
                        // add twice leaves one copy. "D" removes the entry at loc, and any other
                        // action is ignored.
                        if(syncData.action.equalsIgnoreCase("A"))
                        {
                            if(loc >=0)
                            {
                                fileFavoriteClasses.set(loc, fileData);
                            }
                            else
                            {
                                fileFavoriteClasses.add(fileData);
                            }
                        }
                        else if(syncData.action.equalsIgnoreCase("D"))
                        {
                            fileFavoriteClasses.remove(loc);
                        }
                    }

                    else if(syncData.table.equalsIgnoreCase("CLUB"))
                    {
                        FavoriteClub2 fileData = new FavoriteClub2();
                        fileData.ClubId = data.getString("ClubId");
                        fileData.ModifiedDate = Lib.ConvertStringToDate(data.getString("ModifiedDate")).getTime();
                        // Clubs are keyed by ClubId alone, so each club has at most one saved
                        // favorite after an add.
                        int loc = fileFavoriteClubs.indexOf(fileData.ClubId);
                        if(syncData.action.equalsIgnoreCase("A"))
                        {
                            if(loc >=0)
                            {
                                fileFavoriteClubs.set(loc, fileData);
                            }
                            else
                            {
                                fileFavoriteClubs.add(fileData);
                            }
                        }
                        else if(syncData.action.equalsIgnoreCase("D"))
                        {
                            fileFavoriteClubs.remove(loc);
                        }
                    }

                    else if(syncData.table.equalsIgnoreCase("INSTRUCTOR"))
                    {
                        FavoriteInstructor2 fileData = new FavoriteInstructor2();
                        // Reads the server field named Instructorid, with a lower-case "id", as an
                        // int.
                        fileData.InstructorId = data.getInt("Instructorid");
                        fileData.ModifiedDate = Lib.ConvertStringToDate(data.getString("ModifiedDate")).getTime();
                        int loc = fileFavoriteInstructors.indexOf(fileData.InstructorId);
                        if(syncData.action.equalsIgnoreCase("A"))
                        {
                            if(loc >=0)
                            {
                                fileFavoriteInstructors.set(loc, fileData);
                            }
                            else
                            {
                                fileFavoriteInstructors.add(fileData);
                            }
                        }
                        else if(syncData.action.equalsIgnoreCase("D"))
                        {
                            fileFavoriteInstructors.remove(loc);
                        }
                    }
                }
                catch (Exception exFiles)
                {
                }

            }
            // All three files are saved even when the push failed, so pulled changes are kept
            // whatever Success is.
            util.SaveObject(App.AppContext(), "FavoriteClasses", fileFavoriteClasses);
            util.SaveObject(App.AppContext(), "FavoriteClubs", fileFavoriteClubs);
            util.SaveObject(App.AppContext(), "FavoriteInstructors", fileFavoriteInstructors);


            if(Success == true)
            {
                //Set New Last Processed Date
                prefs = PreferenceManager.getDefaultSharedPreferences(UpdateFavoritesService.this);
                // Only this branch moves the window forward; a failed push leaves lastProcessed
                // unchanged.
                SharedPreferences.Editor editor = prefs.edit();
                // Uses the time before the pull, so server changes made during the run are
                // requested again next time.
                editor.putLong("lastProcessed_Favorites", pullStart);
                editor.apply();

                //Broadcast Succesful Sync
                Intent broadIntent = new Intent();
                broadIntent.setAction(ACTION_DONE);
                // Sent through LocalBroadcastManager, so only receivers registered in this app's
                // process get it.
                LocalBroadcastManager.getInstance(UpdateFavoritesService.this).sendBroadcast(broadIntent);
            }
        }
        catch(Exception ex)
        {
        }
    }
}
