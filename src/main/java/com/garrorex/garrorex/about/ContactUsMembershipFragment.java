/*
 * Shows the membership contact screen and sets the action bar subtitle. onCreateView inflates the
 * layout and wires the call button to MakeCall. On a device with telephony, MakeCall logs an
 * analytics event and opens the dialer with the number printed on that button.
 */
package com.garrorex.garrorex.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.lafitnesslib.R;
import com.lib.AnalyticsLib;

public class ContactUsMembershipFragment extends Fragment {
    private BaseActivity base;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView reassigns base too: with setRetainInstance(true) the fragment outlives an
        // activity recreation, so the reference must be refreshed to the new activity.
        base = (BaseActivity)getActivity();
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.about_fragment_contact_us_membership, container, false);
        base = (BaseActivity)getActivity();

        base.getSupportActionBar().setSubtitle(getResources().getString(R.string.pageTitle_ContactUs_Membership));

        Button btnCall = (Button) v.findViewById(R.id.btnContactUsCall);
        btnCall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The v passed here is the clicked button. View.findViewById returns the view
                // itself when its id matches, so MakeCall finds the button from it.
                MakeCall(v);
            }
        });

        return v;
    }

    public void MakeCall(View v) {
        TelephonyManager telephonyManager =
                (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // A device reporting PHONE_TYPE_NONE gets no reaction to the tap: no analytics event and
        // no dialer.
        if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {

            AnalyticsLib.TrackEvent(getString(R.string.event_cat_about),"A_Member Service","A_MemSer_Hit Call");

            Button btnCall = (Button) v.findViewById(R.id.btnContactUsCall);
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            // The button label is the number, so a label of "555-0100" becomes "tel:555-0100".
            // ACTION_DIAL only fills in the dialer, so the user still places the call.
            callIntent.setData(Uri.parse("tel:" + btnCall.getText()));
            startActivity(callIntent);
        }
    }


}
