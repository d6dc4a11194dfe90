package com.garrorex.garrorex.checkin;
import static com.garrorex.garrorex.membership.MembershipTest.tap;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.*;
import android.location.*;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.g2.lib.GPSLocationLib;
import com.garrorex.garrorex.navigation.MainActivity;
import com.testsupport.AppTest;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
public class DbgTest extends AppTest {
    String msg() { shadowOf(Looper.getMainLooper()).idle(); AlertDialog d = ShadowAlertDialog.getLatestAlertDialog(); return d == null ? null : d.isShowing() + " " + shadowOf(d).getMessage(); }
    @Test
    public void dbg() throws Exception {
        logIn("member1", "Passw0rd1");
        waitFor(() -> new com.garrorex.app.AppUtil().LoadMemberPhoto(app) != null);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((Application) app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        tap(home, "Contactless");
        System.out.println("M1 " + msg());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        System.out.println("M2 " + msg());
        waitFor(() -> msg() != null && msg().contains("Please wait...") );
        System.out.println("M3 " + msg() + " key=" + new com.garrorex.app.AppUtil().GetCheckinValues().SecretKey);
        Location here = new Location("gps"); here.setLatitude(41.8843); here.setLongitude(-87.6240);
        GPSLocationLib.Companion.setMLocation(here);
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("com.rensavia.GPSLocation.updated"));
        waitFor(() -> msg() != null && msg().contains("checked in"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(home).getNextStartedActivity();
        System.out.println("NEXT " + i + " " + (i == null ? null : i.getExtras()));
    }
}
