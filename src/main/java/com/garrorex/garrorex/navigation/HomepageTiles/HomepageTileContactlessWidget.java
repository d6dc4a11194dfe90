/*
 * A home-page, drawer or widget tile that runs a contactless club check-in when tapped. A tap may
 * first offer QR-code device registration. It then makes sure location services and fine-location
 * permission are on, asks for a fresh GPS fix, and picks the nearest club within a configured
 * distance. It checks that club against a cached closure list and calls the check-in API in the
 * background. Control passes from processOnClick through the QR prompt and its result receiver,
 * then processOnClick2, PromptToUpdateLocation, the location receiver, ShowNearestClubs,
 * CheckIntoClub and ShowDialog. Each step after a dialog or GPS request is driven by a local
 * broadcast receiver, which unregisters itself on its first matching broadcast.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.BaseActivity;
import com.g2.lib.GPSLocationLib;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.ClubClosure;
import com.garrorex.api.Lib;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues2;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.checkin.CheckinActivity;
import com.garrorex.garrorex.checkin.RegisterDeviceDialogFragment;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.G2TextLib;
import com.garrorex.lib.GeofenceLib;
import com.garrorex.lib.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HomepageTileContactlessWidget extends HomepageTileWidget implements PermissionsPromptInterface {

    /**
     * Key in "private_preferences" that is set to true when the member declines the registration
     * dialog without an error. From then on, processOnClick skips the QR prompt and goes straight
     * to the location step.
     */
    String DONT_PROMPT_AGAIN = "ContactLessCheckInDontPromptQR";
    boolean loggedIn = false;
    /**
     * Created in init (non-debug) for the starting coordinates, then replaced by
     * PromptToUpdateLocation. The location receiver reads from whichever instance is current,
     * which is the one the update was issued on.
     */
    GPSLocationLib gpsLib;

    private Context context;
    /**
     * Cast from getContext in init, so the view must be hosted in a FragmentActivity or
     * construction throws ClassCastException.
     */
    FragmentActivity activity;
    /**
     * The widget passes itself to BaseActivity.PromptForPermission so that the permission result
     * comes back to OnPermessionPromptResult.
     */
    private PermissionsPromptInterface thisFragment;

    //region Contructors
    public HomepageTileContactlessWidget(Context mContext) {
        super(mContext);
        init(mContext, null);
    }

    public HomepageTileContactlessWidget(Context mContext, HomepageTileWidget.Style mStyle) {
        super(mContext, mStyle);
        style = mStyle;
        init(mContext, null);
    }

    public HomepageTileContactlessWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileContactlessWidget(Context mContext, AttributeSet attrs, int mStyle) {
        super(mContext, attrs, mStyle, 0);
        init(mContext, attrs);
    }

    public HomepageTileContactlessWidget(Context mContext, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(mContext, attrs, defStyleAttr, defStyleRes);
        init(mContext, attrs);
    }

    /**
     * This is the only constructor that supplies a HomePageParameter. The text, colors and click
     * wiring that draw sets up for non-widget styles depend on parameters being non-null.
     */
    public HomepageTileContactlessWidget(Context mContext, HomepageTileWidget.Style mStyle, HomePageParameter parameters) {
        super(mContext, mStyle ,parameters);
        init(mContext, null);
    }
    //endregion

    private void init(Context context, AttributeSet attrs) {

        // The context and activity must be set before draw, because draw inflates with the context
        // and its click handlers later use activity for dialogs.
        this.context = context;
        this.activity = (FragmentActivity) getContext();
        this.thisFragment = this;
        loggedIn = new com.garrorex.api.Lib().IsUserLoggedIn(context);
        receiver = new LocationUpdatedBroadcastReceiver();
        gpsLib = new GPSLocationLib(context, false);
        // Index 0 holds the latitude and index 1 the longitude. These seed the fields before any
        // fresh fix arrives.
        Double[] latlng = gpsLib.getLocation();
        latitude = latlng[0];
        longitude = latlng[1];

        // Runs last because it reads style and parameters and wires the click listeners, which
        // depend on gpsLib, receiver and activity already being set.
        draw();
    }

    private void draw() {

        // inflate with attachToRoot true adds the layout to this widget and returns it, so each
        // findViewById below searches inside the tile.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v;
        // The drawer and widget styles share the compact list-row layout, homepage2 has its own
        // tile, and every other style, including homepage, falls through to the default tile.
        switch (style) {
            case drawer:
                v = inflater.inflate(R.layout.drawer_list, this, true);
                break;
            case widget:
                v = inflater.inflate(R.layout.drawer_list, this, true);
                break;
            case homepage2:
                v = inflater.inflate(R.layout.homepage_tile_contactless2, this, true);
                break;
            default:
                v = inflater.inflate(R.layout.homepage_tile_contactless, this, true);
                break;
        }

        // With parameters, the drawer style gets a text row and the other styles get the full
        // tile. Without parameters, only the widget style gets a click handler, so the other
        // styles are drawn but do nothing on tap.
        if (parameters != null) {
           if(style == Style.drawer){
                TextView txtName = (TextView) v.findViewById(R.id.txtName);
                ImageView mImageView = (ImageView) v.findViewById(R.id.imgIcon);
                mImageView.setImageResource(R.drawable.contactless_checkin_small);
                if (parameters.iconColor != null) {
                    mImageView.setColorFilter(Color.parseColor(parameters.iconColor));
                }
               // The second line is joined with a space only when it is non-blank. For example,
               // "Contactless" and "Check-in" become "Contactless Check-in", while a blank
               // textLine2 leaves textLine1 alone.
               if(parameters.textLine2 != null && parameters.textLine2.trim().length() > 0){
                   txtName.setText(G2TextLib.formatText(parameters.textLine1 + " " + parameters.textLine2));
               }else {
                   txtName.setText(G2TextLib.formatText(parameters.textLine1));
               }
               if(parameters.text1Color != null &&  parameters.text1Color.trim().length() > 0){
                   txtName.setTextColor(Color.parseColor(parameters.text1Color));
               }
               LinearLayout btnAction = (LinearLayout) v.findViewById(R.id.btnAction);
               btnAction.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {

                       processOnClick();
                   }
               });
           }
            else {
                // Kept as the title for every result dialog. The drawer branch leaves it as the
                // empty string.
                title = parameters.textLine1;
                FrameLayout layout = (FrameLayout) v.findViewById(R.id.btnAction);
                // Only the homepage style tints its border. SRC_IN keeps the background's shape
                // but replaces its color with borderColor.
                if (style == Style.homepage)
                    layout.getBackground().setColorFilter(Color.parseColor(parameters.borderColor), PorterDuff.Mode.SRC_IN);
                TextView txtLine1 = (TextView) v.findViewById(R.id.tvLine1);
                txtLine1.setText(G2TextLib.formatText(parameters.textLine1));
                // Unlike the drawer branch, this path does not check for null or blank values, so
                // text1Color, textLine2, text2Color and iconColor must all be present and valid
                // here.
                txtLine1.setTextColor(Color.parseColor(parameters.text1Color));
                // When textLine2 is empty, tvLine2 keeps whatever the layout defines.
                if (parameters.textLine2.length() > 0) {
                    TextView txtLine2 = (TextView) v.findViewById(R.id.tvLine2);
                    txtLine2.setText(G2TextLib.formatText(parameters.textLine2));
                    txtLine2.setTextColor(Color.parseColor(parameters.text2Color));
                }
                ImageView mImageView = (ImageView) v.findViewById(R.id.imgIcon);
                mImageView.setColorFilter(Color.parseColor(parameters.iconColor));
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processOnClick();
                    }
                });
            }

        } else if (style == Style.widget) {
            TextView txtName = (TextView) v.findViewById(R.id.txtName);
            ImageView mImageView = (ImageView) v.findViewById(R.id.imgIcon);
            mImageView.setImageResource(R.drawable.contactless_checkin_small);
            txtName.setText("test");
            LinearLayout btnAction = (LinearLayout) v.findViewById(R.id.btnAction);
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processOnClick();
                }
            });
        }

    }

    /**
     * Entry point for every tap. In drawer style, a local close broadcast goes out first so the
     * drawer shuts before any dialog appears.
     */
    public void processOnClick(){
        if(style == Style.drawer) {
            Intent intent = new Intent();
            intent.setAction("com.garrorex.drawer.action.CLOSE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        try {
            // If QR is already enabled, or the member has declined before, the flow goes straight
            // to the location checks. Otherwise it offers registration.
            if (!isQrEnabled()) {
                SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
                boolean dont_prompt_again = prefs.getBoolean(DONT_PROMPT_AGAIN, false);
                if (!dont_prompt_again)
                    promptToEnableQR();
                else processOnClick2();
            } else {
                processOnClick2();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Location gate. If location services are off, it shows the GPS prompt and stops. If
     * permission is missing, it asks through BaseActivity with request id 1 and resumes in
     * OnPermessionPromptResult. Otherwise it requests a fix.
     */
    private void processOnClick2() {
        try {
            if (locationServicesEnabled()) {
                boolean haspermission = gpsLib.havePermission();
                if (haspermission) {
                    PromptToUpdateLocation();
                } else {
                    // Requires the hosting context to be a BaseActivity.
                    BaseActivity baseActivity = (BaseActivity) (context);
                    baseActivity.PromptForPermission(thisFragment, Manifest.permission.ACCESS_FINE_LOCATION, false, 1);
                }
            } else {
                promptToEnableGPS();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns true only when the device-active flag is set and the stored secret key is non-empty.
     * Any exception while reading them yields false.
     */
    private boolean isQrEnabled() {
        boolean qrisenabled = false;
        try {
            SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
            boolean IsCustomerDeviceActiveForQRCode = prefs.getBoolean("IsCustomerDeviceActiveForQRCode", false);
            AppUtil appUtil = new AppUtil();
            CheckinValues2 checkinValues = appUtil.GetCheckinValues();

            if (IsCustomerDeviceActiveForQRCode && checkinValues.SecretKey.length() > 0)
                qrisenabled = true;
        } catch (Exception e) {
        }
        return qrisenabled;
    }

    /**
     * Set whenever the registration path is taken. showQRCode then adds the congratulation
     * message. Nothing here resets it, so it stays set for the life of this widget.
     */
    boolean promptedForQR = false;

    /**
     * With no connection it returns at once, so neither the registration dialog nor the location
     * step happens on that tap.
     */
    private void promptToEnableQR() {
        boolean isConnected = com.garrorex.lib.Lib.WarnIfNoConnection();
        if (!isConnected) {
            return;
        }
        try {
            SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
            boolean IsCustomerDeviceActiveForQRCode = prefs.getBoolean("IsCustomerDeviceActiveForQRCode", false);
            int IsCustomerQRActive = prefs.getInt("IsCustomerQRActive", 0);
            String QRDeviceActivationDate = prefs.getString("QRDeviceActivationDate", "");
            AppUtil appUtil = new AppUtil();
            CheckinValues2 checkinValues = appUtil.GetCheckinValues();

            // If the device flag is set but no secret key is stored, the dialog opens with reason
            // 2.
            if (IsCustomerDeviceActiveForQRCode) {
                if (checkinValues.SecretKey.length() == 0) {
                    promptedForQR = true;
                    promptEnableQR(2);
                }
            } else {
                promptedForQR = true;
                // The customer has QR active but this device is not registered, so the device's
                // activation date decides the outcome.
                if (IsCustomerQRActive > 0) {
                    new com.garrorex.lib.Lib();
                    // Expects text like "01/15/2024 10:30:00 PM". A parse failure, including the
                    // empty default, throws and is swallowed, and then nothing further happens on
                    // that tap.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss aa");
                    Date qrdate = null;
                    qrdate = dateFormat.parse(QRDeviceActivationDate);
                    Date today = new Date();
                    long diff = today.getTime() - qrdate.getTime();
                    // whole days since the device was activated for QR
                    int days = (int) (diff / (1000 * 60 * 60 * 24));
                    // Whole days truncate. For example, 2,678,400,000 ms divided by 86,400,000 is
                    // 31, so the dialog opens with reason 2. At 30 days or fewer, the flow
                    // continues to the location step without prompting.
                    if (days > 30) {
                        promptEnableQR(2);
                    } else {
                        processOnClick2();
                    }
                } else {
                    // Reason 4 covers a customer with no active QR.
                    promptEnableQR(4);
                }
            }
        } catch (Exception e) {
        }
    }

    private boolean registered = false;
    LocationUpdatedBroadcastReceiver receiver;

    private BroadcastReceiver msgReceiver;
    private boolean receiverRegistered;

    /**
     * Registers the close receiver before showing the dialog so its result is not missed. The flag
     * prevents a second registration while a dialog is already pending.
     */
    private void promptEnableQR(int reason) {
        if (msgReceiver == null)
            msgReceiver = new promptToEnableQRMsgReceiver();

        if (!receiverRegistered) {
            LocalBroadcastManager.getInstance(context).registerReceiver(msgReceiver, new IntentFilter("com.garrorex.RegisterDeviceDialogFragment.result.close"));
            receiverRegistered = true;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        RegisterDeviceDialogFragment dialogfragment = RegisterDeviceDialogFragment.newInstance(reason,false);
        dialogfragment.context = context;
        dialogfragment.show(fm, null);
        }

    /**
     * One-shot handler for the registration dialog. It unregisters itself, records a plain
     * decline, and then always continues to processOnClick2, even if reading the extras fails.
     */
    public class promptToEnableQRMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (receiverRegistered) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(msgReceiver);
                    receiverRegistered = false;
                }
                String action = intent.getAction();
                if (action.equals("com.garrorex.RegisterDeviceDialogFragment.result.close")) {
                    Bundle extras = intent.getExtras();
                    boolean positive = extras.getBoolean("com.garrorex.RegisterDeviceDialogFragment.result.positive", false);
                    boolean error = extras.getBoolean("com.garrorex.RegisterDeviceDialogFragment.result.error", false);
                    // declined without an error: stop asking to enable QR
                    if (!positive && !error) {
                        SharedPreferences.Editor pe = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).edit();
                        pe.putBoolean(DONT_PROMPT_AGAIN, true);
                        pe.apply();
                    }
                }

            } catch (Exception e) {
            }
            processOnClick2();
        }
    }

    /**
     * Opens the shared club database helper and returns the configured string for the key. It
     * supplies distances, thresholds and message texts.
     */
    private String GetDynamic(String key){
        ClubDBOpenHelper clubDbOpenHelper = ClubDBOpenHelper.getInstance(context);
        clubDbOpenHelper.open();
        return clubDbOpenHelper.GetDynamic(key);
    }
    String title = "";

    /**
     * Runs once a fresh fix arrives. It picks the first club returned within range, then either
     * checks in, reports the club as closed, or reports that no club is near.
     */
    private void ShowNearestClubs(Double latitude, Double longitude){
        new AppUtil();
        // The configured value is in meters. For example, "1609" × 0.000621371192 ≈ 1.0 mile is
        // passed to the distance query.
        double distance = Double.valueOf(GetDynamic("Contactless_Distance_InMeter"));
        // meters to miles
        double distanceMiles = distance * .000621371192;
        ClubDBOpenHelper clubDbOpenHelper = ClubDBOpenHelper.getInstance(context);
        clubDbOpenHelper.open();
        ArrayList<Club> clubList = (ArrayList<Club>) clubDbOpenHelper.getNearestClubsByDistance(latitude, longitude, distanceMiles);

        try {
            if (clubList.size() > 0) {
                // Element 0 is taken as the nearest club, and its name and id feed the closed
                // message and the check-in call.
                Club nearestClub = clubList.get(0);
                ClubName = nearestClub.getDescription();
                checkinClubId = nearestClub.getClubId();

                Util util = new Util();
                long diff = util.fileAge(App.AppContext(), "fileClubClosures");
                // closure data too old to trust: check in without consulting it
                boolean refreshclubclosure = diff > Integer.parseInt((clubDbOpenHelper.GetDynamic("ClubClosure_OldData_InMinute")));
                if (refreshclubclosure) {
                    checkin();
                } else {
                    boolean isClosed = false;
                    // The cached closures are matched on ClubID after parsing the string club id
                    // to an int. A null list means no club counts as closed.
                    ArrayList<ClubClosure> closeClubList = (ArrayList<ClubClosure>)(util.LoadObject(App.AppContext(), "fileClubClosures"));
                    if(closeClubList != null) {
                        int clubid = Integer.parseInt(checkinClubId);
                        for (int i = 0; i < closeClubList.size(); i++) {
                            if (closeClubList.get(i).ClubID == clubid) {
                                isClosed = true;
                                break;
                            }
                        }
                    }
                        if (isClosed) {
                            String msg_Closed = GetDynamic("Contactless_Msg_ClosedClub");
                            // The %clubname% placeholder in the configured text is replaced with
                            // the nearest club's description.
                            msg_Closed = msg_Closed.replace("%clubname%", ClubName);
                            ShowDialog(msg_Closed, title, false);
                        } else {
                            checkin();
                        }
                    }
            } else {
                // No club within the configured distance, so the configured distance message is
                // shown instead.
                String msg_NoClub = GetDynamic("Contactless_Msg_Distance");
                ShowDialog(msg_NoClub, title, false);
            }
        } catch (Exception e) {
        }

    }

    double latitude;
    double longitude;
    String ClubName;
    String checkinClubId = "";

    /**
     * Re-runs draw with the current style and parameters.
     */
    public void update(){
        draw();
    }
    @Override
    public void OnPermessionPromptResult(boolean result, int requestId) {
        if (result) {
            boolean havePermission = gpsLib.havePermission();
            if (havePermission) {
                PromptToUpdateLocation();
            }
        }
    }

    /**
     * Creates a new AsyncTask on each call, because an AsyncTask instance can execute only once.
     */
    private void checkin() {
        try {
            CheckIntoClub mCheckin = new CheckIntoClub();
            mCheckin.execute();
        } catch (Exception e) {
        }

    }
    public class CheckIntoClub extends AsyncTask<String, Void, ApiCallResults> {

        @Override
        protected ApiCallResults doInBackground(String... params) {
            // When the connection state is negative, a default ApiCallResults is returned without
            // calling the API.
            if (com.garrorex.lib.Lib.ConnectionState() < 0) {
                return new ApiCallResults();
            }
            try {
                com.garrorex.api.Lib mLib = new com.garrorex.api.Lib();
                // An empty club id skips the API call and falls through to a default result.
                if(!checkinClubId.isEmpty()) {
                    return mLib.CheckIntoClub(context, checkinClubId);
                }
            } catch (Exception e) {
                return new ApiCallResults();
            }
             return new ApiCallResults();
        }

        @Override
        protected void onPostExecute(ApiCallResults result) {
            // Runs on the UI thread. On success, the configured confirmation is shown with prompt
            // true, so OK opens the QR screen when QR is enabled.
            if (result.Success) {
                String msg_Confirm = GetDynamic("Contactless_Msg_Confirmation");
                ShowDialog(msg_Confirm, title, true);
            } else {
                // On failure without a server message, generic text is shown with prompt true. A
                // server message is shown with prompt false, so OK only closes the dialog.
                if(result.Message.isEmpty()){
                    ShowDialog("Unable to process your request. Please proceed to the club.", title, true);
                }else{
                    ShowDialog(result.Message, title, false);
                }
            }

        }
    }


    /**
     * Handles the GPS-updated broadcast. It unregisters itself so each tap acts on one fix, closes
     * the progress dialog, and looks up clubs from the new coordinates.
     */
    public class LocationUpdatedBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(ACTION_UPDATED)) {

                if (registered) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
                    registered = false;

                }
                // This is the progress dialog stored by showProgressDialog in
                // PromptToUpdateLocation.
                dialog.dismiss();
                // The coordinates are read from gpsLib, the instance PromptToUpdateLocation asked
                // to update, rather than from the intent's extras.
                Double[] location = gpsLib.getLocation();
                latitude = location[0];
                longitude = location[1];
                ShowNearestClubs(latitude, longitude);
            }
        }

    }

    /**
     * The title parameter shadows the field. OK runs showQRCode only when prompt is true and QR is
     * enabled at the moment of the click. Exceptions while building or showing the dialog are
     * swallowed.
     */
    private void ShowDialog(String message, String title, final boolean prompt) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isQrEnabled() && prompt) {
                        showQRCode();
                    }

                }
            });
            builder.setMessage(message);
            builder.setTitle(title);
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
        }

    }

    /**
     * Opens CheckinActivity. FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task and
     * clears the activities above it.
     */
    private void showQRCode() {
        Intent mIntent = new Intent(context, CheckinActivity.class);
        if (promptedForQR) {
            Bundle extras = new Bundle();
            String AlertMessage = "Congrats!  Your Mobile Membership Card is Active";
            extras.putString("AlertMessage",AlertMessage);
            mIntent.putExtras(extras);
        }
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(mIntent);
    }

    /**
     * Shared between showProgressDialog and the location receiver, which dismisses it.
     */
    ProgressDialog dialog;

    private void showProgressDialog() {
        // Stored in the field so the location receiver can dismiss it when the fix arrives.
        dialog = ProgressDialog.show(context, "", "Please wait...");
    }

    /**
     * The intent filter registered in PromptToUpdateLocation and the receiver's action check both
     * use this value.
     */
    static final String ACTION_UPDATED = "com.rensavia.GPSLocation.updated";
    static final String EXTRA_LOCATION = "location";

    /**
     * Registers the receiver before starting the update so that the broadcast cannot arrive
     * unheard. It then shows the progress dialog and starts a fresh debug-mode fix with a 5-second
     * value passed to update.
     */
    private void PromptToUpdateLocation() {
        if (receiver == null)
            receiver = new LocationUpdatedBroadcastReceiver();

        if (!registered) {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_UPDATED));
            registered = true;
        }
        showProgressDialog();
        boolean debug = true;
        // Replaces the field, so the receiver later reads the location from this new instance.
        gpsLib = new GPSLocationLib(context, debug);
        int seconds = 5;
        gpsLib.update(seconds);
    }

    /**
     * Builds a new GeofenceLib on each call and returns its answer, which gates processOnClick2.
     */
    public boolean locationServicesEnabled() {
        GeofenceLib g = new GeofenceLib(context);
        return g.locationServicesEnabled();
    }

    /**
     * Delegates to a new GeofenceLib. The flow for this tap stops here, and the member taps again
     * once GPS is on.
     */
    public void promptToEnableGPS() {
        GeofenceLib g = new GeofenceLib(context);
        g.promptToEnableGPS();
    }

}
