/*
 * Tests the club Wi-Fi screens. It answers the purchase question both ways and checks the stored
 * status and the next screen. It then feeds WiFiActivity fake scan results to see it join the club
 * network, or return to MainActivity when the club network is missing, the status is 0 or Wi-Fi is
 * off. Scan results and the Wi-Fi state are set on the shadow WifiManager before each WiFiActivity
 * is opened.
 */
package com.garrorex.garrorex.wifi;

import static com.garrorex.garrorex.about.AboutTest.click;
import static com.garrorex.garrorex.about.AboutTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.garrorex.app.Const;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class WiFiTest extends AppTest {

    private WifiManager scan(String... ssids) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = new ArrayList<>();
        // The BSSID ends with the list's size, so each result differs by one digit (distinct for
        // up to ten names).
        for (String ssid : ssids) results.add(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0" + results.size(), "", -50, 2412));
        shadowOf(wifi).setScanResults(results);
        return wifi;
    }

    private static String next(Activity a) {
        // Fails with a NullPointerException when the activity started nothing.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void yesShowsThePurchasePageWhichGrantsNothingAndANewDeviceJoinsTheClubNetwork() {
        Activity ask = open(new Intent(app, WiFiDoYouWantToPurchaseActivity.class));
        click(ask, "Yes");
        Activity buy = open(shadowOf(ask).getNextStartedActivity());
        assertEquals(app.getString(R.string.wifi_purchaseUnavailable), ((TextView) buy.findViewById(R.id.textview1)).getText().toString());
        // Yes must not record any Wi-Fi status.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains(Const.WiFiStatus));
        assertNull(shadowOf(buy).getNextStartedActivity());
        WifiManager wifi = scan("guest", "lafmobile");
        open(new Intent(app, WiFiActivity.class));
        // Finding "lafmobile" among the scan results makes the screen announce a connection.
        assertEquals("Connecting ...", ShadowToast.getTextOfLatestToast());
        // Android stores configured SSIDs in quotes, hence the escaped quotes.
        assertEquals("\"lafmobile\"", wifi.getConfiguredNetworks().get(0).SSID);
        // A connectivity receiver must be registered to follow the join.
        assertFalse(shadowOf((android.app.Application) app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
    }

    @Test
    public void noThanksNoClubNetworkOrWiFiOffGoHome() {
        Activity ask = open(new Intent(app, WiFiDoYouWantToPurchaseActivity.class));
        click(ask, "No, thanks");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The default of 2 differs from the expected 0, so this proves that No wrote the status.
        assertEquals(0, prefs.getInt(Const.WiFiStatus, 2));
        assertEquals(MainActivity.class.getName(), next(ask));
        // With status 0, WiFiActivity starts no other activity.
        assertNull(shadowOf(open(new Intent(app, WiFiActivity.class))).getNextStartedActivity());

        // commit rather than apply, so the value is stored before WiFiActivity reads it.
        prefs.edit().putInt(Const.WiFiStatus, 2).commit();
        WifiManager wifi = scan("guest");
        Activity join = open(new Intent(app, WiFiActivity.class));
        assertEquals("Club Access Point not found.", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), next(join));
        // With Wi-Fi off, the screen goes straight back to MainActivity.
        wifi.setWifiEnabled(false);
        assertEquals(MainActivity.class.getName(), next(open(new Intent(app, WiFiActivity.class))));
    }
}
