/*
 * Shows the Contact Us screen as a search fragment set to contact mode above a ContactUsFragment.
 * Search requests from the search fragment arrive through the listener methods and are passed to
 * the contact fragment's Search overloads, which update the phone number shown. Each fragment is
 * added only when the fragment manager does not already hold one in its container.
 */
package com.garrorex.garrorex.about;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.BaseNonFragmentActivity;
import com.garrorex.garrorex.search.SearchInputFragment;
import com.garrorex.lafitnesslib.R;

public class ContactUsActivity  extends BaseNonFragmentActivity implements SearchInputFragment.OnNewSearchRequestListener  {

	/**
	 * Kept so the listener methods can forward searches, where it is cast to ContactUsFragment.
	 */
	private Fragment contactUs;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactus_activity);
		
		FragmentManager fm = getSupportFragmentManager();
		// Looks up frameLayout_SearchInput, where the search fragment is added, so this check
		// sees an existing search fragment.
		Fragment fragment = fm.findFragmentById(R.id.frameLayout_SearchInput);

		if (fragment == null) {
			SearchInputFragment searchFragment = new SearchInputFragment();
			searchFragment.ContactUs = true;
			fm.beginTransaction().add(R.id.frameLayout_SearchInput, searchFragment).commit();
		} else {
			// A restored search fragment is a new instance, so contact mode is set again.
			((SearchInputFragment) fragment).ContactUs = true;
		}
		
		// After recreation the manager returns the restored contact fragment, which is reused
		// instead of adding a second one.
		contactUs = fm.findFragmentById(R.id.frameLayout_ContactUs);
		
	    if (contactUs == null) {
	    	contactUs = new ContactUsFragment();
	    	fm.beginTransaction().add(R.id.frameLayout_ContactUs, contactUs ).commit();
	    }
		
	}

	/**
	 * Coordinate search, forwarded unchanged to the contact fragment.
	 */
	@Override
	public void onNewSearchRequest(double latitude, double longitude,
			int miles, String state) {
		((ContactUsFragment)contactUs).Search(latitude, longitude, miles, state);
	}

	/**
	 * Text search, forwarded unchanged to the contact fragment.
	 */
	@Override
	public void onNewSearchRequest(String q, int miles) {
		((ContactUsFragment)contactUs).Search(q, miles);
	}
}
