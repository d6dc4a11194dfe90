/*
 * Renders a personal-training tile in a layout picked by the inherited style and sends taps to the
 * reservation screen. Each constructor stores the context and calls draw(). draw() inflates the
 * layout for the style, fills text, icon and colours from the inherited parameters, and wires the
 * button to processOnClick(). In tile styles it also drops past entries from the stored
 * upcoming-reservation list and shows how many remain as a badge. A tap closes the drawer by local
 * broadcast. It then either warns about an expired membership or, when logged in, opens
 * ReservationActivity, and update() rebuilds everything.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.garrorex.api.MemberStatus;
import com.garrorex.api.MyZone;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Const;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.garrorex.reservation.ReservationActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.G2TextLib;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HomepageTilePersonalTrainingWidget extends HomepageTileWidget {

    /**
     * Constructor context, used for inflation, stored-object loads, the close broadcast, the
     * expiry dialog and starting ReservationActivity.
     */
    private Context context;
    /**
     * Host activity, cast from getContext().
     */
    FragmentActivity activity;

    public HomepageTilePersonalTrainingWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTilePersonalTrainingWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTilePersonalTrainingWidget(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context, null);
    }

    public HomepageTilePersonalTrainingWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTilePersonalTrainingWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTilePersonalTrainingWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Every constructor ends here, so the context is stored before draw() uses it. The cast throws
     * ClassCastException unless the widget's context is a FragmentActivity.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        activity = (FragmentActivity) getContext();
        draw();
    }

    /**
     * Inflating with attachToRoot true adds the layout as children of this widget and returns the
     * widget itself, so each findViewById below searches the new content. When parameters is null,
     * only the bottom style gets a click listener.
     */
    private void draw() {
        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(inflater);
        View v;

        switch (this.style) {
            case bottom:
                v = li.inflate(R.layout.bottomnav_pt_reservation_widget, this, true);
                break;

            case drawer:
                v = li.inflate(R.layout.drawer_list, this, true);
                break;

            case homepage2:
                v = li.inflate(R.layout.homepage_tile_personaltraining2, this, true);
                break;

            // homepage and any other unlisted style share this layout; only homepage gets the
            // border tint below.
            default:
                v = li.inflate(R.layout.homepage_tile_personaltraining, this, true);
                break;
        }

        if (style == Style.bottom){

            /* This is for the Bottom Nav */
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
                    imgIcon.setImageResource(R.drawable.personal_training_small);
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
                        // The name is coloured with text1Color when one is set.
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
                    // Tile branch: every colour string goes through Color.parseColor, which throws
                    // IllegalArgumentException on a malformed value, and textLine2 is read without
                    // a null check, so these fields must be filled.
                    Util util = new Util();
                    final FrameLayout btn = v.findViewById(R.id.btnAction);
                    // SRC_IN keeps the background drawable's shape and replaces its colour with
                    // borderColor; homepage2 keeps its own background.
                    if (style == Style.homepage) {
                        btn.getBackground().setColorFilter(Color.parseColor(parameters.borderColor), PorterDuff.Mode.SRC_IN);
                    }

                    TextView line1 = v.findViewById(R.id.tvLine1);
                    line1.setText(G2TextLib.formatText(parameters.textLine1));
                    line1.setTextColor(Color.parseColor(parameters.text1Color));

                    // An empty textLine2 leaves tvLine2 as the layout defines it.
                    if (parameters.textLine2.length() > 0) {
                        TextView line2 = v.findViewById(R.id.tvLine2);
                        line2.setText(G2TextLib.formatText(parameters.textLine2));
                        line2.setTextColor(Color.parseColor(parameters.text2Color));
                    }

                    ImageView img = v.findViewById(R.id.imgIcon);
                    img.setColorFilter(Color.parseColor(parameters.iconColor));
                    btn.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            // Exceptions thrown while handling a tap in this style are printed and
                            // stop here instead of leaving the click callback.
                            try {
                            processOnClick();
                            }
                            catch (Exception e) {e.printStackTrace();}
                        }
                    });

                    ImageView imgCount = v.findViewById(R.id.imgPTCount);
                    int count=0;
                    // A null result, meaning nothing is stored under this key, leaves the badge at
                    // 0.
                    ArrayList<UpcomingReservation> upcomingReservations = (ArrayList<UpcomingReservation>) util.LoadObject(context, "upcomingReservations");
                    if (upcomingReservations != null) {
                        // Drop reservations whose start time has already passed
                        boolean needToDelete = false;
                        // After remove(i) the next entry shifts into slot i, so i-- makes the loop
                        // check it. E.g. with three entries where only the first has started,
                        // index 0 is removed, i returns to 0 for the former second entry, and the
                        // count ends at 2.
                        for (int i = 0; i <upcomingReservations.size(); i++) {
                            Calendar cal = Calendar.getInstance(Locale.getDefault());
                            Date dateRef = Lib.ConvertStringToDate(upcomingReservations.get(i).StartDateTime);
                            if (cal.getTimeInMillis() > dateRef.getTime()) {
                                upcomingReservations.remove(i);
                                i--;
                                needToDelete = true;
                            }
                        }
                        // The pruned list is written back only when something was removed, so the
                        // next load sees no past entries.
                        if (needToDelete) util.SaveObject(context, "upcomingReservations", upcomingReservations);
                        count = upcomingReservations.size();
                    }
                    // The badge text is the remaining count as a decimal string, e.g. "2"; the
                    // colours are ARGB hex strings.
                    Bitmap bitmap = Lib.buildNoticeCountImage(context, Integer.toString(count), "#FF727272", 1, "#FFFFFFFF", "#FFF28900");
                    imgCount.setImageBitmap(bitmap);
                    imgCount.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
        }
    }

    /**
     * The close broadcast is sent first, so an open drawer closes whatever happens next. A null
     * MemberStatus counts as not expired. An expired member sees only an OK dialog, with no
     * analytics or navigation.
     */
    private void processOnClick() {

        Intent browse = new Intent();
        browse.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(browse);

        AppUtil appUtil = new AppUtil();
        Util util = new Util();
        MyZone myZone = (MyZone)util.LoadObject(context, "myzone");
        CustomerBasic customerBasic = (CustomerBasic)util.LoadObject(context, "CustomerBasic");

        Boolean ptvideos = false;
        if (myZone != null) {
            // Any value other than 1, or no stored MyZone, leaves ptvideos false.
            ptvideos = myZone.IsPTVideosEnabled == 1 ? true : false;
        }

        // Check to see if membership is expired
        Boolean expired = false;
        MemberStatus memberStatus = appUtil.GetMemberStatus(context);
        if (memberStatus != null) {
            expired = memberStatus.getExpired();
        }

        if (expired) {
            AlertDialog.Builder expired_dialog = new AlertDialog.Builder(context);
            expired_dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            expired_dialog.setMessage("Please reactivate your membership to make reservations.");
            expired_dialog.setTitle("Membership Card");
            expired_dialog.create().show();
        }
        else {
            AnalyticsLib.TrackHome("home", "pt",  "");

            if (myZone == null) {
                myZone = new MyZone();
            }

            // When loggedIn is false, the tap records the analytics event above and navigates
            // nowhere.
            if (loggedIn) {
                final Intent reservation = new Intent(context, ReservationActivity.class);
                if (style == Style.drawer) {
                    // Give the drawer time to close before starting the activity
                    new Handler().postDelayed(new Runnable() {
                        public void run() { context.startActivity(reservation); }
                    }, Const.DrawerCloseDelay);
                } else {
                    context.startActivity(reservation);
                }
            }
        }
    }

    /**
     * Re-runs draw() in place of the current content.
     */
    public void update() {
        // Clearing first matters because draw() attaches with attachToRoot and would otherwise
        // stack a second copy of the layout. The rebuild also recomputes the reservation badge
        // from storage.
        removeAllViews();
        draw();
    }
}
