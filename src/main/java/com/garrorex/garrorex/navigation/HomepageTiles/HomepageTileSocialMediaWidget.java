/*
 * Renders a social-media tile and opens BuzzActivity when it is tapped. Each constructor stores
 * the context and calls draw(). draw() inflates a layout for the inherited style, fills text, icon
 * and colours from the inherited parameters, and points the button at processOnClick(). There is
 * no bottom-navigation case, so every style except drawer and homepage2 uses the default tile
 * layout and the tile branch.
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

import com.garrorex.app.Const;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.buzz.BuzzActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.G2TextLib;
import com.lib.AnalyticsLib;

public class HomepageTileSocialMediaWidget extends HomepageTileWidget {

    /**
     * Constructor context, used to inflate, broadcast and start BuzzActivity.
     */
    private Context context;
    /**
     * Host activity, cast from getContext().
     */
    FragmentActivity activity;

    public HomepageTileSocialMediaWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileSocialMediaWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTileSocialMediaWidget(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context, null);
    }

    public HomepageTileSocialMediaWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileSocialMediaWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileSocialMediaWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Every constructor ends here, so context is stored before draw() reads it. The cast throws
     * ClassCastException unless the widget sits in a FragmentActivity.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        activity = (FragmentActivity) getContext();
        draw();
    }

    /**
     * v is this widget, because the layout attaches to it. With null parameters nothing is wired,
     * so the tile has no click listener.
     */
    private void draw() {
        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(inflater);
        View v;

        switch (this.style) {
            case drawer:
                v = li.inflate(R.layout.drawer_list, this, true);
                break;

            case homepage2:
                v = li.inflate(R.layout.homepage_tile_socialmedia2, this, true);
                break;

            default:
                v = li.inflate(R.layout.homepage_tile_socialmedia, this, true);
                break;
        }

        if (this.parameters != null) {
            if (style == Style.drawer) {
                TextView txtName = v.findViewById(R.id.txtName);

                ImageView imgIcon = v.findViewById(R.id.imgIcon);
                imgIcon.setImageResource(R.drawable.social_small);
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
                    // The text is coloured with text1Color when it is set.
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
                // IllegalArgumentException on a malformed string, and textLine2 is read without a
                // null check.
                final FrameLayout btn = v.findViewById(R.id.btnAction);
                // Only homepage tints the background with borderColor; homepage2 and any other
                // style keep the layout's background.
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

    /**
     * Closes the drawer by local broadcast, records the tap, then starts BuzzActivity with no
     * connectivity or login check. Drawer-style starts wait Const.DrawerCloseDelay, while other
     * styles start at once.
     */
    private void processOnClick() {
        Intent browse = new Intent();
        browse.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(browse);

        AnalyticsLib.TrackHome("home", "social",  "");

        final Intent buzz = new Intent(context, BuzzActivity.class);
        if (style == Style.drawer) {
            // Give the drawer time to close before starting the activity
            new Handler().postDelayed(new Runnable() {
                public void run() { context.startActivity(buzz); }
            }, Const.DrawerCloseDelay);
        }
        else {
            context.startActivity(buzz);
        }
    }
}
