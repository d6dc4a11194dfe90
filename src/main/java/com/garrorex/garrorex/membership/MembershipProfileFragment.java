/*
 * Shows the member's account, billing and personal information groups from a cached AccountProfile
 * list and a cached CustomerBasic, and refreshes them when CustomerInfoIntentService answers
 * through a broadcast. onCreate loads the cache and starts the service the first time in the
 * process; onResume registers the receiver, and onPause or the first broadcast unregisters it.
 * DisplayData redraws the sections and the billing link. It runs from onCreateView, from
 * onActivityResult after the edit screen reports a change, and from the receiver. Opening the
 * billing web page sets wentToAccountUpdatePage so the next onResume requests fresh data.
 */
package com.garrorex.garrorex.membership;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.App;
import com.garrorex.api.AccountProfile;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.CustomerInfoIntentService;
import com.garrorex.app.PauseCallDynamicText;
import com.garrorex.garrorex.about.ContactUsActivity;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.ListViewNoScroll;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class MembershipProfileFragment extends Fragment {

	/**
	 * Static, so it is shared by every instance in the process; it keeps registerReceiver and
	 * unregisterReceiver paired so neither runs twice in a row.
	 */
	private static boolean registered = false;

	private LinearLayout llPersonalInformation;
	private LinearLayout llAccountInformation;
	private LinearLayout llBillingInformation;
	private ExpandableListView list;
	private MemberProfileAdapter adapter;
	private ArrayList<AccountProfile> accountProfile;
	private TextView tvBillingInfoEdit;
	private TextView tvPersonalInfoEdit;
	private TextView tvBillingInfoDash;
	private TextView tvBillingInfoUpdateNeeded;
	private TextView btnContactUs;
	
	private Intent intent;
	private Util util;

	private TextView btnPauseCalls;
	PauseCallDynamicText pauseCallDynamicText;

	private BroadcastReceiver receiver;
	private IntentFilter filter;

	/**
	 * Public and static: the first onCreate sets it, so later creations skip starting the service;
	 * onResume also reads it when deciding whether to register.
	 */
	public static boolean updateContent = false;
	private boolean isPIF = false;
	/**
	 * Copied from customerBasic.Alerts.NeedPIFRenewal in DisplayData; it makes the billing click
	 * open the renewal URL instead of the EFT update URL.
	 */
	private boolean isPIFRenew = false;
	/**
	 * Set when the billing web page opens and cleared by the next onResume, which then reloads the
	 * profile.
	 */
	private boolean wentToAccountUpdatePage = false;

	private CustomerBasic customerBasic;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		util = new Util();

		// Read from the cache under the key "AccountProfile"; if it is null, DisplayData leaves
		// the three section lists untouched.
		accountProfile = (ArrayList<AccountProfile>) util.LoadObject(
				getActivity(), "AccountProfile");
		filter = new IntentFilter(MembershipProfileReceiver.ACTION_RESP);
		filter.addCategory(Intent.CATEGORY_DEFAULT);

		receiver = new MembershipProfileReceiver();

		if (!updateContent) {
			updateContent = true;
			intent = new Intent(getActivity(), CustomerInfoIntentService.class);
			intent.putExtra("StartIntent", "MembershipProfile");
			getActivity().startService(intent);
		}

		setHasOptionsMenu(true);
		// Retained across configuration changes, so onCreate does not run again on rotation and
		// the loaded lists and flags survive.
		setRetainInstance(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 is the one both the personal-info link and the menu item use to open
		// MembershipEditActivity.
		if (requestCode == 0) {
			if (data == null)
				return;
			// The edit screen reports a change through the "updated" extra; when it is absent or
			// false, the shown profile stays as it is.
			boolean isUpdate = data.getBooleanExtra("updated", false);

			if (isUpdate) {
				accountProfile = (ArrayList<AccountProfile>) util.LoadObject(
						getActivity(), "AccountProfile");
				DisplayData();
				Toast.makeText(getActivity(), "Account Profile Updated", Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	public void onResume() {
		// updateContent is already true after onCreate, so in practice this registers the receiver
		// on any resume where it is not registered, before super.onResume.
		if (updateContent && !registered) {
			getActivity().registerReceiver(receiver, filter);
			registered = true;
		}

		super.onResume();

		// The user is returning from the billing web page: register if needed, clear the flag so
		// this runs once per visit, and ask the service for fresh data.
		if (wentToAccountUpdatePage) {
			if (!registered) {
				getActivity().registerReceiver(receiver, filter);
				registered = true;
			}
			wentToAccountUpdatePage = false;

			intent = new Intent(getActivity(), CustomerInfoIntentService.class);
			intent.putExtra("StartIntent", "MembershipProfile");
			getActivity().startService(intent);
		}
		
		pauseCallDynamicText = GetPauseCalls();

		AnalyticsLib.TrackScreen(getActivity(), getResources().getString(R.string.event_scr_myAccount_profileTab));
	}

	public View onCreateView(final LayoutInflater inflater, ViewGroup parent,
			final Bundle savedInstanceState) {
		View view = null;

		// Every view field must be assigned before DisplayData runs further down, because
		// DisplayData writes to them.
		view = inflater.inflate(R.layout.membership_fragment_profile, parent,
				false);

		list = (ExpandableListView) view
				.findViewById(R.id.expandableList_MembershipProfile);
		llAccountInformation = (LinearLayout) view
				.findViewById(R.id.llAccountInformation);
		llBillingInformation = (LinearLayout) view
				.findViewById(R.id.llBillingInformation);
		llPersonalInformation = (LinearLayout) view
				.findViewById(R.id.llPersonalInformation);
		tvBarcode = (TextView) view.findViewById(R.id.tvBarcode);
		tvBillingInfoDash = (TextView) view
				.findViewById(R.id.tvBillingInfoDash);
		tvBillingInfoEdit = (TextView) view
				.findViewById(R.id.tvBillingInfoEdit);
		tvBillingInfoUpdateNeeded = (TextView) view
				.findViewById(R.id.tvBillingInfoUpdateNeeded);
		btnContactUs = (TextView) view
				.findViewById(R.id.btnContactUs);
		tvPersonalInfoEdit = (TextView) view
				.findViewById(R.id.tvPersonalInfoEdit);
		lvAccountInformation = (ListViewNoScroll) view
				.findViewById(R.id.lvAccountInformation);
		lvBillingInformation = (ListViewNoScroll) view
				.findViewById(R.id.lvBillingInformation);
		lvPersonalInformation = (ListViewNoScroll) view
				.findViewById(R.id.lvPersonalInformation);

		tvBillingInfoEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				AnalyticsLib.TrackEvent(
						getResources().getString(R.string.event_src_membership),
						getResources().getString(R.string.event_cat_membership),
						"hl_myAccount_profile_updateBilling", "");
				String url = "";
				if (isPIFRenew) {
					url = ClubDBOpenHelper.getInstance(App.AppContext())
							.GetURL("URL-RenewMembership");
				} else {
					url = ClubDBOpenHelper.getInstance(App.AppContext())
							.GetURL("URL-UpdateEFT");
				}

				// Counts a URL from the club database as configured only if it is longer than 10
				// characters; otherwise the tap only logs the analytics event.
				if (url.length() > 10) {
					// When WarnIfNoConnection returns false, the handler stops before setting
					// wentToAccountUpdatePage, so onResume requests no refresh.
					if (!Lib.WarnIfNoConnection()) {
						return;
					}

					wentToAccountUpdatePage = true;

					intent = new Intent(getActivity(), WebPageActivity.class);
					intent.putExtra("url", url);
					getActivity().startActivity(intent);
				}

			}

		});

		tvPersonalInfoEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				AnalyticsLib.TrackEvent(
						getResources().getString(R.string.event_src_membership),
						getResources().getString(R.string.event_cat_membership),
						"hl_myAccount_profile_editPersonalInfo", "");

				if (Lib.WarnIfNoConnection()) {
					Intent intent = new Intent(getActivity(),
							MembershipEditActivity.class);
					intent.putExtra("startforresult", "x");
					// Started for result with code 0 so that onActivityResult reloads the cache
					// after a successful edit.
					startActivityForResult(intent, 0);
				}
			}
		});

		btnContactUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsLib.TrackEvent(
						getResources().getString(R.string.event_src_membership),
						getResources().getString(R.string.event_cat_membership),
						"hl_myAccount_profile_memberServices", "");

				intent = new Intent(getActivity(), ContactUsActivity.class);
				startActivity(intent);
			}
		});

		DisplayData();

		

		btnPauseCalls = (TextView) view.findViewById(R.id.tvPausecall);
		pauseCallDynamicText = GetPauseCalls();
		// The pause-calls link is shown only when the database flag is set and a customer with a
		// nonzero PauseCalls is loaded; INVISIBLE still keeps its space in the layout.
		if (pauseCallDynamicText.Flag && customerBasic != null && customerBasic.PauseCalls != 0 ) {
			btnPauseCalls.setVisibility(View.VISIBLE);
		} else {
			btnPauseCalls.setVisibility(View.INVISIBLE);
		}

		btnPauseCalls.setText(pauseCallDynamicText.DisplayText);

		btnPauseCalls.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AnalyticsLib.TrackEvent(
						getResources().getString(R.string.event_src_membership),
						getResources().getString(R.string.event_cat_membership),
						"hl_myAccount_profile_pauseCalls", "");
				String custId = "";

				if (customerBasic != null) {
					custId = customerBasic.EncryptedID;
				}

				intent = new Intent(getActivity(), WebPageActivity.class);

				// Appends the customer id as a query parameter, using & if the URL already has a
				// query: "pause?a=1" becomes "pause?a=1&CustId=" plus the id, and with no customer
				// loaded the id is empty.
				if (pauseCallDynamicText.Url.contains("?")) {
					intent.putExtra("url", pauseCallDynamicText.Url + "" + "&CustId=" + custId);
				} else {
					intent.putExtra("url", pauseCallDynamicText.Url + "" + "?CustId=" + custId);
				}

				startActivity(intent);
			}
		});
		return view;
	}

	private PauseCallDynamicText GetPauseCalls(){
		PauseCallDynamicText returnPauseCallDynamicText=new PauseCallDynamicText();
		returnPauseCallDynamicText=ClubDBOpenHelper.getInstance(App.AppContext()).GetPauseCallDynamicText("PauseCalls");
		
		return returnPauseCallDynamicText;
	}
	

	
	private void DisplayData() {

		if (accountProfile != null) {
			// Reloaded only when accountProfile is non-null; otherwise customerBasic keeps its
			// earlier value, which is null on the first display.
			customerBasic = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");

			for (int x = 0; x < accountProfile.size(); x++) {
				AccountProfile profile = accountProfile.get(x);
				// Titles other than these three are skipped; a section is made visible only when
				// its exact title appears in the list.
				switch (profile.getTitle()) {
					case "Account Information":
						llAccountInformation.setVisibility(View.VISIBLE);

						MembershipProfileAdapter adapter = new MembershipProfileAdapter(
								getActivity(), profile.getListofValues());
						lvAccountInformation.setAdapter(adapter);
						break;
					case "Billing Information":
						llBillingInformation.setVisibility(View.VISIBLE);

						adapter = new MembershipProfileAdapter(getActivity(),
								profile.getListofValues());
						lvBillingInformation.setAdapter(adapter);
						break;
					case "Personal Information":
						llPersonalInformation.setVisibility(View.VISIBLE);

						adapter = new MembershipProfileAdapter(getActivity(),
								profile.getListofValues());
						lvPersonalInformation.setAdapter(adapter);
						break;
					default:
						break;

				}
			}
		}

		// Label priority is NeedEFT, then PIF renewal, then plain "Update". If both alerts are
		// true, the link reads "Update Needed", yet a click opens the renewal URL because
		// isPIFRenew is true.
		if (customerBasic != null) {
			isPIFRenew = customerBasic.Alerts.NeedPIFRenewal;
			tvBarcode.setText(customerBasic.BarcodeID);

			if (customerBasic.Alerts.NeedEFT) {
				tvBillingInfoEdit.setTextColor(App.AppContext().getResources()
						.getColor(R.color.laf_class_cancelled));
				tvBillingInfoEdit.setText("Update Needed");
			} else if (isPIFRenew) {
				tvBillingInfoEdit.setTextColor(App.AppContext().getResources()
						.getColor(R.color.laf_class_cancelled));
				tvBillingInfoEdit.setText("Renew Membership");

			} else {
				tvBillingInfoEdit
						.setTextColor(App.AppContext().getResources()
								.getColor(R.color.laf_button_text));
				tvBillingInfoEdit.setText("Update");
			}

		} else {
			// With no cached customer, the barcode field shows a notice and both billing
			// indicators are removed from the layout.
			tvBarcode.setText("Your information is not currently available");
			tvBillingInfoDash.setVisibility(View.GONE);
			tvBillingInfoUpdateNeeded.setVisibility(View.GONE);
		}
	}

	private TextView tvBarcode;
	private ListViewNoScroll lvAccountInformation;
	private ListViewNoScroll lvBillingInformation;
	private ListViewNoScroll lvPersonalInformation;

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.membership_menu, menu);

	}
	
	@Override
	public void onPause() {
		// Unregisters while the fragment is paused, so broadcasts that arrive then are not
		// delivered to it.
		if (registered) {
			getActivity().unregisterReceiver(receiver);
			registered = false;
		}
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean selected = true;
		int id = item.getItemId();
		if (id == R.id.menu_MembershipEdit) {
			AnalyticsLib.TrackEvent(
					getResources().getString(R.string.event_src_membership),
					getResources().getString(R.string.event_cat_membership),
					"hl_myAccount_profile_editPersonalInfo", "");

			// Offline, the item is reported as not handled and the edit screen is not opened.
			if (!Lib.WarnIfNoConnection())
				return false;
			Intent intent = new Intent(getActivity(), MembershipEditActivity.class);
			intent.putExtra("startforresult", "x");
			startActivityForResult(intent, 0);
		} else {
			selected = super.onOptionsItemSelected(item);
		}

		return selected;
	}

	/**
	 * An inner class, so it reads and writes the fragment's fields directly and needs a live
	 * fragment attached to an activity.
	 */
	public class MembershipProfileReceiver extends BroadcastReceiver {
		public static final String ACTION_RESP = "com.garrorex.garrorex.intent.ACCOUNT_PROFILE";

		@Override
		public void onReceive(Context context, Intent intent) {

			// Reloads the cached list instead of reading data from the broadcast intent.
			accountProfile = (ArrayList<AccountProfile>) util.LoadObject(
					getActivity(), "AccountProfile");
			DisplayData();

			// Unregisters itself after the first broadcast, so each registration gives one
			// refresh; onResume registers it again later.
			getActivity().unregisterReceiver(receiver);
			registered = false;
			Toast.makeText(getActivity(), "Account Profile Updated.",
					Toast.LENGTH_SHORT).show();
		}
	}
}
