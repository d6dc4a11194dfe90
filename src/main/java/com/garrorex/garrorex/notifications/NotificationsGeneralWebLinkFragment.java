/*
 * Loads the URL of the stored message named by the "msgId" extra into an embedded WebView with
 * JavaScript and zoom controls enabled.
 */
package com.garrorex.garrorex.notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.lafitnesslib.R;
import com.lib.AnalyticsLib;

public class NotificationsGeneralWebLinkFragment extends Fragment {
	private long msgId;
@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
     // The retained fragment keeps msgId across rotation without reading the intent again.
     setRetainInstance(true);
    msgId = getActivity().getIntent().getExtras().getLong("msgId");
   }

	
	
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.notifications_general_web_link, container, false);	
 
    AnalyticsLib.TrackScreenEvent("My Messages Display URL");
    
    String URL = NotificationsOpenHelper.getInstance(getActivity()).getNotification(msgId).URL;
    WebView webView = (WebView) v.findViewById(R.id.WebView);
    // Keep link navigation inside this WebView
    webView.setWebViewClient(new WebViewClient()
    {
     });
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setBuiltInZoomControls(true);
    
        // A wide viewport combined with an initial scale of 1 opens the page zoomed out to fit its
        // full width.
        webSettings.setUseWideViewPort(true);
        webView.setInitialScale(1);
    webView.loadUrl(URL);    
    return v;
}

	
	

}
