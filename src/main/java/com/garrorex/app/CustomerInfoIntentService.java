/*
 * Refreshes a member's account data in the background: it reads the START_INTENT extra, picks one
 * branch, fetches through Lib and caches each non-null result with Util.SaveObject under a Const
 * key. The profile, check-in and training branches may also clear the matching fragment's static
 * updateContent flag and broadcast an action, so a listening screen can reload from the cache. The
 * fields hold only the current request's results, and IntentService handles queued intents one at
 * a time on its worker thread.
 */
package com.garrorex.app;

import android.app.IntentService;
import android.content.Intent;

import com.App;
import com.garrorex.api.AccountProfile;
import com.garrorex.api.CheckinSummary;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.ReceiptSummary;
import com.garrorex.api.TrainingHistory;
import com.garrorex.garrorex.membership.MembershipCheckinFragment;
import com.garrorex.garrorex.membership.MembershipProfileFragment;
import com.garrorex.garrorex.membership.MembershipTrainingFragment;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.List;

public class CustomerInfoIntentService extends IntentService {

    private Lib lib = new Lib();
    private Util util = new Util();

    private CustomerBasic customerBasic;
    private List<ReceiptSummary> list;
    private List<ReceiptSummary> oldList;

    private ArrayList<CheckinSummary> checkins;
    private ArrayList<CheckinSummary> oldCheckins;

    private ArrayList<TrainingHistory> trainingSummary;
    private ArrayList<TrainingHistory> oldTraining;

    private ArrayList<AccountProfile> accountProfile;

    /**
     * The string passed up names the worker thread that IntentService creates; it does not affect
     * which intents are handled.
     */
    public CustomerInfoIntentService() {
        super("LoginIntentService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // There is no null check: an intent without this extra throws at the equals call, and a
        // tag that matches no branch does nothing.
        String startTag = workIntent.getStringExtra(Const.START_INTENT);
        // The login branch caches both objects but clears no flag and sends no broadcast.
        if (startTag.equals(Const.loginIntent)){
          customerBasic = lib.GetCustomerInfo(App.AppContext());
          if (customerBasic != null)
            util.SaveObject(App.AppContext(), Const.customerBasic, customerBasic);

          accountProfile = lib.GetAccountProfile(App.AppContext());
          if (accountProfile != null)
            util.SaveObject(App.AppContext(), Const.accountProfile, accountProfile);
         
        }else if (startTag.equals(Const.membershipProfile)){
            customerBasic = lib.GetCustomerInfo(App.AppContext());
            
            if (customerBasic != null)
              util.SaveObject(App.AppContext(), Const.customerBasic, customerBasic);

            accountProfile = lib.GetAccountProfile(App.AppContext());
            // The flag is cleared only when the profile was fetched, but the broadcast below goes
            // out either way, so receivers cannot assume the data is fresh.
            if (accountProfile != null){
              util.SaveObject(App.AppContext(), Const.accountProfile, accountProfile);
              MembershipProfileFragment.updateContent = false;
            }

            Intent intent = new Intent();
            intent.setAction("com.garrorex.garrorex.intent.ACCOUNT_PROFILE");
            sendBroadcast(intent);
          
        }else if (startTag.equals(Const.membership)){
            customerBasic = lib.GetCustomerInfo(App.AppContext());
            if (customerBasic != null)
              util.SaveObject(App.AppContext(), Const.customerBasic, customerBasic);
            
        }else if (startTag.equals(Const.membershipCheckins)){
          String lastCheckinDate = workIntent.getStringExtra("CheckinLastDate");
          // A null result leaves checkins null; the cached check-ins are then left as they
          // are.
          checkins = lib.getCheckLog2(App.AppContext(), lastCheckinDate);
          
          if (checkins != null) {
            // --------------------------------------------------
            // Let's ask database to retrieve all clubs on checkins, and fill in club name here.
            // --------------------------------------------------
            ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
            clubDb.open();
            Club selClub = null;
            for(int i=0; i< checkins.size(); i++) {
              selClub = clubDb.getClubByClubID(String.valueOf(checkins.get(i).Club_ID));

              CheckinSummary oneCheckin = checkins.get(i);
              if (selClub != null)
                oneCheckin.ClubName = selClub.getDescription();
              else
                oneCheckin.ClubName = "Unknown";
              checkins.set(i, oneCheckin);
            }
            clubDb.close();
          }
          
          // load last checkins.
          oldCheckins = (ArrayList<CheckinSummary>) util.LoadObject(App.AppContext(), Const.membershipCheckins);

            // combine two lists if both are not null.
            boolean existed = false;
            // Merges by CheckLogID: fetched entries come first, then each cached entry whose id
            // the fetch did not return. For example, fetched ids [9, 8] and cached ids [8, 7] give
            // [9, 8, 7]. Cached entries keep their stored ClubName.
            if (checkins != null && oldCheckins != null && oldCheckins.size() != 0) {
                ArrayList<Integer> ids = new ArrayList<Integer>();
                for (int j = 0; j < checkins.size();j++){
                    ids.add(checkins.get(j).CheckLogID);
                }
                
                for (int i = 0; i < oldCheckins.size(); i++){
                    existed = ids.contains(oldCheckins.get(i).CheckLogID);
                    if (!existed){
                        checkins.add(oldCheckins.get(i));
                    }
                }
            }

          // After a failed fetch nothing is saved and the earlier cache stays, yet the flag is
          // still cleared and the broadcast still sent.
          if (checkins != null)
            util.SaveObject(App.AppContext(), Const.membershipCheckins, checkins);

          Intent intent = new Intent();
          MembershipCheckinFragment.updateContent = false;
          intent.setAction("com.garrorex.garrorex.intent.ACCOUNT_CHECKINS");
          sendBroadcast(intent);
        }else if (startTag.equals(Const.membershipTraining)){
          trainingSummary = lib.GetTrainingHistory(App.AppContext(), "");
          // On success only, the list is saved and also sent as an extra under the same key, so
          // receivers can read it without loading the cache; on failure there is no broadcast.
          if (trainingSummary != null){
            util.SaveObject(App.AppContext(), Const.membershipTraining, trainingSummary);

            Intent intent = new Intent();
            MembershipTrainingFragment.updateContent = false;
            intent.setAction("com.garrorex.garrorex.intent.ACCOUNT_TRAINING");
            intent.putExtra(Const.membershipTraining, trainingSummary);
            sendBroadcast(intent);
          }
        }
    }
    
}
