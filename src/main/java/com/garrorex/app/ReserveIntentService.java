/*
 * Downloads the customer's scheduled training appointments and turns each one into an
 * UpcomingReservation with a parsed start time and weekday. It sorts them by start time and
 * compares them with the list saved by the previous run. It always broadcasts ACTION_RESP. When
 * the set of appointments changed, or no earlier list exists, it saves the new list and tops up a
 * trainer photo cache that expires after 72 hours, taking photos from the saved club schedule
 * (written by ReserveScheduleService) before asking the server. It shares state with other
 * components only through objects saved by Util, the default preferences and two broadcasts, and
 * any exception ends the run silently.
 */
package com.garrorex.app;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.TrainerBioWithPhoto;
import com.garrorex.api.TrainerPhoto;
import com.garrorex.api.TrainingAppointment;
import com.garrorex.api.UpcomingAppointments;
import com.garrorex.garrorex.reservation.ClubPTSchedule;
import com.garrorex.lib.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Work runs on the IntentService worker thread, so the blocking network calls below hold up only
 * that thread, and queued intents are handled one after another.
 */
public class ReserveIntentService extends IntentService {
    private Lib lib = new Lib();
    private Util util = new Util();

    /**
     * Sent both locally and system-wide on every run that reaches the comparison step, whether or
     * not anything changed.
     */
    public static final String ACTION_RESP = "com.garrorex.garrorex.intent.RESERVATION2";
    /**
     * Sent only locally, and only after the photo cache has been saved.
     */
    public static final String ACTION_PICTURES = "com.garrorex.garrorex.intent.PROFILE_PICTURES";

