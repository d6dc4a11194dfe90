/*
 * Builds a navigation tile for the hot yoga page and opens that page in WebPageActivity when
 * tapped. Each constructor passes its arguments to HomepageTileWidget and then calls init, which
 * stores the context and host activity and runs draw at once, so the layout is inflated and styled
 * during construction. draw picks a layout by style, fills text, colors and icon from parameters
 * in every style but bottom, and wires the tap to processOnClick. processOnClick closes the drawer
 * by local broadcast and logs the tap. It then opens the zone's landing page only when a saved
 * zone exists and Lib.WarnIfNoConnection returns true.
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

import com.garrorex.api.MyZone;
import com.garrorex.app.Const;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.G2TextLib;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

public class HomepageTileHotYogaWidget extends HomepageTileWidget {
    private Context context;
    FragmentActivity activity;


    public HomepageTileHotYogaWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileHotYogaWidget(Context context, Style pStyle) {
        super(context, pStyle);
        // style is set before init because draw, which runs inside init, chooses its layout from
        // style.
        style = pStyle;
        init(context, null);
    }

    public HomepageTileHotYogaWidget(Context context, Style pStyle, HomePageParameter pParameters) {
        super(context, pStyle, pParameters);
        init(context, null);
    }

    public HomepageTileHotYogaWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileHotYogaWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public HomepageTileHotYogaWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }
    /**
     * Must stay the last step of every constructor, since draw reads style and parameters and
     * needs their final values; the cast below throws ClassCastException if the view is built with
     * a context that is not a FragmentActivity.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        activity = (FragmentActivity)getContext();
        draw();
    }

    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;

        // Case order does not matter in a Java switch: homepage2, bottom and drawer get their own
        // layouts, and any other style, homepage included, uses the default tile layout. Inflating
        // with attachToRoot true returns this widget, so view is this.
        switch (style){
            case homepage2:
                view = inflater.inflate(R.layout.homepage_tile_hotyoga2, this, true);
                break;
            default:
                view = inflater.inflate(R.layout.homepage_tile_hotyoga, this, true);
                break;
            case bottom:
                view = inflater.inflate(R.layout.bottomnav_hotyoga_widget, this, true);
                break;
            case drawer:
                view = inflater.inflate(R.layout.drawer_list, this, true);
                break;
        }

        // The bottom style wires the tap before the parameters check, so a bottom tile stays
        // clickable with null parameters; every other style returns early on null and gets no
        // click handler.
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

                imgIcon.setImageResource(R.drawable.hotyoga_small);
                if (parameters.iconColor != null){
                    imgIcon.setColorFilter(Color.parseColor(parameters.iconColor));
                }

                // A null, empty or whitespace-only textLine2 leaves the name as textLine1 alone;
                // otherwise the two lines join with one space, so "Hot" and "Yoga" give "Hot
                // Yoga".
                if (parameters.textLine2 != null && parameters.textLine2.trim().length() > 0) {
                    txtName.setText(G2TextLib.formatText(parameters.textLine1 + " " + parameters.textLine2));
                }else{
                    txtName.setText(G2TextLib.formatText(parameters.textLine1));
                }
                if (parameters.text1Color != null && parameters.text1Color.trim().length() > 0){
                    // The name is tinted with text1Color when it is set.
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
                // Unlike the drawer branch, this branch parses its colors without null or empty
                // checks, so text1Color, iconColor, and text2Color when textLine2 is non-empty,
                // must be strings Color.parseColor accepts, or draw throws.
                tvLine1.setTextColor(Color.parseColor(parameters.text1Color));

                if (parameters.textLine2.length() > 0){
                    TextView tvLine2 =  (TextView) view.findViewById(R.id.tvLine2);
                    tvLine2.setText(G2TextLib.formatText(parameters.textLine2));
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

        // The close-drawer broadcast goes out on every tap, in any style, before the zone and
        // connection checks.
        Intent intentAction = new Intent();
        intentAction.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentAction);

        AnalyticsLib.TrackHome("home", "hotYoga", "");
        // If no zone has been saved under "myzone", the page is not opened.
        MyZone zone = (MyZone) new Util().LoadObject(context, "myzone");
        if (zone != null && Lib.WarnIfNoConnection()) {
            final Intent intHotYoga = new Intent(context, WebPageActivity.class);
            intHotYoga.putExtra("url", zone.HotYogaLandingPageURL);
            // In the drawer style the start is posted on a Handler and delayed by
            // Const.DrawerCloseDelay, giving the drawer closed by the broadcast that long before
            // the page opens; other styles start it at once.
            if (style == Style.drawer) {
                new Handler().postDelayed(new Runnable() {public void run() {
                    context.startActivity(intHotYoga);
                }}, Const.DrawerCloseDelay);
            }else{
                context.startActivity(intHotYoga);
            }
        }
    }

}
