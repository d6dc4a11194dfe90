/*
 * Queues API calls in a local store and replays them later. addLazyApicall saves the method name,
 * JSON body and login flag. process starts a thread running LazyApiCallService, which calls
 * processApiCalls to post each pending record and then delete, keep or flag it based on the
 * result.
 */
package com.garrorex.app;

import com.App;
import com.google.gson.Gson;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.MemberAccount;
import com.garrorex.lib.Json;
import com.garrorex.lib.Lib;

import java.util.ArrayList;

public class LazyApiCallLib {
    /**
     * Singleton helper bound to the application context, so every instance of this class works on
     * the same queue.
     */
    LazyApiCallDBOpenHelper db = LazyApiCallDBOpenHelper.getInstance(App.AppContext());

    //Adds a new item to be processed later
    public boolean addLazyApicall(boolean requiresLogin, String methodname, String jsondata) {

        // Reports success only when the insert yields a positive row id.
        return (db.insert(requiresLogin, methodname, jsondata) > 0);

    }

    public int processApiCalls() {
        int successCount = 0;
        //If no connection, return 0
        if (Lib.ConnectionState() < 0) {
            return 0;
        }
        Json json = new Json();
        Gson gson = new Gson();
        MemberAccount masterAccount = new com.garrorex.api.Lib().GetUser(App.AppContext());
        ArrayList<LazyApiCallRecord> recs = db.getAllToProcess();

        for (int i = 0; i < recs.size(); i++) {
            LazyApiCallRecord rec = recs.get(i);
            ApiCallResults apiResults;
            if (rec.requiresLogin) {
                apiResults = json.LafPost3(rec.jsonData, rec.methodName, masterAccount.Username, masterAccount.Password);
            } else {
                apiResults = json.LafPost3(rec.jsonData, rec.methodName);
            }

            // Other failure codes leave the record untouched for the next run. For example, three
            // records that end in success, 400 and 500 return 1; the first two are deleted and the
            // third stays.
            if (apiResults.Success) {
                //Delete Record
                db.delete(rec.id);
                successCount++;
            } else {
                if (apiResults.CallStatusCode == 400) {
                    //Bad request, just delete the record
                    db.delete(rec.id);
                }
                if (apiResults.CallStatusCode == 403 || apiResults.CallStatusCode == 404) {
                    //Increase the error count
                    db.incrementErrorCount(rec.id);
                }
            }
        }
        return successCount;
    }

    public void process() {
        Runnable task = new LazyApiCallService();
        Thread thread = new Thread(task);

        if (!thread.isAlive()) {
            thread.start();
        }
    }

}
