/*
 * Renders the at-home workouts tile in the layout chosen by style and opens PTVideoListActivity
 * only for users who pass a login and training-entitlement check. Construction goes through init,
 * which inflates the layout and, only when parameters is non-null, applies text, colors and the
 * click handler. A tap broadcasts the drawer-close action, loads the stored MyZone and
 * CustomerBasic objects, records an analytics event and then decides whether to navigate. In
 * drawer style the activity start waits Const.DrawerCloseDelay so the drawer closes first. A user
 * who fails the check stays on the current screen.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.api.CustomerBasic;
import com.garrorex.api.MyZone;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Const;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.ptvideos.PTVideoListActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.G2TextLib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

public class HomepageTileAtHomeClassWidget extends HomepageTileWidget {
    FragmentActivity activity;
    private Context context;


    public HomepageTileAtHomeClassWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileAtHomeClassWidget(Context context, Style style) {
        super(context, style);
        // Reassigned so that draw, which runs from init, sees the requested style.
        this.style = style;
        init(context, null);
    }

    public HomepageTileAtHomeClassWidget(Context context, Style style, HomePageParameter parms) {
        super(context, style, parms);
        init(context, null);
    }

    public HomepageTileAtHomeClassWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileAtHomeClassWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }



    /**
     * attrs is unused, and the FragmentActivity cast requires an activity context.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        activity = (FragmentActivity) getContext();
        draw();
    }
    private void draw() {

        View v;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // drawer and homepage2 have their own layouts; every other style, homepage included, uses
        // the default tile.
        switch (style) {
            case drawer:
                v = inflater.inflate(R.layout.drawer_list, this, true);
                break;
            case homepage2:
                v = inflater.inflate(R.layout.homepage_tile_athomeworkouts2, this, true);
                break;
            default:
                v =  inflater.inflate(R.layout.homepage_tile_athomeworkouts, this, true);
                break;
        }


        // A null parameters leaves the tile inflated but without text, colors or click handling.
        if (parameters != null) {
            if (style == Style.drawer) {
                TextView textView = (TextView) v.findViewById(R.id.txtName);
                ImageView image = (ImageView) v.findViewById(R.id.imgIcon);

                // Drawer rows get the small icon from code, while tile layouts supply their own
                // icon and only tint it below.
                image.setImageResource(R.drawable.athome_workouts_small);


                if (parameters.iconColor != null) {
                    image.setColorFilter(Color.parseColor(parameters.iconColor));
                }

                // Example: textLine1 "At Home" and textLine2 "Workouts" produce the single label
                // "At Home Workouts"; a blank textLine2 leaves just "At Home".
                if (parameters.textLine2 != null && parameters.textLine2.trim().length() > 0) {
                    textView.setText(G2TextLib.formatText(parameters.textLine1 + " " + parameters.textLine2));
                } else {
                    textView.setText(G2TextLib.formatText(parameters.textLine1));
                }

                if (parameters.text1Color != null && parameters.text1Color.trim().length() > 0) {
                    textView.setTextColor(Color.parseColor(parameters.text1Color));
                }

                ((LinearLayout) v.findViewById(R.id.btnAction)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processOnClick();
                    }
                });

            } else {

                FrameLayout btnAction;
                btnAction = (FrameLayout) v.findViewById(R.id.btnAction);

                // SRC_IN tints the frame background with borderColor while keeping its shape;
                // homepage2 keeps its drawable as inflated.
                if (style == Style.homepage) {
                    Drawable drawable = btnAction.getBackground();
                    drawable.setColorFilter(Color.parseColor(parameters.borderColor), PorterDuff.Mode.SRC_IN);
                }

                TextView tLabel = (TextView) v.findViewById(R.id.tvLine1);
                tLabel.setText(G2TextLib.formatText(parameters.textLine1));
                // Tile styles parse text1Color, text2Color, iconColor and borderColor
                // unconditionally, so each must be a valid color string. Otherwise
                // Color.parseColor throws IllegalArgumentException out of the constructor.
                tLabel.setTextColor(Color.parseColor(parameters.text1Color));

                // tvLine2 is set only for a non-empty textLine2, which must not be null here.
                if (parameters.textLine2.length() > 0) {
                    tLabel = (TextView) v.findViewById(R.id.tvLine2);
                    tLabel.setText(G2TextLib.formatText(parameters.textLine2));
                    tLabel.setTextColor(Color.parseColor(parameters.text2Color));
                }

                ImageView iIcon = (ImageView) v.findViewById(R.id.imgIcon);
                iIcon.setColorFilter(Color.parseColor(parameters.iconColor));

                btnAction.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        processOnClick();
                    }
                });
            }

        }
    }

    private void processOnClick() {

        // The close broadcast is sent before any check, so the drawer closes even when the tap
        // does not navigate.
        Intent local = new Intent();
        local.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(local);

        try {
            AppUtil cLib = new AppUtil();
            Util util = new Util();

            // Both objects are read back through Util.LoadObject under the keys "myzone" and
            // "CustomerBasic", on every tap.
            MyZone mzObj = (MyZone) util.LoadObject(context, "myzone");
            CustomerBasic cBasic = (CustomerBasic) util.LoadObject(context,
                    "CustomerBasic");

            // PT videos count as enabled only when a MyZone object was loaded and its
            // IsPTVideosEnabled equals 1; a missing object leaves the flag false.
            Boolean PtVideosEnabled = false;
            if (mzObj != null) {
                PtVideosEnabled = (mzObj.IsPTVideosEnabled == 1);
            }

            // Analytics is recorded before the access check, so every tap is counted whether or
            // not the list opens.
            AnalyticsLib.TrackHome("home","athomeworkouts","");

            // Because && binds tighter than ||, access needs a login plus one of three things: PT
            // videos enabled with HasTraining, HasUnlimitedTraining, or
            // HasUnlimitedPrivateTraining. Example: logged in, PT videos disabled and
            // HasUnlimitedTraining true opens the list; when logged out it never opens.
            if (loggedIn && (PtVideosEnabled && cBasic.HasTraining
                    || cBasic.HasUnlimitedTraining || cBasic.HasUnlimitedPrivateTraining)) {

                final Intent intent = new Intent(context, PTVideoListActivity.class);
                intent.putExtra("CategoryID", 0);
                intent.putExtra("STUDIOZONEFLAG", false);

                // Only drawer taps wait Const.DrawerCloseDelay milliseconds, so the drawer closes
                // before the list opens.
                if (style == Style.drawer) {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            context.startActivity(intent);
                        }
                    }, Const.DrawerCloseDelay);
                } else {
                    context.startActivity(intent);
                }
            }

        } catch (Exception ex) {
            // Exceptions thrown inside the try, such as from loading the objects or the access
            // checks, are printed and the tap ends there. The delayed start runs later, outside
            // this block.
            ex.printStackTrace();
        }
    }

}
