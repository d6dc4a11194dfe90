/*
 * Tries to put the device on the open network named by ssid, but only when the stored "wifistatus"
 * preference is 2, which is also its default. On resume it looks through saved network
 * configurations. If the club network is already current it takes the Login path, since
 * ShowTermsAndConditions returns true; otherwise it starts a Wi-Fi scan. WiFiScanComplete records
 * the strongest result per SSID in accessPoints and calls ConnectToAccessPoint. That method either
 * returns to MainActivity or makes sure a saved open configuration exists, then registers
 * WiFiConnectReceiver and enables the network. Both receivers are registered at runtime and
 * released in onPause.
 */
package com.garrorex.garrorex.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;

import java.util.BitSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class WiFiFragment extends Fragment{
	/**
	 * Compared case-insensitively with quotes stripped, and written with surrounding quotes when a
	 * configuration is added.
	 */
	String ssid = "lafmobile";
	WifiManager wifi;
	boolean isWiFiEnabled = false;
	boolean conectionExists = false;
	List<WifiConfiguration> wifiConfigurations;
	boolean wifiConnected = false;
	boolean wifiConnecting = false;
	/**
	 * Read from default shared preferences in onCreateView; only the value 2 leads to any Wi-Fi
	 * action in onResume.
	 */
	int wifiStatus;
	/**
	 * Keyed by SSID and cleared at the start of each scan result, so it holds at most one result
	 * per network name.
	 */
	Hashtable<String, ScanResult> accessPoints = new Hashtable<String, ScanResult>();
	/**
	 * Each handler is non-null only while registered; onPause relies on that to unregister each
	 * one at most once.
	 */
	WiFiScanComplete scanCompleteHandler;
	WiFiConnectReceiver connectHandler;
	TextView txtMessage;
	ProgressBar pBar;
	WebView wvWebPage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Retaining the instance keeps the WifiManager, handlers and flags across configuration
	    // changes.
	    setRetainInstance(true);
	    // Taken from the application context so the manager does not hold a reference to the
	    // activity.
	    wifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}		
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.wifi_fragment, container, false);
		
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// An absent preference reads as 2, so a fresh install follows the connect path.
		wifiStatus = sharedPreferences.getInt("wifistatus", 2);
		
		txtMessage = (TextView) v.findViewById(R.id.textview1);
		pBar = (ProgressBar)v.findViewById(R.id.progressBar_login);
		wvWebPage = (WebView)v.findViewById(R.id.webView1);
		
		return v;
	}	
	
	@Override
	public void onResume() {
		// Re-read on every resume, so turning Wi-Fi off between visits sends the user back to
		// MainActivity.
		isWiFiEnabled = wifi.isWifiEnabled();
		// only status 2 triggers a connection attempt
		switch(wifiStatus){
		case 2:
			if (isWiFiEnabled == false)
			{
				ReturnToMainActivity();
			}
			else
			{
				wifiConfigurations = wifi.getConfiguredNetworks();
				WifiConfiguration testConfig = null;
				for (WifiConfiguration config : wifiConfigurations) {
					// Saved configurations keep the SSID in quotes, so they are stripped first; a
					// stored "\"LAFMobile\"" matches "lafmobile".
					if (config.SSID.replace("\"", "").equalsIgnoreCase(ssid))
					{
						conectionExists = true;
						testConfig = config;
						break;
					}
				}
				// With no saved network for the club SSID, the scan path below adds one.
				if(testConfig != null)
				{
					// Status.CURRENT marks the configuration the device is connected through right
					// now.
					if(testConfig.status == WifiConfiguration.Status.CURRENT)
					{ 
						wifiConnected = true;
						if(ShowTermsAndConditions()){
							Login();
						}
						else{
							ReturnToMainActivity();
						}
						
					}
					else
					{
						// The network is saved but not current, so it goes through the same
						// scan-then-connect path as an unsaved one.
						GetWiFiAccessPointsAndConnect();
					}
				}
				else
				{
					GetWiFiAccessPointsAndConnect();
				}
			}
			break;
	}
		super.onResume();
		
	}
	
	@Override
	public void onPause() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, hence
		// the null checks and resets.
		if (scanCompleteHandler != null) {
			getActivity().unregisterReceiver(scanCompleteHandler);
			scanCompleteHandler = null;
		}
		if (connectHandler != null) {
			getActivity().unregisterReceiver(connectHandler);
			connectHandler = null;
		}
		super.onPause();
	}
	
	private void GetWiFiAccessPointsAndConnect()
	{
		txtMessage.setText("Connecting ...");
		wifiConnecting  = true; 
		scanCompleteHandler = new WiFiScanComplete();
		// Registered before startScan so that the results broadcast cannot arrive unheard.
		getActivity().registerReceiver(scanCompleteHandler, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		pBar.setVisibility(View.VISIBLE);
		// The scan runs asynchronously; WiFiScanComplete continues the flow when results arrive.
		wifi.startScan();
		
	}
	
	public class WiFiScanComplete extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			List<ScanResult> results = wifi.getScanResults();
			accessPoints.clear();
			for(ScanResult result : results)
			{
				
				// Blank or whitespace-only SSIDs, as reported for hidden networks, are left out.
				if(result.SSID.trim().length() > 0){
					
					// keep the strongest signal per SSID
					if(accessPoints.containsKey(result.SSID))
					{
						ScanResult current = accessPoints.get(result.SSID);
						// Levels are in dBm, so higher is stronger: a result at -50 replaces one
						// at -70.
						if(result.level > current.level)
						{
							accessPoints.put(result.SSID,result);
						}
					}
					else{
						accessPoints.put(result.SSID,result);
					}


				}
					
				
			}
			try{
			// Any exception while hiding the spinner is swallowed so that the connection step
			// still runs.
			if(pBar.isShown())
			{
				pBar.setVisibility(View.GONE);
			}
			}
			catch(Exception ex)
			{
				
			}
			ConnectToAccessPoint();
		}
		
	}
	
	private void ConnectToAccessPoint()
	{

		boolean accessPointExists = false;
		
		Iterator<String> iter = accessPoints.keySet().iterator();
		while(iter.hasNext())
		{
			String keyValue = iter.next();
			ScanResult sr = accessPoints.get(keyValue);
			if(sr.SSID.replace("\"", "").equalsIgnoreCase(ssid))
			{
				accessPointExists = true;
				
				break;
			}
		}
		// With no club network in range, the user is told so and sent back to MainActivity.
		if(accessPointExists == false)
		{
			Toast.makeText(getActivity(), "Club Access Point not found.", Toast.LENGTH_SHORT).show();
			ReturnToMainActivity();
			
		}
		else
		{
			wifiConfigurations = wifi.getConfiguredNetworks();
			WifiConfiguration testConfig = null;
			for (WifiConfiguration config : wifiConfigurations) {
				if (config.SSID.replace("\"", "").equalsIgnoreCase(ssid))
				{
					conectionExists = true;
					testConfig = config;
					break;
				}
			}
			// With no saved configuration, one is created, persisted and then looked up again to
			// obtain its assigned networkId.
			if (testConfig == null)
			{
				// add an open network for the club SSID
				WifiConfiguration wifiConfig = new WifiConfiguration();
				// WifiConfiguration expects a plain SSID wrapped in double quotes.
				wifiConfig.SSID = "\"" + ssid + "\"";
				wifiConfig.hiddenSSID = false;
				BitSet keyMgmt = new BitSet();
				// KeyMgmt.NONE makes this an open network with no password.
				keyMgmt.set(WifiConfiguration.KeyMgmt.NONE);
				wifiConfig.allowedKeyManagement = keyMgmt;
				wifi.addNetwork(wifiConfig);
				wifi.saveConfiguration();
				wifiConfigurations = wifi.getConfiguredNetworks();
				for (WifiConfiguration config : wifiConfigurations) {
					if (config.SSID.replace("\"", "").equalsIgnoreCase(ssid))
					{
						conectionExists = true;
						testConfig = config;
						break;
					}
				}
				// If the new configuration still cannot be found, the attempt ends and the user is
				// sent back.
				if (testConfig == null)
				{
					Toast.makeText(getActivity(), "Unable to create connection.", Toast.LENGTH_SHORT).show();
					ReturnToMainActivity();
					return;
				}
			}
			Toast.makeText(getActivity(), "Connecting ...", Toast.LENGTH_SHORT).show();
			// Dropping the current link first stops the device from staying on another network.
			wifi.disconnect();
			wifiConnecting  = true; 
			// WiFiConnectReceiver is registered at runtime so that it gets connectivity broadcasts
			// during the connection attempt.
			if (connectHandler == null) {
				connectHandler = new WiFiConnectReceiver();
				getActivity().registerReceiver(connectHandler, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			}
	        // Passing true asks the system to connect to this network and disable the others.
	        wifi.enableNetwork(testConfig.networkId, true);
		
	        wifi.reconnect();
	        
		}
	}

	private void ReturnToMainActivity()
	{
		// Each call starts MainActivity with a fresh intent that carries no flags.
		Intent intent  = new Intent(getActivity(), MainActivity.class);
		startActivity(intent);
	}
	
	public class WiFiConnectReceiver extends BroadcastReceiver{
	    public final static String ACTION_RESP = "com.garrorex.clubvisit.intent.RECEIVER";
	    public final static String ACTION_DENYQR = "com.garrorex.clubvisit.intent.RECEIVER.QRInactive";


	    @Override
	    public void onReceive(Context context, final Intent intent) {
	    	
	    	// Connectivity broadcasts are ignored unless a connection attempt has been started.
	    	if(wifiConnecting){
	    		
		        int connectionState = ConnectionState(context);
		        // Only a connected Wi-Fi (1) or MMS (6) network counts; a connected mobile data
		        // network maps to -1 and is ignored.
		        if (connectionState > 0){
		        	Login();
		        }
	    	}		
	    }
	}
	
	/**
	 * Maps the active network to 1 for Wi-Fi, 6 for MMS and -1 for anything else, including no
	 * active network or an exception.
	 */
	private int ConnectionState(Context context) {
	        try {
	            ConnectivityManager oManager = (ConnectivityManager) context
	                    .getSystemService(context.CONNECTIVITY_SERVICE);
	            NetworkInfo activeNetwork = oManager.getActiveNetworkInfo();
	            if (activeNetwork != null) {
	                if (activeNetwork.isConnected()) {
	                    switch (activeNetwork.getType()) {
	                    case ConnectivityManager.TYPE_WIFI:
	                        return 1;
	                    case ConnectivityManager.TYPE_MOBILE_MMS:
	                        return 6;
	                    default:
	                        return -1;
	                    }
	                }
	            }
	        } catch (Exception ex) {

	        }
	        return -1;
	    }
	
	private void Login(){
		
	}
	/**
	 * Always true, so every path that finds the club network current calls Login.
	 */
	private boolean ShowTermsAndConditions(){
		return true;
	}
	
}
