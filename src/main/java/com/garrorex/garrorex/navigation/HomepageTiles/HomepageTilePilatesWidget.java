/*
 * Renders a Pilates tile in a style-dependent layout and opens a Pilates landing page in
 * WebPageActivity when it is tapped. Each constructor stores the context and calls draw(). draw()
 * inflates the layout and wires the button to processOnClick(). Outside the bottom style it also
 * fills text, icon and colours from the inherited parameters. The tap handler closes the drawer by
 * local broadcast, records analytics and checks connectivity and the stored MyZone and
 * CustomerBasic. It then builds the page URL with the customer's encrypted ID.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.api.CustomerBasic;
import com.garrorex.api.MyZone;
import com.garrorex.app.Const;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.G2TextLib;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

public class HomepageTilePilatesWidget extends HomepageTileWidget {

    /**
     * Constructor context, used to inflate, load stored objects, broadcast and start
     * WebPageActivity.
     */
    private Context context;
    FragmentActivity activity;

    public HomepageTilePilatesWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTilePilatesWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTilePilatesWidget(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context, null);
    }

    public HomepageTilePilatesWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTilePilatesWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTilePilatesWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Every constructor ends here, so context is set before draw() reads it. The cast throws
     * ClassCastException unless the widget sits in a FragmentActivity.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        activity = (FragmentActivity) getContext();
        draw();
    }

    /**
     * The layout attaches to this widget, so v is the widget itself and each lookup searches its
     * new children. With null parameters, only the bottom style gets a click listener.
     */
    private void draw() {
        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(inflater);
        View v;

        switch (this.style) {
            case bottom:
                v = li.inflate(R.layout.bottomnav_pilates_widget, this, true);
                break;

            case drawer:
                v = li.inflate(R.layout.drawer_list, this, true);
                break;

            case homepage2:
                v = li.inflate(R.layout.homepage_tile_pilates2, this, true);
                break;

            default:
                v = li.inflate(R.layout.homepage_tile_pilates, this, true);
                break;
        }

        if (this.style == Style.bottom) {

            final LinearLayout btn = v.findViewById(R.id.btnAction);
            btn.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    processOnClick();
                }

            });

        }
        else {

            if (this.parameters != null) {
                if (style == Style.drawer) {
                    TextView txtName = v.findViewById(R.id.txtName);

                    ImageView imgIcon = v.findViewById(R.id.imgIcon);
                    imgIcon.setImageResource(R.drawable.amen_pilates);
                    if (parameters.iconColor != null) {
                        imgIcon.setColorFilter(Color.parseColor(parameters.iconColor));
                    }

                    if (parameters.textLine2 != null && parameters.textLine2.trim().length() > 0) {
                        txtName.setText(G2TextLib.formatText(parameters.textLine1 + " " + parameters.textLine2));
                    }
                    else {
                        txtName.setText(G2TextLib.formatText(parameters.textLine1));
                    }

                    if (parameters.text1Color != null && parameters.text1Color.trim().length() > 0) {
                        // text1Color is applied only when it is non-empty.
                        txtName.setTextColor(Color.parseColor(parameters.text1Color));
                    }

                    final LinearLayout btn = v.findViewById(R.id.btnAction);
                    btn.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            processOnClick();
                        }
                    });
                }
                else {
                    // Tile branch: every colour goes through Color.parseColor, which throws
                    // IllegalArgumentException on a malformed string, and textLine2 has length()
                    // called directly, so these parameters must be filled.
                    final FrameLayout btn = v.findViewById(R.id.btnAction);
                    // Only homepage tints the background with borderColor, using SRC_IN to keep
                    // the drawable's shape; homepage2 keeps its own background.
                    if (style == Style.homepage) {
                        btn.getBackground().setColorFilter(Color.parseColor(parameters.borderColor), PorterDuff.Mode.SRC_IN);
                    }

                    TextView line1 = v.findViewById(R.id.tvLine1);
                    line1.setText(G2TextLib.formatText(parameters.textLine1));
                    line1.setTextColor(Color.parseColor(parameters.text1Color));

                    if (parameters.textLine2.length() > 0) {
                        TextView line2 = v.findViewById(R.id.tvLine2);
                        line2.setText(G2TextLib.formatText(parameters.textLine2));
                        line2.setTextColor(Color.parseColor(parameters.text2Color));
                    }

                    ImageView img = v.findViewById(R.id.imgIcon);
                    img.setColorFilter(Color.parseColor(parameters.iconColor));
                    btn.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            processOnClick();
                        }
                    });
                }
            }
        }
    }

    /**
     * Analytics is recorded before the connectivity check, so a tap is tracked even when offline.
     * A false result from Lib.WarnIfNoConnection() ends the tap, and so does a missing stored
     * CustomerBasic or MyZone.
     */
    private void processOnClick() {
        Intent browse = new Intent();
        browse.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(browse);

        AnalyticsLib.TrackHome("home", "pilates",  "");

        if (!Lib.WarnIfNoConnection())
            return;

        Util util = new Util();
        MyZone myZone = (MyZone)util.LoadObject(context, "myzone");
        CustomerBasic customerBasic = (CustomerBasic)util.LoadObject(context, "CustomerBasic");
        if (customerBasic == null || myZone == null) {
            return;
        }

        String url;
        // A '?' at index 1 or later means the landing URL already has a query, so CustId joins
        // with '&'. Otherwise, including a '?' at index 0, '?CustId=' starts the query. E.g. base
        // "page?a=1" gives "page?a=1&CustId=<id>", while base "page" gives "page?CustId=<id>".
        if (myZone.PilatesLandingPageURL.indexOf("?") > 0) {
            url = myZone.PilatesLandingPageURL + "&CustId=" + customerBasic.EncryptedID;
        }
        else {
            url = myZone.PilatesLandingPageURL + "?CustId=" + customerBasic.EncryptedID;
        }

        final Intent webPage = new Intent(context, WebPageActivity.class);
        // The built URL travels to the activity as the "url" extra.
        webPage.putExtra("url", url);
        if (style == Style.drawer) {
            // Give the drawer time to close before starting the activity
            new Handler().postDelayed(new Runnable() {
                public void run() { context.startActivity(webPage); }
            }, Const.DrawerCloseDelay);
        }
        else {
            context.startActivity(webPage);
        }
    }

}
