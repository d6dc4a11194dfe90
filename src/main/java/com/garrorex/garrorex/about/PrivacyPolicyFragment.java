/*
 * Shows the privacy policy page, whose address comes from the URL_PrivacyPolicy string resource,
 * in an embedded WebView. Each time the view is built it sets the action bar subtitle and logs an
 * analytics event. Link taps inside the page are consumed, so the user stays on that one page.
 */
package com.garrorex.garrorex.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.lafitnesslib.R;
import com.lib.AnalyticsLib;

public class PrivacyPolicyFragment extends Fragment {
    private BaseActivity base;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        base = (BaseActivity)getActivity();
        // With the instance retained across activity recreation, onCreateView refreshes base so it
        // points at the current activity.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.about_fragment_privacy_policy, container, false);

        base = (BaseActivity)getActivity();
        base.getSupportActionBar().setSubtitle(getResources().getString(R.string.pageTitle_PrivacyPolicy));

        // The event fires on every view creation, so rebuilding the view, for example after
        // rotation, logs it again.
        AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_about),"A_Privacy Policy","Open in Browser");

        final String PrivacyPolicyUrl = getResources().getString(R.string.URL_PrivacyPolicy);

        WebView webView = (WebView) v.findViewById(R.id.PrivacyPolicy_page);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true marks the URL as handled, and since nothing else is done, tapped
                // links neither load here nor open a browser.
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        // Scale 1, together with the wide viewport, starts the page zoomed out to the smallest
        // scale, and the built-in controls let the user zoom in.
        webView.setInitialScale(1);

        webView.loadUrl(PrivacyPolicyUrl);
        return v;
    }

}
