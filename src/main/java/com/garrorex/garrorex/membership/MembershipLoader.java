package com.garrorex.garrorex.membership;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.garrorex.api.AccountProfile;
import com.garrorex.api.Lib;

import java.util.ArrayList;

/**
 * Caches the last profile list so that restarting the loader shows it again without another fetch.
 */
public class MembershipLoader extends AsyncTaskLoader<ArrayList<AccountProfile>> {

    private ArrayList<AccountProfile> profile;

    private Lib lib;

    public MembershipLoader(Context context) {
        super(context);
        lib = new Lib();
    }

    @Override
    public ArrayList<AccountProfile> loadInBackground() {
        // May return null, and a null result is cached and delivered like any other.
        ArrayList<AccountProfile> profile = lib.GetAccountProfile(getContext());
        if (profile != null)
            profile.size();

        return profile;
    }

    @Override
    public void deliverResult(ArrayList<AccountProfile> profile) {
        //Cache the result and deliver it only while the loader is started.

        ArrayList<AccountProfile> oldProfile = this.profile;
        this.profile = profile;
        if (isStarted()) {
            super.deliverResult(profile);
        }
    }

    @Override
    protected void onStartLoading() {

        if (profile != null) {
            // The cached list is sent at once; a reload follows only when content changed or
            // nothing is cached.
            deliverResult(profile);
        }

        //Reload if the content changed or nothing is cached yet.
        if (takeContentChanged() || profile == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        //Cancel any running load.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();

        onStopLoading();//Make sure we're not running

        // Dropping the cache means the next start fetches again.
        profile = null;
    }
}
