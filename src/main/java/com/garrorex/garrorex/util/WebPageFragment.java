/*
 * Shows a web page, named by the "url" extra of the hosting activity's intent, in a WebView with
 * JavaScript enabled. onCreate builds the URL once, appending the saved customer's encrypted ID
 * when the user is logged in, and the retained fragment keeps it across recreation. onCreateView
 * sets up the WebView and a progress dialog that the WebViewClient shows while a page loads and
 * dismisses when it finishes. onPause stores the current page URL so a recreated view reloads the
 * page last shown.
 */
package com.garrorex.garrorex.util;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.App;
import com.BaseActivity;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

public class WebPageFragment extends Fragment
{
    private WebView wv;

    private String url;
    ProgressDialog prDialog;

    private BaseActivity base;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        base = (BaseActivity)getActivity();
        // Retained across configuration changes, so url survives rotation.
        setRetainInstance(true);
        Bundle extras = getActivity().getIntent().getExtras();
        // The activity must be started with a "url" extra; a missing extras Bundle or url throws
        // here.
        url = extras.getString("url");

        // Add Customer ID to the URL
        if (url.indexOf("CustId=")<1) {
            if (new Lib().IsUserLoggedIn(getActivity())) {
                Util util = new Util();
                // Loaded through Util.LoadObject under "CustomerBasic"; when nothing comes back
                // the URL is left unchanged.
                CustomerBasic cb = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
                if (cb != null) {
                    if (url.indexOf("?") > 0) {
                        url = url + "&CustId=" + cb.EncryptedID;
                    } else {
                        url = url + "?CustId=" + cb.EncryptedID;
                    }
                }
            }
        }



    }


    private class MyWebViewClient extends WebViewClient
    {
        /**
         * Every navigation, including links to other sites, loads in this same WebView; returning
         * true tells WebView the host has handled it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) { view.loadUrl(url);return true; }

        // show the loading dialog as soon as the page starts loading
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // prDialog is created in onCreateView, so a callback before then, or a failed show,
            // ends in the empty catch.
            try {

                if (!prDialog.isShowing()) {
                    prDialog.show();
                }
            }
            catch (Exception e)
            {

            }
        }

        // hide loading dialog
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            try {
                if (prDialog != null) {
                    prDialog.dismiss();
                }
            }
            catch (Exception e)
            {

            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.webpage_fragment, container, false);
        base = (BaseActivity)getActivity();
        // A new dialog is made for each view, since the previous one is dismissed in
        // onDestroyView.
        prDialog = new ProgressDialog(getActivity());
        prDialog.setMessage("Please wait ...");
        wv = (WebView) view.findViewById(R.id.webview);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setAllowContentAccess(true);

       wv.setWebViewClient(new MyWebViewClient());
        wv.setWebChromeClient(new MyChromeClient());
        if (Build.VERSION.SDK_INT >= 19) {
            // chromium, enable hardware acceleration
            wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            // older android version, disable hardware acceleration
            wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        wv.loadUrl(url);


        return view;
    }

    class MyChromeClient extends WebChromeClient
    {

        /**
         * Returning false leaves console messages to WebView's default handling.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            super.onConsoleMessage(consoleMessage);
            return false;
        }

        /**
         * Reports the new window as handled by returning true, whatever the superclass returned.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            return true;
        }


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the dialog from outliving the view it was created with; the
        // retained fragment keeps its state, and a new dialog comes with the next view.
        if (prDialog != null && prDialog.isShowing()) prDialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving the current URL makes the next onCreateView, after a rotation for example, reload
        // the page last shown rather than the starting one.
        url = wv.getUrl();
        if (wv!=null) wv.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the WebView paused in onPause.
        if (wv!=null) wv.onResume();
    }


}