    public ReserveIntentService() {
        super("ReserveIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // With a connection state of -1 the run stops before anything is stamped, saved or
        // broadcast.
        if(com.garrorex.lib.Lib.ConnectionState() == -1) return;
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
            SharedPreferences.Editor edit = pref.edit();
            // Stamped before the download starts, so it records the attempt even when a later step
            // throws.
            edit.putLong("lastPtReservationDownloadTime", new Date().getTime());
            edit.apply();

            // The saved customer is reused, and it is fetched only when none is saved. A non-null
            // result is written back either way.
            CustomerBasic cb = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");;
            if(cb == null) { cb = lib.GetCustomerInfo(this);}
            if(cb != null) { util.SaveObject(App.AppContext(), "CustomerBasic", cb);}
            ArrayList<UpcomingReservation> upcomingReservations = new ArrayList<UpcomingReservation>();
            ArrayList<UpcomingReservation> oldupcomingReservations = new ArrayList<>();
            // A null result leaves the list empty. The empty list still goes through the
            // comparison and is saved like any other.
            ArrayList<TrainingAppointment> res = lib.GetScheduledAppointments(this);
            UpcomingAppointments resp2 = new UpcomingAppointments();

            if (res != null) {
                UpcomingReservation temp;
                for(TrainingAppointment r : res) {
                    temp = new UpcomingReservation();
                    temp.TypeID = 1;
                    temp.AppointmentID = r.ID;
                    temp.TrainingCustomerID = r.TrainingCustomerID;
                    temp.FitnessCustomerID = r.FitnessCustomerID;
                    temp.Consumed = r.Consumed;
                    temp.StartDateTime = r.StartDateTime;
                    temp.EndDateTime = r.EndDateTime;
                    temp.Duration = r.Durration;
                    // Club and Trainer are dereferenced without checks; a null in either ends the
                    // whole run in the catch below, with nothing saved or broadcast.
                    temp.ClubID = r.Club.ID;
                    temp.ClubDescription = r.Club.Description;
                    temp.TrainerName = r.Trainer.Name;
                    temp.TrainerID = r.Trainer.ID;
                    // The server value separates date and time with a T, and swapping it for a
                    // space makes it fit the pattern, which also demands three millisecond digits.
                    // It is read in the device's default time zone, since the format sets none.
                    String date = r.StartDateTime.replace("T", " ");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                    Date dt = sdf.parse(date);
                    temp.startTime = dt.getTime();
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dt);
                    // Calendar numbers the weekday from 1 for Sunday to 7 for Saturday.
                    temp.day = cal.get(Calendar.DAY_OF_WEEK);
                    upcomingReservations.add(temp);
                }
            }

            if(upcomingReservations.size() > 1) {
                // Explicit comparisons rather than subtraction keep long millisecond values from
                // overflowing when narrowed to int. The order is earliest start first.
                Collections.sort(upcomingReservations, new Comparator<UpcomingReservation>() {
                    @Override
                    public int compare(UpcomingReservation ur1, UpcomingReservation ur2) {
                        if (ur1.startTime < ur2.startTime) {
                            return -1;
                        } else if (ur1.startTime > ur2.startTime) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
            }

            // Null on the first run or when nothing was saved, in which case trigger stays true.
            ArrayList<UpcomingReservation> cachedReservations = (ArrayList<UpcomingReservation>) util.LoadObject(this, "upcomingReservations");

            // Decides whether the new list is saved at the end and whether the photo cache is
            // refreshed.
            Boolean trigger = true;

            // When the counts differ, trigger stays true even if no id is new; for example, a
            // cancellation that turns cached ids 5 and 7 into just 5 still counts as a change.
            if(cachedReservations != null) {
                ArrayList<Integer> temp = new ArrayList<Integer>();
                boolean newAppointment = false;

                // Collects the cached ids, then flags any fetched appointment whose id is not
                // among them. For cached 5 and 7 and fetched 5 and 9, id 9 sets newAppointment.
                for(UpcomingReservation ur : cachedReservations) {
                    temp.add(ur.AppointmentID);
                }
                for(UpcomingReservation ur : upcomingReservations) {
                    if(!temp.contains(ur.AppointmentID)){
                        newAppointment = true;
                    }
                }

                // with an unchanged count, only a new appointment id counts as a change
                if(cachedReservations.size() == upcomingReservations.size()) {
                    // An equal count with no new id skips the photo refresh, but the list is still
                    // saved so moved appointment times are kept.
                    trigger = newAppointment;
                    if(!trigger) {
                        util.SaveObject(App.AppContext(), "upcomingReservations", upcomingReservations);
                    }
                }
            }


            // The refresh notice is sent both locally and system-wide, and before the new list is
            // saved (after it, when only appointment times changed).
            Intent respan = new Intent();
            respan.setAction(ACTION_RESP);
            LocalBroadcastManager.getInstance(this).sendBroadcast(respan);
            this.sendBroadcast(respan);

            // Reached on the first run, on a count change or on a new id; the photo work below
            // runs only here.
            if(trigger) {
                util.SaveObject(App.AppContext(), "upcomingReservations", upcomingReservations);


                // The photo cache carries its creation time in date and the photos collected so
                // far.
                CacheTrainerPhoto cached = (CacheTrainerPhoto) util.LoadObject(this, "cachedTrainerPictures");
                Calendar calendar = Calendar.getInstance(Locale.getDefault());

                if( cached != null) {

                    // 72 hours is 72 × 60 × 60 × 1000 = 259,200,000 ms. A cache created more
                    // recently than that is topped up, and an older one is rebuilt.
                    if (cached.date > calendar.getTimeInMillis() - (72L * 60L * 60L * 1000L)) {
                        if (cached.photos != null) {
                            ArrayList<CacheTrainer> existingTrainers = cached.photos;
                            ArrayList<Integer> Ids = new ArrayList<>();

                            // Only trainers missing from the cache are looked up, and trainer id 0
                            // is skipped.
                            for (CacheTrainer pic : existingTrainers) {
                                Ids.add(pic.trainerID);
                            }

                            for (UpcomingReservation ur : upcomingReservations) {
                                if (ur.TrainerID != 0 &&  !Ids.contains(ur.TrainerID)) {
                                    // The club schedule saved by ReserveScheduleService is tried
                                    // first, so the server is asked only when that schedule has no
                                    // photo for this trainer.
                                    CacheTrainer t = checkClubSchedule(ur.TrainerID);
                                    if (t != null) {
                                        cached.photos.add(t);
                                    } else {
                                        TrainerPhoto tp = lib.getPersonalTrainerPhoto(this, String.valueOf(ur.TrainerID));
                                        if (tp != null) {
                                            CacheTrainer ct = new CacheTrainer();
                                            ct.trainerID = ur.TrainerID;
                                            // A trainer whose photo comes back null is not cached,
                                            // so the next refresh looks it up again.
                                            if (tp.Photo != null) {
                                                ct.photo = tp.Photo;
                                                cached.photos.add(ct);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // With no photo list, the list is rebuilt for every trainer, but date
                            // is kept, so the 72-hour window is not restarted.
                            cached.photos = new ArrayList<>();
                            for (UpcomingReservation ur : upcomingReservations) {
                                if (ur.TrainerID != 0) {
                                    TrainerPhoto tp = lib.getPersonalTrainerPhoto(this, String.valueOf(ur.TrainerID));
                                    CacheTrainer ct = new CacheTrainer();
                                    ct.trainerID = ur.TrainerID;
                                    if (tp != null && tp.Photo != null) {
                                        ct.photo = tp.Photo;
                                        cached.photos.add(ct);
                                    }
                                }
                            }
                        }
                    } else { // if the trainer photo cache is older than 72 hours delete the file

                        // A fresh cache is built only after the stale file is deleted. If deletion
                        // fails, the stale object is saved back unchanged and the next run tries
                        // again.
                        boolean t = deleteFile("cachedTrainerPictures");
                        if (t){
                            cached = new CacheTrainerPhoto();
                            cached.photos = new ArrayList<>();
                            for (UpcomingReservation ur : upcomingReservations) {
                                if (ur.TrainerID != 0) {
                                    TrainerPhoto tp = lib.getPersonalTrainerPhoto(this, String.valueOf(ur.TrainerID));
                                    CacheTrainer ct = new CacheTrainer();
                                    ct.trainerID = ur.TrainerID;
                                    if (tp != null && tp.Photo != null) {
                                        ct.photo = tp.Photo;
                                        cached.photos.add(ct);
                                    }
                                }
                            }
                            // Restarts the 72-hour window from now.
                            cached.date = calendar.getTimeInMillis();
                        }
                    }
                } else { // no cache saved yet, download the photos once
                 // For the first cache, every trainer is fetched from the server, with no club
                 // schedule lookup.
                 cached = new CacheTrainerPhoto();
                    cached.photos = new ArrayList<>();
                    for (UpcomingReservation ur : upcomingReservations) {
                        if(ur.TrainerID!=0) {
                            TrainerPhoto tp = lib.getPersonalTrainerPhoto(this, String.valueOf(ur.TrainerID));
                            if( tp == null){}
                            else {
                                CacheTrainer ct = new CacheTrainer();
                                ct.trainerID = ur.TrainerID;
                                if (tp.Photo != null) {
                                    ct.photo = tp.Photo;
                                    cached.photos.add(ct);
                                }
                            }
                        }
                    }

                    cached.date = calendar.getTimeInMillis();
                }
                // Saved in every branch, including the unchanged stale cache when deletion failed.
                util.SaveObject(this, "cachedTrainerPictures", cached);
                // A second, local broadcast tells listeners the photos are ready.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_PICTURES));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns a photo entry for the first trainer in the saved club schedule whose EmployeeID
     * matches and whose photo is non-null. It returns null when no schedule is saved or no such
     * trainer exists.
     */
    private CacheTrainer checkClubSchedule(int id) {
        ClubPTSchedule clubSchedule = (ClubPTSchedule) util.LoadObject(this, "Reservation_PTSchedule");
        if (clubSchedule != null && clubSchedule.schedule != null) {
            for (TrainerBioWithPhoto tbwp : clubSchedule.schedule) {
                if (tbwp.EmployeeID == id && tbwp.Photo != null) {
                    CacheTrainer ct = new CacheTrainer();
                    ct.trainerID = id;
                    ct.photo = tbwp.Photo;
                    return ct;
                }
            }
        }
        return null;
    }
}
