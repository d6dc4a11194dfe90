/*
 * Builds a navigation tile that inflates one of three layouts picked by its style, fills it from a
 * HomePageParameter, and opens a web page when tapped. Each constructor first lets the superclass
 * set style, parameters and the login flag. Then init stores the context and calls draw, so the
 * style must be final before init runs. A tap broadcasts the drawer close action and reads a
 * MyZone object saved under "myzone". It then opens WebPageActivity with that object's stretch
 * landing page URL, after a delay when the tile sits in the drawer.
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

public class HomepageTileStretchWidget extends HomepageTileWidget
{
    /**
     * Context given to the constructor; draw and processOnClick use it to inflate layouts, send
     * the broadcast and start activities, so init sets it before calling draw.
     */
    private Context context;
    FragmentActivity activity;

    public HomepageTileStretchWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileStretchWidget(Context context, Style style) {
        super(context,style);
        // The superclass constructor taking a Style does not store it, so this assignment is what
        // makes draw pick the requested layout.
        this.style = style;
        init(context, null);
    }

    public HomepageTileStretchWidget(Context context, Style style, HomePageParameter parameters) {
        super(context,style,parameters);
        init(context, null);
    }


    public HomepageTileStretchWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileStretchWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileStretchWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // The view's context must be a FragmentActivity; any other context makes this cast throw
        // ClassCastException during construction.
        activity = (FragmentActivity) getContext();
        draw();
    }

    private void draw()
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view;

        switch (style)
        {
            case drawer:
                // Inflating with attachToRoot true adds the layout under this widget and returns
                // this widget, so the later lookups by id search the tile's own children.
                view = inflater.inflate(R.layout.drawer_list, this, true);
                break;
            case homepage2:
                view = inflater.inflate(R.layout.homepage_tile_stretch2, this, true);
                break;
            default:
                view = inflater.inflate(R.layout.homepage_tile_stretch, this, true);
                break;
        }

        // Without parameters the layout stays as inflated, with no text, colors or click listener;
        // only the constructor taking a HomePageParameter supplies them.
        if (parameters == null)
        {
            return;
        }

        if (style == Style.drawer)
        {
            TextView txtName = view.findViewById(R.id.txtName);
            ImageView imgIcon = view.findViewById(R.id.imgIcon);
            imgIcon.setImageResource(R.drawable.amen_stretch);
            if (parameters.iconColor != null) {
                imgIcon.setColorFilter(Color.parseColor(parameters.iconColor));
            }

            // Drawer rows show a single line: a non-blank textLine2 is appended after a space, so
            // "Stretch" and "Zone" become "Stretch Zone" before formatting.
            if (parameters.textLine2 != null && parameters.textLine2.trim().length() > 0) {
                txtName.setText(G2TextLib.formatText(parameters.textLine1 + " " + parameters.textLine2));
            } else {
                txtName.setText(G2TextLib.formatText(parameters.textLine1));
            }

            // A null or blank text1Color keeps the layout's own text color; any other value must
            // be a color Color.parseColor accepts, or it throws IllegalArgumentException.
            if(parameters.text1Color != null && parameters.text1Color.trim().length() > 0 )
            {
                txtName.setTextColor(Color.parseColor(parameters.text1Color));
            }




            LinearLayout btnAction = view.findViewById(R.id.btnAction);
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    processOnClick();
                }
            });
        }
        else {
            FrameLayout btnAction = view.findViewById(R.id.btnAction);

            // Only the homepage style tints the button background with borderColor; SRC_IN keeps
            // the drawable's shape but replaces its colors, while homepage2 keeps the layout's
            // background.
            if (style == Style.homepage) {
                btnAction.getBackground().setColorFilter(Color.parseColor(parameters.borderColor), PorterDuff.Mode.SRC_IN);
            }

            TextView txt1 = view.findViewById(R.id.tvLine1);
            txt1.setText(G2TextLib.formatText(parameters.textLine1));
            // In this branch text1Color, text2Color and iconColor are parsed without null checks,
            // so these styles need all three set to colors Color.parseColor accepts.
            txt1.setTextColor(Color.parseColor(parameters.text1Color));

            // textLine2 must be non-null here; an empty line leaves tvLine2 as inflated.
            if (parameters.textLine2.length() > 0)
            {
                TextView txt2 = view.findViewById(R.id.tvLine2);
                txt2.setText(G2TextLib.formatText(parameters.textLine2));
                txt2.setTextColor(Color.parseColor(parameters.text2Color));
            }

            ImageView imgIcon = view.findViewById(R.id.imgIcon);
            imgIcon.setColorFilter(Color.parseColor(parameters.iconColor));

            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    processOnClick();
                }
            });

        }
    }

    private void processOnClick() {
        String url = null;
        Intent intent = new Intent();
        // Sent before anything else so a receiver registered with LocalBroadcastManager can start
        // closing the drawer; it goes out even when no page is opened afterwards.
        intent.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        // The page is opened only when Lib.WarnIfNoConnection returns true; otherwise the tap ends
        // after the broadcast.
        if (Lib.WarnIfNoConnection()) {

            Util u = new Util();
            // If no MyZone object was saved under "myzone", the page is not opened.
            MyZone myZone = (MyZone) u.LoadObject(context, "myzone");
            if (myZone == null) return;

            url = myZone.StretchLandingPageURL;

            final Intent webIntent = new Intent(this.context, WebPageActivity.class);
            webIntent.putExtra("url", url);

            // In the drawer, the start waits Const.DrawerCloseDelay milliseconds on a Handler
            // bound to the thread handling the click, so the drawer can close first; other styles
            // start the page at once.
            if (style == Style.drawer) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(webIntent);
                    }
                }, Const.DrawerCloseDelay);
            } else {
                context.startActivity(webIntent);
            }
        }
    }
}
