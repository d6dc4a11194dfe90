/*
 * Draws the membership card tile and, on tap, either opens CheckinActivity or shows a device
 * registration dialog. Constructors feed HomepageTileWidget and then init, which keeps the context
 * and host FragmentActivity and runs draw at once; the dialog later needs that activity's fragment
 * manager. draw inflates a layout per style and binds parameters and the tap handler.
 * processOnClick weighs three values from the "private_preferences" store, the saved CustomerBasic
 * object and the check-in values. From these it opens CheckinActivity or asks
 * PromptToRegisterDevice to show RegisterDeviceDialogFragment with a type number.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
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
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues2;
import com.garrorex.app.Const;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.checkin.CheckinActivity;
import com.garrorex.garrorex.checkin.RegisterDeviceDialogFragment;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.G2TextLib;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HomepageTileMembershipCardWidget  extends HomepageTileWidget {
    private Context context;
    /**
     * PromptToRegisterDevice takes this activity's support fragment manager to show its dialog,
     * which is why init casts the context to FragmentActivity.
     */
    FragmentActivity activity;



    public HomepageTileMembershipCardWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileMembershipCardWidget(Context context, Style pStyle) {
        super(context, pStyle);
        // style is set before init because draw, run from init, picks its layout from it.
        style = pStyle;
        init(context, null);
    }

    public HomepageTileMembershipCardWidget(Context context, Style pStyle, HomePageParameter pParameters) {
        super(context, pStyle, pParameters);
        init(context, null);
    }

    public HomepageTileMembershipCardWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileMembershipCardWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public HomepageTileMembershipCardWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }



    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        activity = (FragmentActivity)getContext();
        draw();
    }

    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;

        // Cases match by value, not order: homepage2, bottom and drawer get their own layouts, and
        // any other style uses the default card layout.
        switch (style){
            case homepage2:
                view = inflater.inflate(R.layout.homepage_tile_membershipcard2, this, true);
                break;
            default:
                view = inflater.inflate(R.layout.homepage_tile_membershipcard, this, true);
                break;
            case bottom:
                view = inflater.inflate(R.layout.bottomnav_checkin_widget, this, true);
                break;
            case drawer:
                view = inflater.inflate(R.layout.drawer_list, this, true);
                break;
        }

        // The bottom style binds the tap before the null check, so it works without parameters;
        // other styles return on null parameters and are left without a tap handler.
        if (style == Style.bottom){
            LinearLayout btnAction =  (LinearLayout) view.findViewById(R.id.btnAction);
            btnAction.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
                processOnClick();
            } });

        }else{
            if (parameters == null)
                return;

            if (style == Style.drawer){
                TextView txtName = (TextView) view.findViewById(R.id.txtName);
                ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);

                imgIcon.setImageResource(R.drawable.qr_small);
                if (parameters.iconColor != null){
                    imgIcon.setColorFilter(Color.parseColor(parameters.iconColor));
                }
                // A blank or null textLine2 leaves the name as textLine1; otherwise the lines join
                // with one space.
                if (parameters.textLine2 != null && parameters.textLine2.trim().length() > 0) {
                    txtName.setText(G2TextLib.formatText(parameters.textLine1 + " " + parameters.textLine2));
                }else{
                    txtName.setText(G2TextLib.formatText(parameters.textLine1));
                }
                if (parameters.text1Color != null && parameters.text1Color.trim().length() > 0){
                    // The name is tinted with text1Color whenever it is set, so it must be a
                    // valid color string.
                    txtName.setTextColor(Color.parseColor(parameters.text1Color));
                }

                LinearLayout btnAction =  (LinearLayout) view.findViewById(R.id.btnAction);
                btnAction.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
                    processOnClick();
                } });

            }else{
                FrameLayout btnAction =  (FrameLayout) view.findViewById(R.id.btnAction);
                if(style == Style.homepage) {
                    btnAction.getBackground().setColorFilter(Color.parseColor(parameters.borderColor), PorterDuff.Mode.SRC_IN);
                }

                TextView tvLine1 =  (TextView) view.findViewById(R.id.tvLine1);
                tvLine1.setText(G2TextLib.formatText(parameters.textLine1));
                // These colors are parsed unchecked, so text1Color, iconColor, and text2Color when
                // textLine2 is non-empty, must be valid Color.parseColor strings.
                tvLine1.setTextColor(Color.parseColor(parameters.text1Color));

                if (parameters.textLine2.length() > 0){
                    TextView tvLine2 =  (TextView) view.findViewById(R.id.tvLine2);
                    tvLine2.setText(parameters.textLine2);
                    tvLine2.setTextColor(Color.parseColor(parameters.text2Color));
                }

                ImageView imgIcon =  (ImageView) view.findViewById(R.id.imgIcon);
                imgIcon.setColorFilter(Color.parseColor(parameters.iconColor));

                btnAction.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
                    processOnClick();
                } });
            }
        }
    }



    private void processOnClick() {
        // Any exception thrown in this block, for example an activation date that does not parse,
        // is caught below, and the tap then opens nothing.
        try{
            SharedPreferences settings = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
            boolean regDevice = settings.getBoolean("IsCustomerDeviceActiveForQRCode", false);
            // Missing keys read as false, 0 and an empty string, so with none stored the tap takes
            // the unregistered branch with no QR activation and leads to dialog type 4.
            int iQrActive = settings.getInt("IsCustomerQRActive", 0);
            String sActivationDate = settings.getString("QRDeviceActivationDate", "");

            AnalyticsLib.TrackHome("home", "memberCard", "");

            AppUtil appUtil = new AppUtil();
            CustomerBasic cb = (CustomerBasic) new Util().LoadObject(context, "CustomerBasic");
            CheckinValues2 cv = appUtil.GetCheckinValues();
            // With no saved CustomerBasic the tap does nothing and no close broadcast is sent. A
            // registered device with a non-empty SecretKey opens CheckinActivity, and one without
            // a key gets dialog type 2. An unregistered device gets type 2 or 3 by activation age
            // when IsCustomerQRActive is above zero, and type 4 otherwise.
            if (cb != null) {
                if (regDevice) {
                    if (cv.SecretKey.length() > 0) {
                        // In the drawer style the drawer close is broadcast first and
                        // CheckinActivity starts after Const.DrawerCloseDelay; other styles start
                        // it at once.
                        if (style == Style.drawer) {
                            Intent intentAction = new Intent();
                            intentAction.setAction("com.garrorex.drawer.action.CLOSE");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intentAction);
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    final Intent intent = new Intent(context, CheckinActivity.class);
                                    context.startActivity(intent);
                                }
                            }, Const.DrawerCloseDelay);
                        } else {
                            final Intent intent = new Intent(context, CheckinActivity.class);
                            context.startActivity(intent);
                        }
                    } else {
                        PromptToRegisterDevice(2); // device is registered but no secret key is stored
                    }
                } else {
                    if (iQrActive > 0) {
                        Lib lib = new Lib();
                        // The stored activation string has to match this pattern; an empty or
                        // differently shaped value makes parse throw, which ends the tap in the
                        // catch below.
                        SimpleDateFormat s2 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss aa");
                        Date activationDate = s2.parse(sActivationDate);
                        Date now = new Date();
                        long diffInMilis = now.getTime() - activationDate.getTime();
                        // A day is 86,400,000 ms and integer division drops the partial day. So 31
                        // days 5 hours gives 31 and dialog type 2, while 30 days 23 hours gives 30
                        // and type 3. A future activation date gives zero or less, which also
                        // leads to type 3.
                        int iDays = (int) ((diffInMilis / (1000 * 60 * 60 * 24)));

                        if (iDays > 30) {
                            PromptToRegisterDevice(2);
                        } else {
                            PromptToRegisterDevice(3);
                        }

                    } else {
                        // Only dialog type 4 waits on the connection check; types 2 and 3 are
                        // shown whatever Lib.WarnIfNoConnection would return.
                        if (Lib.WarnIfNoConnection()) {
                            PromptToRegisterDevice(4);
                        }
                    }
                }
            }
        }catch (Exception err){

        }

    }

    /**
     * In the drawer style the drawer close is broadcast first, but unlike the CheckinActivity path
     * the dialog is shown at once, with no Const.DrawerCloseDelay wait.
     */
    private void PromptToRegisterDevice(int iDialogType) {
        if (style == Style.drawer) {
            Intent intentAction = new Intent();
            intentAction.setAction("com.garrorex.drawer.action.CLOSE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intentAction);
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        RegisterDeviceDialogFragment pm = RegisterDeviceDialogFragment.newInstance(iDialogType, true);
        // The fragment's context field is assigned directly after newInstance and before show.
        pm.context = context;
        pm.show(fm, null);
    }
}
