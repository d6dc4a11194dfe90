/*
 * Offers two buttons. Yes opens WiFiPurchaseActivity; No stores 0 under Const.WiFiStatus in the
 * default shared preferences and opens MainActivity. Both buttons finish the host activity, so
 * Back does not return to this question.
 */
package com.garrorex.garrorex.wifi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.garrorex.app.Const;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;

/**
 * Asks whether to buy club Wi-Fi access. Yes opens the purchase screen; No records the choice in
 * the "wifistatus" preference (any value but 2 stops WiFiFragment from connecting) and goes home.
 */
public class WiFiDoYouWantToPurchaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.wifi_do_you_want_to_purchase_fragment, container, false);

		Button btnYes = (Button) v.findViewById(R.id.btnWiFi_Yes);
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), WiFiPurchaseActivity.class));
				// Finishing here takes the question out of the back stack, so Back from the
				// purchase screen does not show it again.
				getActivity().finish();
			}
		});

		Button btnNo = (Button) v.findViewById(R.id.btnWiFi_No);
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
				// apply() writes to disk in the background, but the new value can be read in
				// memory straight away, before MainActivity starts.
				sharedPreferences.edit().putInt(Const.WiFiStatus, 0).apply();
				startActivity(new Intent(getActivity(), MainActivity.class));
				getActivity().finish();
			}
		});
		return v;
	}

}
