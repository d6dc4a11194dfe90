/*
 * Shows the member's account profiles in an expandable list. onCreate asks the loader manager for
 * loader 0, which is backed by MembershipLoader and fetches the profiles off the main thread.
 * onCreateView inflates the list and sets the action bar subtitle through the host cast in
 * onAttach. Each delivered result is wrapped in a new MemberProfileAdapter.
 */
package com.garrorex.garrorex.membership;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.BaseActivity;
import com.garrorex.api.AccountProfile;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class MembershipFragment_Loaders extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<AccountProfile>> {

    BaseActivity base;
    private ExpandableListView list;

    @Override
    public void onAttach(Activity activity) {
        // The host must be a BaseActivity, or this cast throws; onCreateView needs it for the
        // action bar.
        base = (BaseActivity)activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // initLoader reuses an existing loader with id 0 rather than starting a new load, and the
        // retained instance keeps that association across configuration changes.
        getLoaderManager().initLoader(0,null,this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        base.getSupportActionBar().setSubtitle("Membership");
        View myInflatedView = inflater.inflate(R.layout.membership_fragment, container, false);
        list = (ExpandableListView) myInflatedView.findViewById(R.id.expandableList_MembershipProfile);
        return myInflatedView;

    }


    @Override
    public Loader<ArrayList<AccountProfile>> onCreateLoader(int id, Bundle args) {

        return new MembershipLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<AccountProfile>> loader, ArrayList<AccountProfile> data) {

        // Passes the loader's result as is, including null when the profile fetch returns nothing,
        // and needs list to be assigned by onCreateView first.
        MemberProfileAdapter adapter = new MemberProfileAdapter(getActivity(), data);
        list.setAdapter(adapter);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<AccountProfile>> loader) {
        //Does nothing.
    }

}
