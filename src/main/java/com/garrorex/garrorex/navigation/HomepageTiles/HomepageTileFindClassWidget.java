/*
 * Builds the "find a class" tile used on the homepage, in the bottom bar and in the navigation
 * drawer, and routes a tap to the right class-search screen. Each constructor calls init, and init
 * runs draw once: draw inflates a layout chosen by style, applies the HomePageParameter text and
 * colours, and wires the click to processOnClick. processOnClick weighs location availability, the
 * fine-location permission and a saved preference, then opens FindClassDialog, asks the host
 * BaseActivity for permission, or starts FindClassGPSIntermediate. When permission was requested,
 * the host reports back through OnPermessionPromptResult, which opens the dialog or falls back to
 * the by-type class list.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.BaseActivity;
import com.garrorex.app.GPSTracker;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.search.findclass.FindClassByTypeListActivity;
import com.garrorex.garrorex.search.findclass.FindClassDialog;
import com.garrorex.garrorex.search.findclass.FindClassGPSIntermediate;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.G2TextLib;

public class HomepageTileFindClassWidget extends HomepageTileWidget implements PermissionsPromptInterface {

    /**
     * Context handed to the constructor, kept for inflation, broadcasts, preferences and starting
     * activities.
     */
    private Context context;
    /**
     * Same host cast to FragmentActivity; used for the dialog's fragment manager and the
     * permission-rationale check.
     */
    FragmentActivity activity;
    /**
     * This widget as the permission callback, passed to PromptForPermission so the outcome arrives
     * in OnPermessionPromptResult.
     */
    private PermissionsPromptInterface thisFragment;

    public HomepageTileFindClassWidget(Context context) {
        super(context);
        init(context, null);

    }


    public HomepageTileFindClassWidget(Context context, Style style){
        super(context, style);
        // draw switches on style, so it has to be set before init runs.
        this.style = style;
        init(context, null);

    }

    public HomepageTileFindClassWidget(Context context, Style style, HomePageParameter parameter){
        super(context, style, parameter);
        init(context, null);

    }


    public HomepageTileFindClassWidget(Context context, AttributeSet attrs){
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileFindClassWidget(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public HomepageTileFindClassWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }



    private void init(Context context, AttributeSet attrs){

        this.context = context;
        // The host context must be a FragmentActivity, or this cast throws ClassCastException
        // while the view is being built.
        activity = (FragmentActivity) getContext();
        thisFragment = this;
        draw();
    }

    private void draw(){

        // Inflate a layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Default used for the homepage style and any style not matched below; bottom, drawer and
        // homepage2 each swap in their own layout.
        int layout = R.layout.homepage_tile_findclass;
        View view = null;

        switch (style){
            case bottom:
                layout = R.layout.bottomnav_find_class_widget;
                // With attachToRoot true, inflate returns this widget, so the later findViewById
                // calls search the freshly added children.
                view = inflater.inflate(layout, this, true);
                break;
            case drawer:
                layout = R.layout.drawer_list;
                view = inflater.inflate(layout, this, true);
                break;
            case homepage2:
                layout = R.layout.homepage_tile_findclass2;
                view = inflater.inflate(layout, this, true);
                break;
            default:
                view = inflater.inflate(layout, this, true);
                break;
        }


        // The bottom bar ignores parameters and only needs its click wired, so it works even when
        // no parameters were supplied.
        if(style == Style.bottom){
            ((LinearLayout)view.findViewById(R.id.btnAction)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    processOnClick();
                }
            });
        }
        else  if(parameters != null) {

            // The drawer row uses the shared drawer_list layout, so its icon is set here and every
            // parameter colour is optional.
            if (style == Style.drawer) {
                TextView label = view.findViewById(R.id.txtName);
                ImageView img = (ImageView) view.findViewById(R.id.imgIcon);
                img.setImageResource(R.drawable.find_class_small);

                if(parameters.iconColor != null){
                    img.setColorFilter(Color.parseColor(parameters.iconColor));
                }

                // A non-blank second line is joined onto the first with a space, e.g. "Find" and
                // "Class" give the single label "Find Class".
                if(parameters.textLine2 != null && parameters.textLine2.trim().length()>0){
                    label.setText(G2TextLib.formatText(parameters.textLine1 + " " + parameters.textLine2));
                }else{
                    label.setText(G2TextLib.formatText(parameters.textLine1));
                }

                if(parameters.text1Color != null && parameters.text1Color.trim().length()>0) {
                    label.setTextColor(Color.parseColor(parameters.text1Color));
                }


                ((LinearLayout)view.findViewById(R.id.btnAction)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        processOnClick();
                    }
                });
            }else{

                // In the tile layouts btnAction is a FrameLayout, while the bottom and drawer
                // layouts use a LinearLayout; the casts must match the inflated layout.
                FrameLayout btnAction = (FrameLayout) view.findViewById(R.id.btnAction);
                if(style == Style.homepage){
                    // SRC_IN keeps the background's shape and alpha but replaces its colour with
                    // the border colour; only the homepage style is tinted.
                    btnAction.getBackground().setColorFilter(Color.parseColor(parameters.borderColor), PorterDuff.Mode.SRC_IN);
                }
                TextView txtLine1 = (TextView)view.findViewById(R.id.tvLine1);

                txtLine1.setText(G2TextLib.formatText(parameters.textLine1));
                // Unlike the drawer branch, these colours are parsed without checks;
                // Color.parseColor throws IllegalArgumentException for an unrecognised string such
                // as an empty one.
                txtLine1.setTextColor(Color.parseColor(parameters.text1Color));

                // When the second line is empty, tvLine2 keeps whatever the layout defines.
                if (parameters.textLine2.length() > 0) {
                    TextView txtLine2 = (TextView) view.findViewById(R.id.tvLine2);
                    txtLine2.setText(G2TextLib.formatText(parameters.textLine2));
                    txtLine2.setTextColor(Color.parseColor(parameters.text2Color));
                }

                ImageView img = (ImageView)view.findViewById(R.id.imgIcon);
                img.setColorFilter(Color.parseColor(parameters.iconColor));

                btnAction.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        processOnClick();
                    }
                });

            }
        }
    }

    private void processOnClick(){

        // close the drawer
        Intent closeDrawer = new Intent();
        closeDrawer.setAction("com.garrorex.drawer.action.CLOSE");
        // Sent on every tap whatever the style, so an open drawer closes before the next screen or
        // dialog appears.
        LocalBroadcastManager.getInstance(context).sendBroadcast(closeDrawer);


        // Checked up front so it can be combined with the location-service probe below.
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

        // The tracker is only a one-off probe: canGetLocation is read and tracking is stopped
        // straight away.
        GPSTracker tracker = new GPSTracker(context);
        boolean locationEnabled = tracker.canGetLocation();
        tracker.stopUsingGPS();
        // Routing: location on with permission opens the dialog; location on without permission
        // prompts for it; location off opens the dialog if clubGPSPopup is set, otherwise the GPS
        // intermediate screen.
        if (locationEnabled) {

            // The prompt in the else branch needs the context to be a BaseActivity; its result
            // comes back through thisFragment with request id 1.
            if(permissionCheck == PackageManager.PERMISSION_GRANTED){ //have permission
                showFindClassDialog();
            }else{
                ((BaseActivity)context).PromptForPermission(thisFragment, Manifest.permission.ACCESS_FINE_LOCATION, true, 1);
            }

        }else{

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Defaults to false, so until this preference is stored a tap with location off goes
            // to the intermediate screen.
            boolean clubPopupPref = prefs.getBoolean("clubGPSPopup", false);

            if (clubPopupPref) {
                showFindClassDialog();
            } else {

                Intent clubintent = new Intent(context, FindClassGPSIntermediate.class);
                // NO_HISTORY keeps the intermediate screen off the back stack once the user leaves
                // it.
                clubintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(clubintent);
            }
        }

    }



    private void showFindClassDialog(){
        DialogFragment clubdialog = new FindClassDialog();
        Bundle bundle = new Bundle();
        // Marks the dialog as opened from the home navigation.
        bundle.putString("source", "home");
        clubdialog.setArguments(bundle);
        clubdialog.show(activity.getSupportFragmentManager(), "Find Class Dialog");
    }


    /**
     * permissionId is not consulted, so every result is treated as the fine-location request made
     * in processOnClick.
     */
    @Override
    public void OnPermessionPromptResult(boolean success, int permissionId) {

        if (success) { //have permission
            showFindClassDialog();
        } else {

            SharedPreferences sharedPreferences = App.AppContext().getSharedPreferences("private_preferences", 0);
            // Key is "DontAskAgain_" plus the permission name; an unset key counts as false.
            boolean DontAskAgain = sharedPreferences.getBoolean("DontAskAgain_" + Manifest.permission.ACCESS_FINE_LOCATION, false);

            if (DontAskAgain) { // permissioin has been denied

                // go to Find Class by type
                 Intent clubintent = new Intent(context, FindClassByTypeListActivity.class);
                 context.startActivity(clubintent);

            } else {

                // An unset key counts as the first prompt, so a denial with no stored state goes
                // to the by-type list.
                boolean FirstPrompt = sharedPreferences.getBoolean("FirstPrompt_" + Manifest.permission.ACCESS_FINE_LOCATION, true);
                boolean rationalPrompt = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION);
                if (FirstPrompt || rationalPrompt) { //first time for after a not never ask again

                    // go to Find Class by type
                    Intent clubintent = new Intent(context, FindClassByTypeListActivity.class);
                    context.startActivity(clubintent);

                } else {
                    // Reached only after an earlier prompt when the system would show no
                    // rationale; the user is sent to the GPS intermediate screen instead.
                    Intent clubintent = new Intent(context, FindClassGPSIntermediate.class);
                    clubintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    context.startActivity(clubintent);
                }
            }
        }
    }
}
