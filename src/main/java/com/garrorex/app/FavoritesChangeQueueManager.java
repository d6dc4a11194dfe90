/*
 * Records favorite changes in a persisted FavoritesChangeQueue. Each Add overload loads the queue
 * stored under "fileFavoritesChangeQueue", starting a new one when the load returns null. It
 * appends one entry tagged CLASS, CLUB or INSTRUCTOR with the given action and the item's fields
 * as strings, then saves the whole queue back under the same name. Because every call is a full
 * load, append and save, an entry only survives if the save completes; any exception along the way
 * is caught and the change is dropped.
 */
package com.garrorex.app;

import com.App;
import com.garrorex.lib.Util;

import java.util.HashMap;

public class FavoritesChangeQueueManager {
    Util util = new Util();

    public void Add(String action, FavoriteClass2 favClass){
        try {
            FavoritesChangeQueue queue = (FavoritesChangeQueue) util.LoadObject(App.AppContext(), "fileFavoritesChangeQueue");
            if (queue == null) {
                queue = new FavoritesChangeQueue();
            }

            // save fav to queue
            HashMap<String,String> entry = new HashMap<String, String>();
            entry.put("ClubId", favClass.ClubId);
            entry.put("ClassId", favClass.ClassId);
            // ClassDay and ModifiedDate are turned into decimal strings because every queued value
            // is a String.
            entry.put("ClassDay", Integer.toString(favClass.ClassDay));
            // Hours of 8 characters or fewer are stored unchanged.
            if (favClass.ClassHours.length() > 8){
                entry.put("ClassHours", favClass.ClassHours.substring(0,8));   // keep only the first 8 characters, like 00:00:00 out of 00:00:00.000
            }
            else {
                entry.put("ClassHours", favClass.ClassHours);
            }
            entry.put("ModifiedDate", Long.toString(favClass.ModifiedDate));
            queue.Add("CLASS", action, entry);

            util.SaveObject(App.AppContext(), "fileFavoritesChangeQueue", queue);
        }
        catch (Exception e) {
            // saving fav to queue failed. Can't do anything about it.
        }
    }

    public void Add(String action, FavoriteClub2 favClub){
        try {
            FavoritesChangeQueue queue = (FavoritesChangeQueue) util.LoadObject(App.AppContext(), "fileFavoritesChangeQueue");
            if (queue == null) {
                queue = new FavoritesChangeQueue();
            }

            // save fav to queue
            HashMap<String,String> entry = new HashMap<String, String>();
            // Only the id and modification time are queued for a club; name, phone and other
            // details are left out.
            entry.put("ClubId", favClub.ClubId);
            entry.put("ModifiedDate", Long.toString(favClub.ModifiedDate));
            queue.Add("CLUB", action, entry);

            util.SaveObject(App.AppContext(), "fileFavoritesChangeQueue", queue);
        }
        catch (Exception e) {
            // saving fav to queue failed. Can't do anything about it.
        }
    }

    public void Add(String action, FavoriteInstructor2 favInstructor){
        try {
            FavoritesChangeQueue queue = (FavoritesChangeQueue) util.LoadObject(App.AppContext(), "fileFavoritesChangeQueue");
            if (queue == null) {
                queue = new FavoritesChangeQueue();
            }

            // save fav to queue
            HashMap<String,String> entry = new HashMap<String, String>();
            // The int id is stored as its decimal string, so 42 becomes "42".
            entry.put("InstructorId", Integer.toString(favInstructor.InstructorId));
            entry.put("ModifiedDate", Long.toString(favInstructor.ModifiedDate));
            queue.Add("INSTRUCTOR", action, entry);

            util.SaveObject(App.AppContext(), "fileFavoritesChangeQueue", queue);
        }
        catch (Exception e) {
            // saving fav to queue failed. Can't do anything about it.
        }
    }
}
