/*
 * Asks the server for the current app version on a background thread, stores it as the int
 * preference serverappversion in the default shared preferences and then clears
 * App.NewVersionCheckInProgress.
 */
package com;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.Lib;
import com.garrorex.lib.Json;

public class CheckForNewVersion {
    Context context;

    public CheckForNewVersion(Context context1){
        context = context1;
    }

    /**
     * Each call starts a fresh task, because an AsyncTask instance can only be executed once.
     */
    public void Check(){
        CheckIt mCheckIt = new  CheckIt();
        mCheckIt.execute();

    }



    public class CheckIt extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            Gson gson = new Gson();
            Json jsonc = new Json();

            Lib lib = new Lib();
            ApiCallResults results = lib.getCurrentVersionInfo();
            // An empty string signals failure; onPostExecute then returns without touching
            // preferences or the in-progress flag.
            if(results.Success)
                return results.Data.toString();

            return "";

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if(result.length() == 0)
                    return;
                // Data must parse as an int: "42" is saved as 42, while a non-numeric value
                // throws, is ignored and leaves the flag set.
                int version = Integer.parseInt(result);
                //save the version in prefernces
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("serverappversion", version);
                editor.apply();
                App.NewVersionCheckInProgress = false;
            } catch (Exception ex) {

            }
            return;
        }
    }
}
