/*
 * Runs each of three background jobs on its own static Thread slot, with at most one live thread
 * per slot. The slots are the two customer-profile downloads and re-authentication. Each method
 * creates its thread lazily and replaces it with a fresh one once terminated. It starts the thread
 * only if it is not alive, so a call while the job runs does nothing and its arguments are
 * dropped. The two GetCustomerProfile overloads use separate slots and can run at the same time.
 * All three methods are static synchronized and share the class lock, so slot checks never
 * interleave.
 */
package com.garrorex.services;

import android.util.Log;

import com.garrorex.app.ReAuthenticateService;

public class ServiceUtil {
    public static Thread threadReAuthenticateService;
    public static Thread threadDownloadCustomerProfileService;
    public static Thread threadDownloadCustomerProfileService2;

    public static synchronized void GetCustomerProfile(boolean highPriority,boolean downloadClubDB){
        // Happens on the first call; the new thread is in state NEW and gets started below.
        if(threadDownloadCustomerProfileService == null){
            DownloadCustomerProfileService downloadCustomerProfileService = new DownloadCustomerProfileService(highPriority,downloadClubDB);
            threadDownloadCustomerProfileService = new Thread(downloadCustomerProfileService);
            Log.d("krg", "GetCustomerProfile service: create thread");
        }
        try {
            // A Java Thread cannot be started twice, so a finished one is replaced by a new
            // Runnable built with this call's flags.
            if (threadDownloadCustomerProfileService.getState() == Thread.State.TERMINATED) {
                DownloadCustomerProfileService downloadCheckinService = new DownloadCustomerProfileService(highPriority,downloadClubDB);
                threadDownloadCustomerProfileService = new Thread(downloadCheckinService);
            }
            // A live thread means the download is in progress; this call then neither restarts it
            // nor applies its flags.
            if(!threadDownloadCustomerProfileService.isAlive()){
                threadDownloadCustomerProfileService.start();
                Log.d("krg", "Start GetCustomerProfile service");
            }
        } catch (Exception ex) {
            Log.d("krg", "GetCustomerProfile start error: " + ex.getMessage());
        }
    }

    public static synchronized void GetCustomerProfile(boolean highPriority){
        // A separate slot from the two-flag overload, so this download never refreshes the club
        // database.
        if(threadDownloadCustomerProfileService2 == null){
            DownloadCustomerProfileService downloadCustomerProfileService = new DownloadCustomerProfileService(highPriority);
            threadDownloadCustomerProfileService2 = new Thread(downloadCustomerProfileService);
            Log.d("krg", "GetCustomerProfile 2 service: create thread");
        }
        try {
            if (threadDownloadCustomerProfileService2.getState() == Thread.State.TERMINATED) {
                DownloadCustomerProfileService downloadCheckinService = new DownloadCustomerProfileService(highPriority);
                threadDownloadCustomerProfileService2 = new Thread(downloadCheckinService);
            }
            if(!threadDownloadCustomerProfileService2.isAlive()){
                threadDownloadCustomerProfileService2.start();
                Log.d("krg", "Start GetCustomerProfile 2 service");
            }
        } catch (Exception ex) {
            Log.d("krg", "GetCustomerProfile 2 start error: " + ex.getMessage());
        }
    }


    public static synchronized void ReAuthenticate(boolean forceDownload){
        // Follows the same lazy-create, replace-when-terminated and start-if-idle rules, passing
        // forceDownload to ReAuthenticateService.
        if(threadReAuthenticateService == null){
            ReAuthenticateService reAuthenticateService = new ReAuthenticateService(forceDownload);
            threadReAuthenticateService = new Thread(reAuthenticateService);
            Log.d("krg", "ReAuthenticate service: create thread");
        }
        try {
            Log.d("krg", "ReAuthenticate thread state: " + threadReAuthenticateService.getState().name());
            if (threadReAuthenticateService.getState() == Thread.State.TERMINATED) {
                ReAuthenticateService reAuthenticateService = new ReAuthenticateService(forceDownload);
                threadReAuthenticateService = new Thread(reAuthenticateService);
            }
            if(!threadReAuthenticateService.isAlive()){
                Log.d("krg", "Start ReAuthenticate service");
                threadReAuthenticateService.start();
            }
        } catch (Exception ex) {
            Log.d("krg", "ReAuthenticate start error: " + ex.getMessage());
        }
    }
}
