/*
 * Fetches the current club database through AppUtil on a worker thread at background priority. The
 * constructor flag picks the forced download or the normal fetch. Run it on its own thread, since
 * run() changes the calling thread's priority.
 */
package com.garrorex.services;

import android.content.Context;

import com.App;
import com.garrorex.app.AppUtil;

public class DownloadClubDBService implements Runnable {
    boolean forceDownload = false;
    Context context = App.AppContext();
    public DownloadClubDBService (){

    }
    public DownloadClubDBService(boolean force){
        forceDownload = force;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        AppUtil appUtil = new AppUtil();

        if(this.forceDownload) {
            appUtil.ForceGetCurrentDB(App.AppContext());
        } else {
            appUtil.GetCurrentDB(App.AppContext());
        }
    }
}
