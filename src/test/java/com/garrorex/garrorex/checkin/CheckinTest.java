/*
 * Drives check-in from the home screen. It covers the QR card, contactless check-in by location,
 * first registration and moving the card to another device, and the offer made for a card
 * activated elsewhere. home() logs in and waits for the profile download before opening
 * MainActivity. The tap, next and runServices helpers from MembershipTest move between screens.
 * qr() reads the card's code back from its ImageView, and message() reads the latest dialog. A
 * different device is simulated by changing ANDROID_ID and registering again.
 */
package com.garrorex.garrorex.checkin;

import static com.garrorex.garrorex.membership.MembershipTest.next;
import static com.garrorex.garrorex.membership.MembershipTest.runServices;
import static com.garrorex.garrorex.membership.MembershipTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.g2.lib.GPSLocationLib;
import com.garrorex.api.BarcodeRequest;
import com.garrorex.api.Lib;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues2;
import com.garrorex.app.DownloadClosuresService;
import com.garrorex.app.NotificationsLib;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.EncryptionLib;
import com.garrorex.services.DownloadCustomerProfileService;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CheckinTest extends AppTest {

    /**
     * The member photo is saved by the login's profile download, so its presence marks that
     * download as finished. Idling the main looper runs work the home screen posted during setup.
     */
    Activity home() {
        logIn("member1", "Passw0rd1");
        waitFor(() -> new AppUtil().LoadMemberPhoto(app) != null);   // the login's profile download is done
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** This device's registration straight through the API, then the profile download the app runs at login. */
    void registerForCheckin() {
        // A status code of 0 means the device is registered. The profile download that runs
        // afterwards is what brings the secret key onto the device.
        BarcodeRequest request = new BarcodeRequest();
        request.DeviceID = new AppUtil().GetDeviceId(app);
        assertEquals(0, new Lib().RegisterDeviceForCheckin(app, request).StatusCode);
        new DownloadCustomerProfileService(false).run();
    }

    /**
     * Copies the bitmap's ARGB pixels into an array for ZXing. The PURE_BARCODE hint tells the
     * reader the image holds only the code.
     */
    static String qr(Activity card) throws Exception {
        Bitmap b = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.imgQRCode)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    /**
     * Idles first, so that dialogs posted to the main looper are showing. Returns null when there
     * is no dialog or the latest one has been dismissed.
     */
    String message() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }

    @Test
    public void membershipCardShowsTheCodeFromTheTileAndTheGeofenceNotice() throws Exception {
        Activity home = home();
        registerForCheckin();
        CheckinValues2 values = new AppUtil().GetCheckinValues();
        // The code's second part decrypts to seconds since the epoch minus TimeDiff. For example,
        // a device time of 1,700,000,000 s is encoded as 1,699,996,400. The check allows 5 seconds
        // of drift.
        values.TimeDiff = 3600;   // the device clock runs an hour ahead of the server
        new AppUtil().SaveCheckinValues(values);

        tap(home, "Membership Card");
        Activity card = next(home, CheckinActivity.class);
        assertTrue(texts(card.getWindow().getDecorView()).containsAll(List.of("Casey Morgan", "Active", "Personal Training")));
        String[] code = qr(card).split(":");
        assertEquals("500001", code[0]);
        // The secret key is used only to encrypt the timestamp and must never appear in the code
        // text.
        assertFalse(qr(card).contains(values.SecretKey));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - 3600 - Long.parseLong(new EncryptionLib().Decrypt(values.SecretKey, code[1]))) < 5);

        // At a club the geofence posts a notice; opening it shows the card and clears the notice.
        new NotificationsLib().PostNotification(NotificationsLib.Action.QR, "Open Membership Card", "Tap to open your Membership Card.", 7);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // Opening the card from the notice's own intent must cancel every notice.
        Activity fromNotice = Robolectric.buildActivity(CheckinActivity.class, open).setup().get();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals("500001", qr(fromNotice).split(":")[0]);
    }

    /**
     * Three locations are tried in turn: near Chicago Loop, at Evanston, and far away in New York.
     * Each one produces its own dialog. Only a successful check-in, at index 0, makes OK open the
     * card.
     */
    @Test
    public void contactlessOffersTheCardThenChecksInByLocation() throws Exception {
        Activity home = home();
        locationOn();
        runServices((Application) app, DownloadClosuresService.class);
        // The location decides the club; the closures file and the distance decide the message.
        double[][] places = {{41.8843, -87.6240}, {42.0478, -87.6857}, {40.7128, -74.0060}};
        String[] said = {"You are checked in. Enjoy your workout!", "Evanston is closed right now.",
                "No club was found near you. Contactless check-in works when you are at the club."};
        for (int k = 0; k < places.length; k++) {
            tap(home, "Contactless");
            // On the first pass the card is not yet active, so the tile first offers activation.
            // Accepting it fills the secret key and shows "Please wait...".
            if (k == 0) {   // the card is not on this phone yet: the tile offers it and registers it
                assertTrue(message().startsWith("Activate your Mobile Membership Card"));
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                waitFor(() -> new AppUtil().GetCheckinValues().SecretKey.length() > 0 && "Please wait...".equals(message()));
            }
            Location here = new Location("gps");
            here.setLatitude(places[k][0]);
            here.setLongitude(places[k][1]);
            // Sets the location the app reads, then sends the local broadcast that the pending
            // check-in acts on.
            GPSLocationLib.Companion.setMLocation(here);
            LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("com.rensavia.GPSLocation.updated"));
            // Copied into a local that is never reassigned, because the lambda cannot capture k,
            // which changes on every loop pass.
            String says = said[k];
            waitFor(() -> says.equals(message()));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent from the queue, so each pass sees only the
            // activity its own OK started.
            Intent then = shadowOf(home).getNextStartedActivity();   // checked in: OK shows the card
            assertEquals(k == 0, then != null && then.getComponent().getClassName().equals(CheckinActivity.class.getName()));
        }
    }

    /**
     * Accepting the activation dialog leads through the terms screen to the card, whose code must
     * decrypt to digits. Accepting the terms on a second device leads instead to the move screen,
     * and accepting that leads to the card.
     */
    @Test
    public void registerFromTheCardTileThenMoveIt() throws Exception {
        Activity home = home();
        tap(home, "Membership Card");
        assertTrue(message().startsWith("Activate your Mobile Membership Card"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity terms = next(home, CheckinTermsActivity.class);
        terms.findViewById(R.id.btnYes).performClick();
        // peek leaves the started intent in place for next() to read.
        waitFor(() -> shadowOf(terms).peekNextStartedActivity() != null);
        Activity card = next(terms, CheckinActivity.class);   // 0: registered
        assertTrue(new EncryptionLib().Decrypt(new AppUtil().GetCheckinValues().SecretKey, qr(card).split(":")[1]).matches("\\d+"));

        // Another phone: the card is held elsewhere (1), so the member is asked to move it here.
        useDevice("6b2c3d4e5f607182");
        Activity other = Robolectric.buildActivity(CheckinTermsActivity.class).setup().get();
        other.findViewById(R.id.btnYes).performClick();
        waitFor(() -> shadowOf(other).peekNextStartedActivity() != null);
        Activity move = next(other, CheckinReregisterActivity.class);
        move.findViewById(R.id.btnYes).performClick();
        waitFor(() -> shadowOf(move).peekNextStartedActivity() != null);
        next(move, CheckinActivity.class);
    }

    void locationOn() {
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Registers again under the new ID, so the calls that follow come from that device.
     */
    void useDevice(String androidId) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        registerDevice();
    }

    /**
     * While the card's activation on the other device is from today, Contactless goes straight on
     * to checking in. Once the stored activation date is 40 days back, the offer to set the card
     * up on this device appears. 40 × 86,400,000 = 3,456,000,000 ms is beyond the int range, hence
     * the long literal.
     */
    @Test
    public void cardActivatedElsewhereOver30DaysAgoIsOfferedForThisDevice() {
        Activity home = home();
        registerForCheckin();
        useDevice("6b2c3d4e5f607182");   // the member opens the app on another phone
        new DownloadCustomerProfileService(false).run();
        locationOn();
        tap(home, "Contactless");
        assertEquals("Please wait...", message());   // activated today: no offer, the check-in goes on to the location

        String before = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss aa").format(new Date(System.currentTimeMillis() - 40 * 86400000L));
        app.getSharedPreferences("private_preferences", 0).edit().putString("QRDeviceActivationDate", before).commit();
        tap(home, "Contactless");
        assertTrue(message().startsWith("Your Mobile Membership Card is set up on another device"));
    }
}
