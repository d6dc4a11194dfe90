/*
 * Shows the terms and conditions page, whose address comes from the URL_TermsAndConditions string
 * resource, in an embedded WebView. Each time the view is built it sets the action bar subtitle
 * and logs an analytics event. Link taps are consumed, so the reader stays on the loaded page.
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

public class TermsAndConditionsFragment extends Fragment {
    private BaseActivity base;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        base = (BaseActivity)getActivity();
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.about_fragment_terms_and_conditions, container, false);
        // Refreshed here because the retained fragment can outlive the activity that was current
        // in onCreate.
        base = (BaseActivity)getActivity();

        base.getSupportActionBar().setSubtitle(getResources().getString(R.string.pageTitle_TermsAndConditions));

        // Fires on every view creation, including rebuilds after rotation.
        AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_about),"A_TC","Open in Browser");

        final String TermsAndConditionsUrl = getResources().getString(R.string.URL_TermsAndConditions);

        WebView webView = (WebView) v.findViewById(R.id.TermsAndConditions_page);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true with no other action means tapped links go nowhere.
                return true;
            }
        });
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Unlike the privacy policy page, this page runs JavaScript and lets scripts open windows
        // without a user gesture.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Overview mode together with the wide viewport starts the page zoomed out to fit the
        // screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadUrl(TermsAndConditionsUrl);

        return v;
    }

}
