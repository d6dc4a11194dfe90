/*
 * Builds a navigation tile that opens the membership screen, in a layout chosen by style. Each
 * constructor calls init, which keeps the context and calls draw once. draw inflates the layout,
 * applies text and colours from parameters, and attaches processOnClick to btnAction. A click
 * broadcasts a drawer-close action, records an analytics event and starts MembershipActivity, with
 * a delay for the drawer style.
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
import com.garrorex.garrorex.membership.MembershipActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.G2TextLib;
import com.lib.AnalyticsLib;


public class HomepageTileMyAccountWidget extends HomepageTileWidget {

    private Context context;

    FragmentActivity activity;

    public HomepageTileMyAccountWidget(Context context) {
        super(context);
        init(context, null);
    }


    public HomepageTileMyAccountWidget(Context context, Style style) {
        super(context, style);
        this.style=style;
        init(context, null);
    }

    public HomepageTileMyAccountWidget(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context, null);
    }

    public HomepageTileMyAccountWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileMyAccountWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileMyAccountWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {

        this.context = context;
        // The cast requires the context to be a FragmentActivity; any other context makes
        // construction throw ClassCastException.
        activity = (FragmentActivity) getContext();
        draw();

    }

    private void draw() {

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View root=null;
        // Inflating with attachToRoot true makes the layout a child of this view and returns this
        // view as root. style must be non-null here, or the enum switch throws
        // NullPointerException.
        switch (style) {
            case bottom:
                root = inflater.inflate(R.layout.bottomnav_membership_widget, this, true);
                break;
            case drawer:
                root = inflater.inflate(R.layout.drawer_list, this, true);
                break;
            case homepage2:
                root = inflater.inflate(R.layout.homepage_tile_myaccount2, this, true);
                break;
            default:
                root = inflater.inflate(R.layout.homepage_tile_myaccount, this, true);
                break;
        }

        // The bottom style needs no parameters and only wires the click. Other styles apply
        // parameters and wire the click only when parameters is non-null, so without parameters
        // those tiles ignore taps.
        if (style==Style.bottom) {
            LinearLayout btnAction = (LinearLayout) root.findViewById(R.id.btnAction);
            btnAction.setOnClickListener(new  OnClickListener() {
                @Override
                public void onClick(View view) {
                    processOnClick();
                }
            });

        }
        else if (this.parameters != null) {

             if (style==Style.drawer) {
                TextView txtName = (TextView) root.findViewById(R.id.txtName);
                ImageView imgIcon = (ImageView) root.findViewById(R.id.imgIcon);
                imgIcon.setImageResource(R.drawable.myaccount_small);

                //set properties
                if (this.parameters.iconColor != null) {
                    imgIcon.setColorFilter(Color.parseColor(this.parameters.iconColor));
                }
                // Drawer entries join both lines into one label with a space when textLine2 is not
                // blank; for example, "My" and "Account" become "My Account" before formatText.
                if (this.parameters.textLine2 != null && this.parameters.textLine2.trim().length() > 0)
                    txtName.setText(G2TextLib.formatText(this.parameters.textLine1 + " " + this.parameters.textLine2));
                else
                    txtName.setText(G2TextLib.formatText(this.parameters.textLine1));

                 // The label colour does not depend on any state; a null or blank text1Color keeps
                 // the layout's colour.
                 if (this.parameters.text1Color != null && this.parameters.text1Color.trim().length() > 0) {
                    txtName.setTextColor(Color.parseColor(this.parameters.text1Color));
                }

                LinearLayout btnAction = (LinearLayout) root.findViewById(R.id.btnAction);
                btnAction.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        processOnClick();
                    }
                });
            }
            else
            {
                //set properties
                FrameLayout btnAction = (FrameLayout) root.findViewById(R.id.btnAction);

                // Only homepage recolours the tile background, applying borderColor with SRC_IN.
                if (style==Style.homepage) {
                    Drawable mDrawable;
                    mDrawable = btnAction.getBackground();
                    mDrawable.setColorFilter(Color.parseColor(this.parameters.borderColor), PorterDuff.Mode.SRC_IN);
                }

                // On the tile path text1Color, textLine2 and iconColor are used without null
                // checks, so parameters must supply them. Color.parseColor throws
                // IllegalArgumentException for text it cannot parse.
                TextView tv = (TextView) root.findViewById(R.id.tvLine1);
                tv.setText(G2TextLib.formatText(this.parameters.textLine1));
                tv.setTextColor(Color.parseColor(this.parameters.text1Color));

                if (this.parameters.textLine2.length() > 0) {
                    tv = (TextView) root.findViewById(R.id.tvLine2);
                    tv.setText(G2TextLib.formatText(this.parameters.textLine2));
                    tv.setTextColor(Color.parseColor(this.parameters.text2Color));
                }


                // The icon is always tinted on this path, whereas the drawer path tints it only
                // when iconColor is non-null.
                ImageView imgIcon = (ImageView) root.findViewById(R.id.imgIcon);
                imgIcon.setColorFilter(Color.parseColor(this.parameters.iconColor));

                //process click
                btnAction.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        processOnClick();
                    }
                });
            }
        }
    }

    private void processOnClick() {
        {   // close side drawers if applicable
            Intent intent = new Intent();
            intent.setAction("com.garrorex.drawer.action.CLOSE");
            // Local broadcast sent on every click, so any open side drawer in this process can
            // close.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        //analytics
        AnalyticsLib.TrackHome("home", "myAccount","");

        final Intent i = new Intent(context, MembershipActivity.class);

        // The drawer style posts the start on a Handler bound to the clicking thread's looper, to
        // run Const.DrawerCloseDelay milliseconds later. Other styles start MembershipActivity at
        // once.
        if (style == Style.drawer) {
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    context.startActivity(i);
                }
            };

            handler.postDelayed(r,Const.DrawerCloseDelay);
        }
        else {
            context.startActivity(i);
        }



    }
}
