/*
 * Renders the About tile in one of three layouts chosen by style; when tapped, it records an
 * analytics event and opens AboutActivity. All constructors call init, which inflates the layout
 * for the current style. Only when parameters is non-null does it then apply the configured text,
 * colors and click handler. The drawer style builds a compact row whose icon and label are filled
 * here, while other styles fill separate line views on a framed tile. A tap always broadcasts the
 * drawer-close action first; only the drawer style delays the activity start by
 * Const.DrawerCloseDelay.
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

import com.garrorex.app.Const;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.about.AboutActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.G2TextLib;
import com.lib.AnalyticsLib;

public class HomepageTileAboutWidget extends HomepageTileWidget {
    FragmentActivity activity;
    /**
     * Constructor context, used for inflation, broadcasts and startActivity.
     */
    private Context context;


    public HomepageTileAboutWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileAboutWidget(Context context, Style style) {
        super(context, style);
        // Reassigns style after the super call so that draw, reached through init, switches on the
        // requested style.
        this.style = style;
        init(context, null);
    }

    public HomepageTileAboutWidget(Context context, Style style, HomePageParameter parms) {
        super(context, style, parms);
        init(context, null);
    }

    public HomepageTileAboutWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileAboutWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }
    
    public HomepageTileAboutWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Common to all constructors; attrs is not read. The FragmentActivity cast throws if the
     * widget is not created with an activity context.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        activity = (FragmentActivity) getContext();
        draw();
    }
    private void draw() {

        View v;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Any style other than drawer or homepage2, homepage included, falls to the default tile
        // layout.
        switch (style) {
            case drawer:
                v = inflater.inflate(R.layout.drawer_list, this, true);
                break;
            case homepage2:
                v = inflater.inflate(R.layout.homepage_tile_about2, this, true);
                break;
            default:
                v =  inflater.inflate(R.layout.homepage_tile_about, this, true);
                break;
        }


        // Without parameters the layout is inflated but no text, colors or click listener are set,
        // so the tile does nothing when tapped.
        if (parameters != null) {
            if (style == Style.drawer) {
                TextView textView = (TextView) v.findViewById(R.id.txtName);
                ImageView image = (ImageView) v.findViewById(R.id.imgIcon);

                image.setImageResource(R.drawable.about_small);


                // In the drawer row, icon tint and text color are optional: a null iconColor or a
                // blank text1Color keeps the layout's defaults.
                if (parameters.iconColor != null) {
                    image.setColorFilter(Color.parseColor(parameters.iconColor));
                }

                // Both lines join into one label: textLine1 "About" and textLine2 "Us" give "About
                // Us". A textLine2 of "  " trims to empty, so only "About" is shown.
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

            // Only the homepage style tints the frame background; homepage2 keeps its drawable as
            // inflated. SRC_IN paints borderColor wherever the drawable is opaque, keeping its
            // shape.
            if (style == Style.homepage) {
                Drawable drawable = btnAction.getBackground();
                drawable.setColorFilter(Color.parseColor(parameters.borderColor), PorterDuff.Mode.SRC_IN);
            }

            TextView tLabel = (TextView) v.findViewById(R.id.tvLine1);
                tLabel.setText(G2TextLib.formatText(parameters.textLine1));
            // Outside the drawer row the colors are parsed without checks. text1Color, text2Color,
            // iconColor and borderColor must therefore hold strings that Color.parseColor accepts,
            // such as "#RRGGBB"; otherwise it throws IllegalArgumentException.
            tLabel.setTextColor(Color.parseColor(parameters.text1Color));

                // The second line view is filled only when textLine2 is non-empty, otherwise it
                // keeps its layout text; textLine2 must be non-null here.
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
        Intent local = new Intent();
        local.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(local);

        // The analytics event is sent on every tap, whatever the style, before the activity
        // starts.
        AnalyticsLib.TrackHome("home", "about", "");
        final Intent intent = new Intent(context, AboutActivity.class);

        // Only the drawer case waits, so the drawer can close before AboutActivity appears; tiles
        // outside the drawer open immediately.
        if (style == Style.drawer) {
            // Handler() uses the click thread's Looper, so startActivity runs on the UI thread
            // after Const.DrawerCloseDelay milliseconds.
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
}
