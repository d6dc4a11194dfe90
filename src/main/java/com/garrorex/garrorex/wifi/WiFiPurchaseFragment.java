package com.garrorex.garrorex.wifi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.App;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.lafitnesslib.R;

/**
 * Shows the Wi-Fi purchase page (club database URL "URL-PurchaseWiFi"). The app has no billing, so
 * nothing is bought here and the "wifistatus" preference that WiFiFragment joins on is not set.
 */
public class WiFiPurchaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.wifi_purchase_fragment, container, false);

		// Stays empty if the database or the lookup throws, which shows the unavailable message
		// below.
		String url = "";
		try {
			ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
			db.open();
			url = db.GetURL("URL-PurchaseWiFi");
		} catch (Exception ex) {
		}

		WebView wvWebPage = (WebView) v.findViewById(R.id.webView1);
		TextView txtMessage = (TextView) v.findViewById(R.id.textview1);
		if (url.equals("")) {
			wvWebPage.setVisibility(View.GONE);
			txtMessage.setText(getString(R.string.wifi_purchaseUnavailable));
		} else {
			txtMessage.setVisibility(View.GONE);
			wvWebPage.getSettings().setJavaScriptEnabled(true);
			// A plain WebViewClient keeps links that the page follows inside this WebView instead
			// of opening a browser.
			wvWebPage.setWebViewClient(new WebViewClient());
			wvWebPage.loadUrl(url);
		}
		return v;
	}

}
