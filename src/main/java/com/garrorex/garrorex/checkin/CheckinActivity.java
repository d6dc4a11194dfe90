package com.garrorex.garrorex.checkin;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.App;
import com.BaseNonFragmentActivity;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.MemberStatus;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues2;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.Const;
import com.garrorex.app.NotificationsLib;
import com.garrorex.app.Service;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.BarcodeLib;
import com.garrorex.lib.EncryptionLib;
import com.garrorex.lib.Lib;
import com.garrorex.lib.ListViewNoScroll;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Mobile membership card: the member's photo, name and status, a QR code rebuilt every
 * Const.barcodeRefreshTime ms from the stored check-in values, and the member's services.
 * Extras: AlertMessage (shown once in a dialog); from the geofence notification msgId, geofence
 * and clubid.
 */
public class CheckinActivity extends BaseNonFragmentActivity {

    private ImageView imgQRCode;
    private TextView txtScanNote;
    private TextView txtNotActive;
    private CheckinValues2 checkinValues;
    private int qrSize;
    /**
     * Built with the main thread's looper, so refreshCode runs there and may update views.
     */
    private final Handler handler = new Handler();
    /**
     * Reposts itself every Const.barcodeRefreshTime ms. onResume starts it and onPause removes it,
     * so only one chain runs at a time.
     */
    private final Runnable refreshCode = new Runnable() {
        @Override
        public void run() {
            showCode();
            handler.postDelayed(this, Const.barcodeRefreshTime);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkin_activity);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setSubtitle(getString(R.string.checkinCard_title));
        }

        imgQRCode = (ImageView) findViewById(R.id.imgQRCode);
        txtScanNote = (TextView) findViewById(R.id.txtScanNote);
        txtNotActive = (TextView) findViewById(R.id.txtNotActive);
        // 240 dp in whole pixels, truncated; density 2.75 gives 660.
        qrSize = (int) (240 * getResources().getDisplayMetrics().density);

        Intent intent = getIntent();
        // Opened from the notification posted when the member is at a club: clear it.
        if (intent.getBooleanExtra("geofence", false)) {
            new NotificationsLib().RemoveNotification(intent.getLongExtra("msgId", 0));
            AnalyticsLib.TrackEvent(getString(R.string.event_cat_QR), "GeofenceNotificationOpened", "clubid=" + intent.getIntExtra("clubid", 0));
        }

        String alertMessage = intent.getStringExtra(Const.AlertMessage);
        // A null savedInstanceState means the first creation, so a rotation does not show the
        // alert again.
        if (savedInstanceState == null && alertMessage != null && alertMessage.length() > 0) {
            new AlertDialog.Builder(this)
                    .setMessage(alertMessage)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }

        // Member details and services are read once; only the check-in values are read again on
        // each resume.
        showMember();
        showServices();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on each resume: registration or a profile refresh may have changed them.
        checkinValues = new AppUtil().GetCheckinValues();
        // Posted rather than run directly: the first code is drawn on the next main-loop pass, and
        // the runnable then repeats itself.
        handler.post(refreshCode);
    }

    @Override
    public void onPause() {
        // Stops the refresh so no codes are generated while the screen is hidden.
        handler.removeCallbacks(refreshCode);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showMember() {
        TextView txtName = (TextView) findViewById(R.id.txtMemberName);
        CustomerBasic customer = (CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic");
        if (customer != null)
            txtName.setText(customer.FirstName + " " + customer.LastName);

        // Same round photo as the reservation pass; the placeholder when none is stored.
        ImageView imgPhoto = (ImageView) findViewById(R.id.imgMemberPhoto);
        Bitmap bm = new AppUtil().LoadMemberPhoto(this);
        if (bm == null) {
            imgPhoto.setImageBitmap(Lib.getCroppedPlaceHolder(this));
        } else {
            // Re-encoded as lossless PNG because getCroppedBitmap takes the image as bytes.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
            imgPhoto.setImageBitmap(Lib.getCroppedBitmap(this, stream.toByteArray()));
        }

        TextView txtStatus = (TextView) findViewById(R.id.txtMemberStatus);
        MemberStatus status = new AppUtil().GetMemberStatus(this);
        String text = status.Status;
        if (status.getExpired())
            text = text + " " + getString(R.string.checkinCard_expired, status.ExpDate);
        txtStatus.setText(text);
        // A missing or unparsable color leaves the default background.
        try {
            // StatusBgColor is ARGB hex without the leading #.
            txtStatus.setBackgroundColor(Color.parseColor("#" + status.StatusBgColor));
        } catch (Exception ex) {
        }
        // Blank status text hides the field instead of showing an empty colored bar.
        txtStatus.setVisibility(text.trim().length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The services named in the stored ServiceList that the club database marks for display.
     */
    private void showServices() {
        ArrayList<Service> services = new ArrayList<Service>();
        // On any failure the list stays empty and the services heading is hidden.
        try {
            ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
            db.open();
            services = db.getMemberServices();
        } catch (Exception ex) {
        }
        ListViewNoScroll lstServices = (ListViewNoScroll) findViewById(R.id.lstServices);
        lstServices.setAdapter(new CheckinServiceAdapter(this, services));
        if (services.size() == 0)
            findViewById(R.id.txtServices).setVisibility(View.GONE);
    }

    private void showCode() {
        // With no key the card is not active on this device, so the not-active note replaces the
        // code and scan note.
        if (checkinValues == null || checkinValues.SecretKey == null || checkinValues.SecretKey.length() == 0) {
            imgQRCode.setVisibility(View.GONE);
            txtScanNote.setVisibility(View.GONE);
            txtNotActive.setVisibility(View.VISIBLE);
            return;
        }
        imgQRCode.setVisibility(View.VISIBLE);
        txtScanNote.setVisibility(View.VISIBLE);
        txtNotActive.setVisibility(View.GONE);
        // The content depends on the clock, so every refresh generates a new bitmap.
        imgQRCode.setImageBitmap(new BarcodeLib().GenerateQR(getCode(), qrSize, qrSize));
    }

    /**
     * The code holds no algorithm for the QR content. Built here from what it stores at
     * registration: the mobile barcode id and the server time in seconds (device clock minus
     * TimeDiff, which is device minus server in seconds) encrypted under the secret key, which
     * itself is never shown, joined with ':'.
     */
    private String getCode() {
        // Example: device clock at 1,000,100 s with TimeDiff 100 gives a server time of 1,000,000
        // s.
        long serverSeconds = System.currentTimeMillis() / 1000 - checkinValues.TimeDiff;
        // trim drops leading and trailing whitespace from the encrypted text before it joins the
        // QR content.
        return checkinValues.MemberId + ":" + new EncryptionLib().Encrypt(checkinValues.SecretKey, Long.toString(serverSeconds)).trim();
    }
}
