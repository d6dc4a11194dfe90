/*
 * Builds a home-screen, drawer or bottom-bar tile that opens the court reservation screen. For the
 * two homepage styles it also shows a badge counting upcoming court reservations. Every
 * constructor hands off to init, which records the context and runs draw at once. Because of that,
 * the inherited style and parameters fields must already hold their values when init runs. draw
 * inflates a layout chosen by style, styles it from parameters and wires btnAction to
 * processOnClick. update rebuilds the whole tile, which re-reads and prunes the cached reservation
 * list again.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.annotation.TargetApi;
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
import com.garrorex.app.UpcomingReservation;
import com.garrorex.garrorex.reservation.CTReservationActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.G2TextLib;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HomepageTileCourtsWidget extends HomepageTileWidget {

    /**
     * Context given to the constructor. draw uses it for the inflater and the reservation cache,
     * and processOnClick uses it to broadcast and start activities.
     */
    private Context context;

    public HomepageTileCourtsWidget(Context context) {
        super(context);
        init(context,null);

    }

    public HomepageTileCourtsWidget(Context context, Style style) {
        super(context, style);
        // Assigned again after super, so the inherited style field holds this value before init
        // calls draw.
        this.style = style;
        init(context,null);

    }

    public HomepageTileCourtsWidget(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context,null);

    }

    public HomepageTileCourtsWidget(Context context, AttributeSet attrs) {
        super(context, attrs,  0);
        init(context,attrs);
    }

    public HomepageTileCourtsWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context,attrs);
    }

    @TargetApi(21)
    public HomepageTileCourtsWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }

    /**
     * Host activity, taken by casting getContext(). The tile must be created with a
     * FragmentActivity context, or the cast throws ClassCastException.
     */
    FragmentActivity activity;
    /**
     * Shared by every constructor: it stores the context, resolves the activity and draws once, so
     * the tile has content as soon as it is constructed.
     */
    private void init(Context context, AttributeSet attrs)
    {
        this.context = context;
        activity = ((FragmentActivity) getContext());

        draw();

    }


    /**
     * Inflates into this view with attachToRoot true, so each call adds another copy of the
     * layout; update() removes the old children first.
     */
    private void draw()
    {
        View view = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Any style without its own case, homepage included, gets homepage_tile_courts.
        switch (style) {
            case bottom:
                view = inflater.inflate(R.layout.bottomnav_court_reservation_widget, this, true);
                break;

            case drawer:
                view = inflater.inflate(R.layout.drawer_list, this, true);
                break;

            case homepage2:
                view = inflater.inflate(R.layout.homepage_tile_courts2, this, true);
                break;
            case homepage:
            default:
                view = inflater.inflate(R.layout.homepage_tile_courts, this, true);
        }



        // The bottom-bar tile is only wired for clicks; parameters are not read for it, so they
        // may be null here.
        if(style==Style.bottom) {
            final LinearLayout btnAction = ((LinearLayout) view.findViewById(R.id.btnAction));
            btnAction.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    processOnClick();
                }
            });

        }
        else if(parameters!=null) {

            if(style==Style.drawer) {

                TextView tvFavorite = (TextView) view.findViewById(R.id.txtName);
                ImageView imgView = (ImageView) view.findViewById(R.id.imgIcon);
                imgView.setImageResource(R.drawable.racquetball_small);
                if(parameters.iconColor!=null) imgView.setColorFilter(Color.parseColor(parameters.iconColor));

                // Drawer rows show one line: textLine1 and textLine2 joined by a space when
                // textLine2 has non-blank text, otherwise textLine1 alone.
                if (parameters.textLine2 != null && parameters.textLine2.trim().length() > 0) {
                    tvFavorite.setText(G2TextLib.formatText(parameters.textLine1 + " " + parameters.textLine2));
                } else {
                    tvFavorite.setText(G2TextLib.formatText(parameters.textLine1));
                }
                if (parameters.text1Color != null && parameters.text1Color.trim().length() > 0)
                    tvFavorite.setTextColor(Color.parseColor(parameters.text1Color));


                final LinearLayout btnAction = ((LinearLayout) view.findViewById(R.id.btnAction));
                btnAction.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processOnClick();
                    }
                });
            }
            else {

                Util util = new Util();
                FrameLayout btnAction = (FrameLayout) view.findViewById(R.id.btnAction);
                // Only the homepage style tints the btnAction background with borderColor;
                // homepage2 keeps its drawable unchanged.
                if (style == Style.homepage) {
                    btnAction.getBackground().setColorFilter(Color.parseColor(parameters.borderColor), PorterDuff.Mode.SRC_IN);
                }

                TextView tv = (TextView) view.findViewById(R.id.tvLine1);
                tv.setText(G2TextLib.formatText(parameters.textLine1));
                tv.setTextColor(Color.parseColor(parameters.text1Color));


                // tvLine2 is filled only when textLine2 is non-empty; otherwise it keeps its
                // layout text until the count check below may hide it.
                if (parameters.textLine2.length() > 0) {
                    tv = (TextView) view.findViewById(R.id.tvLine2);
                    tv.setText(G2TextLib.formatText(parameters.textLine2));
                    tv.setTextColor(Color.parseColor(parameters.text2Color));
                }


                ImageView imgView = (ImageView) view.findViewById(R.id.imgIcon);
                imgView.setColorFilter(Color.parseColor(parameters.iconColor));


                btnAction.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processOnClick();
                    }
                });


                // drop reservations that have already started and show the remaining count
                ImageView imgRB = (ImageView) view.findViewById(R.id.imgRBCount);
                ArrayList<UpcomingReservation> list;
                boolean Dropped = false;
                int upcomingCount = 0;
                // The list is read from the cache under the key upcomingCTReservations; a null
                // result leaves upcomingCount at 0 and the badge hidden.
                list = (ArrayList<UpcomingReservation>) util.LoadObject(context, "upcomingCTReservations");
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        // When an entry starts before now, it is removed and i is stepped back, so
                        // the element that slides into slot i is checked too. With start times
                        // [past, past, future], the loop removes both past entries while i stays
                        // at 0, leaving [future] with a count of 1.
                        Calendar cal = Calendar.getInstance(Locale.getDefault());
                        Date sd = Lib.ConvertStringToDate(list.get(i).StartDateTime);
                        if (cal.getTimeInMillis() > sd.getTime()) {
                            list.remove(i);
                            i--;
                            Dropped = true;
                        }
                    }
                    // The pruned list is written back only when something was removed, so later
                    // loads start from the shorter list.
                    if (Dropped) util.SaveObject(context, "upcomingCTReservations", list);
                    upcomingCount = list.size();
                }
                // A positive count is drawn into a bitmap badge showing the number.
                if (upcomingCount > 0) {
                    imgRB.setImageBitmap(Lib.buildNoticeCountImage(context, Integer.toString(upcomingCount), "#FF727272", 1, "#FFFFFFFF", "#FFF28900"));

                    imgRB.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    imgRB.setVisibility(GONE);
                    if (parameters.textLine2.length() == 0) {
                        tv = (TextView) view.findViewById(R.id.tvLine2);
                        tv.setVisibility(GONE);
                    }
                }
            }
        }


    }

    /**
     * Sends the drawer-close action through LocalBroadcastManager, logs the tap as home/courts,
     * then starts CTReservationActivity. From a drawer row, the start is posted to a Handler and
     * runs after Const.DrawerCloseDelay milliseconds; other styles start it at once.
     */
    private void processOnClick(){


        Intent mIntent = new Intent();
        mIntent.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);



        AnalyticsLib.TrackHome("home", "courts", "");
        final Intent intent = new Intent(context, CTReservationActivity.class);

        if(style == Style.drawer) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    context.startActivity(intent);
                }
            }, Const.DrawerCloseDelay);
        }
        else {
            context.startActivity(intent);
        }
    }

    /**
     * Rebuilds the tile from the current style, parameters and cache, so the badge count is
     * recomputed and past reservations are pruned again.
     */
    public void update()
    {
        removeAllViews();
        draw();
    }

}
