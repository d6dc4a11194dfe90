/*
 * Builds a navigation tile that opens the notifications screen and, when notifications are stored,
 * shows their count as a badge. Each constructor calls init, which keeps the context and calls
 * draw. draw inflates a layout chosen by style, reads the count from NotificationsOpenHelper, and
 * wires the tile's btnAction to processOnClick. Because draw appends a new layout on each call,
 * update clears the children before redrawing, so callers refresh the count through update rather
 * than draw. processOnClick broadcasts a drawer-close action and starts NotificationsActivity,
 * with a delay for the drawer style.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.App;
import com.garrorex.app.Const;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.garrorex.notifications.NotificationsActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.G2TextLib;
import com.garrorex.lib.Lib;
import com.lib.AnalyticsLib;

public class HomepageTileMessagesWidget extends HomepageTileWidget {

    private Context context;

    /**
     * Cast from getContext() in init, so the context passed in must be a FragmentActivity, or
     * construction throws ClassCastException.
     */
    FragmentActivity activity;

    public HomepageTileMessagesWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileMessagesWidget(Context context, Style style) {
        super(context, style);
        // Assigned before init so that draw's switch sees the requested style; style must be
        // non-null by then, or the enum switch throws NullPointerException.
        this.style=style;
        init(context, null);
    }

    public HomepageTileMessagesWidget(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context, null);
    }

    public HomepageTileMessagesWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileMessagesWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileMessagesWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {

        this.context = context;
        activity = (FragmentActivity) getContext();

        draw();

    }

    /**
     * Inflates with attachToRoot true, so every call adds another copy of the layout to this view;
     * update() removes the earlier children first.
     */
    private void draw() {

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View root=null;
        // bottom, drawer and homepage2 each get their own layout, and homepage and any other style
        // share the default tile layout. With attachToRoot true, inflate returns this view, so the
        // findViewById calls below search every child and return the first match, which is why
        // update must remove the old copy first.
        switch (style) {
            case bottom:
                root = inflater.inflate(R.layout.bottomnav_messages_widget, this, true);
                break;
            case drawer:
                root = inflater.inflate(R.layout.drawer_list, this, true);
                break;
            case homepage2:
                root = inflater.inflate(R.layout.homepage_tile_messages2, this, true);
                break;
            default:
                root = inflater.inflate(R.layout.homepage_tile_messages, this, true);
                break;

        }


        // count stored messages
        int msgCount = checkNotifications();

        // Looked up before branching: the drawer branch never touches these, bottom uses only
        // imgMsgCount, and the tile branch uses all three.
        ImageView imgMsgCount = (ImageView) root.findViewById(R.id.imgMsgCount);
        ImageView imgMsg0 = (ImageView) root.findViewById(R.id.imgMsg0);
        ImageView imgMsg1 = (ImageView) root.findViewById(R.id.imgMsg1);

        // Passes 1 under "messages" when at least one notification is stored and 0 when none are;
        // the returned value is not kept.
        if (msgCount > 0) {
            getHomePageParameter("messages", 1);
        } else {
            getHomePageParameter("messages", 0);
        }

        // The bottom style is drawn even when parameters is null, falling back to a fixed red
        // badge. Every other style applies its properties and wires its click only when parameters
        // is set, so with null parameters those tiles show the bare layout and ignore taps.
        if (style==Style.bottom) {
            LinearLayout btnAction = (LinearLayout) root.findViewById(R.id.btnAction);
            btnAction.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    processOnClick();
                }
            });

            if (msgCount > 0) {
                // icon

                Bitmap bmpNotice = null;
                // With a count of 7 and no parameters, the badge text is "7" and the default red
                // fills both colour slots; with parameters, iconColor takes those two slots
                // instead.
                if (parameters==null)
                    bmpNotice= Lib.buildNoticeCountImage(context, Integer.toString(msgCount), "#FFED1C24", 1, "#FFFFFFFF", "#FFED1C24");
                else
                    bmpNotice = Lib.buildNoticeCountImage(context, Integer.toString(msgCount), parameters.iconColor, 1, "#FFFFFFFF", parameters.iconColor);

                imgMsgCount.setImageBitmap(bmpNotice);
                imgMsgCount.setScaleType(ImageView.ScaleType.CENTER_CROP);


                imgMsgCount.setVisibility(VISIBLE);
            }
            else   {
                // GONE rather than INVISIBLE, so the bottom bar reserves no space for a missing
                // badge.
                imgMsgCount.setVisibility(GONE);
            }

        }
        else if (this.parameters != null) {

            if (style==Style.drawer) {
                TextView txtName = (TextView) root.findViewById(R.id.txtName);
                ImageView imgIcon = (ImageView) root.findViewById(R.id.imgIcon);
                imgIcon.setImageResource(R.drawable.messages_small);

                //set properties
                if (this.parameters.iconColor != null) {
                    imgIcon.setColorFilter(Color.parseColor(this.parameters.iconColor));
                }
                if (this.parameters.textLine2 != null && this.parameters.textLine2.trim().length() > 0)
                    txtName.setText(G2TextLib.formatText(this.parameters.textLine1 + " " + this.parameters.textLine2));
                else
                    txtName.setText(G2TextLib.formatText(this.parameters.textLine1));

                // The label turns borderColor while any notification is stored and text1Color
                // otherwise. A null or blank colour keeps the layout's colour, and
                // Color.parseColor throws IllegalArgumentException for text it cannot parse.
                if (msgCount > 0) {

                    if (this.parameters.borderColor != null && this.parameters.borderColor.trim().length() > 0) {
                        txtName.setTextColor(Color.parseColor(this.parameters.borderColor));
                    }
                } else {
                    if (this.parameters.text1Color != null && this.parameters.text1Color.trim().length() > 0) {
                        txtName.setTextColor(Color.parseColor(this.parameters.text1Color));
                    }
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

                // Only the homepage style tints the tile background; SRC_IN recolours the
                // drawable's opaque pixels with borderColor. homepage2 and other styles keep the
                // layout's background.
                if (style==Style.homepage) {
                    Drawable mDrawable;
                    mDrawable = btnAction.getBackground();
                    mDrawable.setColorFilter(Color.parseColor(this.parameters.borderColor), PorterDuff.Mode.SRC_IN);
                }


                // On this path text1Color, textLine2 and, for homepage, borderColor are used
                // without null checks, so the parameters must supply them.
                TextView tv = (TextView) root.findViewById(R.id.tvLine1);
                tv.setText(G2TextLib.formatText(this.parameters.textLine1));
                tv.setTextColor(Color.parseColor(this.parameters.text1Color));

                // An empty textLine2 skips the second line, leaving tvLine2 as the layout defines
                // it.
                if (this.parameters.textLine2.length() > 0) {
                    tv = (TextView) root.findViewById(R.id.tvLine2);
                    tv.setText(G2TextLib.formatText(this.parameters.textLine2));
                    tv.setTextColor(Color.parseColor(this.parameters.text2Color));
                }



                if (msgCount > 0) {
                    // icon

                    Bitmap bmpNotice;

                    // homepage2 always uses a fixed blue badge and ignores iconColor; the other
                    // tile styles take iconColor.
                    if (style==Style.homepage2)
                        bmpNotice = Lib.buildNoticeCountImage(context, Integer.toString(msgCount), "#1E90FF", 1, "#FFFFFFFF", "#1E90FF");
                    else
                        bmpNotice = Lib.buildNoticeCountImage(context, Integer.toString(msgCount), this.parameters.iconColor, 1, "#FFFFFFFF", this.parameters.iconColor);

                    imgMsgCount.setImageBitmap(bmpNotice);
                    imgMsgCount.setScaleType(ImageView.ScaleType.CENTER_CROP);


                    imgMsgCount.setVisibility(VISIBLE);
                    // With messages, homepage2 shows imgMsg0 and hides imgMsg1 but keeps its
                    // space, while other tile styles hide imgMsg0 with its space kept and drop
                    // imgMsg1 from the layout. With no messages, every tile style shows imgMsg0
                    // and hides the badge and imgMsg1 but keeps their space.
                    if (style==Style.homepage2) {
                        imgMsg0.setVisibility(VISIBLE);
                        imgMsg1.setVisibility(INVISIBLE);
                    }
                    else {
                        imgMsg0.setVisibility(INVISIBLE);
                        imgMsg1.setVisibility(GONE);
                    }

                } else {
                    imgMsgCount.setVisibility(INVISIBLE);
                    imgMsg0.setVisibility(VISIBLE);
                    imgMsg1.setVisibility(INVISIBLE);

                }

                if (this.parameters.iconColor != null) {
                    imgMsg0.setColorFilter(Color.parseColor(this.parameters.iconColor));
                    imgMsg1.setColorFilter(Color.parseColor(this.parameters.iconColor));
                }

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
            // Sent on every click, whatever the style, through LocalBroadcastManager, so only
            // receivers in this app process get it.
            Intent intent = new Intent();
            intent.setAction("com.garrorex.drawer.action.CLOSE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        //analytics
        AnalyticsLib.TrackHome("home", "messages","");

        final Intent i = new Intent(context, NotificationsActivity.class);

        // For the drawer style, the activity start is posted on a Handler bound to the clicking
        // thread's looper and runs Const.DrawerCloseDelay milliseconds after the close broadcast.
        // Other styles start the activity at once.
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
        else
            context.startActivity(i);

    }


    /**
     * Redraws, in place of the current content, to refresh the count after notifications change.
     */
    public void update() {
        removeAllViews();
        draw();
    }


    private int checkUnreadNotifications() {
        return NotificationsOpenHelper.getInstance(App.AppContext()).getUnreadNotificationCount();
    }

    /**
     * The badge, the drawer highlight and the "messages" flag all use this total from
     * getNotificationCount, queried through the application context.
     */
    private int checkNotifications() {
        return NotificationsOpenHelper.getInstance(App.AppContext()).getNotificationCount();
    }

}
