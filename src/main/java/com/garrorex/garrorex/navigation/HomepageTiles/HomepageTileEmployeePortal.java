/*
 * Builds a tile or drawer row that opens the employee portal web page for the member's club.
 * Constructors funnel into init, which stores the context and draws at once. draw inflates a
 * layout chosen by style, styles it from the inherited parameters and routes btnAction clicks to
 * processOnClick. processOnClick closes the drawer by broadcast and stops if
 * Lib.WarnIfNoConnection returns false. Otherwise it looks up the EmployeeMembership link in the
 * club database and fills in the cached member's club id before opening WebPageActivity.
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

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.Const;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.MobileAppLink;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.G2TextLib;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class HomepageTileEmployeePortal extends HomepageTileWidget {
    /**
     * Context given to the constructor; draw and processOnClick use it for inflating, broadcasting
     * and starting activities.
     */
    private Context context;

    public HomepageTileEmployeePortal(Context context) {
        super(context);
        init(context, null);

    }

    public HomepageTileEmployeePortal(Context context, Style style) {
        super(context, style);
        // Assigned again after super, so the inherited style holds this value before draw reads
        // it.
        this.style = style;
        init(context, null);

    }

    public HomepageTileEmployeePortal(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context,  null);

    }

    public HomepageTileEmployeePortal(Context context, AttributeSet attrs) {
        super(context, attrs,  0);
        init(context, attrs);
    }

    public HomepageTileEmployeePortal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context,  attrs);
    }

    @TargetApi(21)
    public HomepageTileEmployeePortal(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,  attrs);
    }
    /**
     * Host activity from casting getContext(); a context that is not a FragmentActivity makes this
     * cast throw ClassCastException.
     */
    FragmentActivity activity;
    private void init(Context context, AttributeSet attrs)
    {
        this.context = context;
        activity = ((FragmentActivity) getContext());

        draw();

    }

    private void draw()
    {
        View view = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // There is no bottom case here, so bottom and any other unlisted style fall to
        // homepage_tile_employeeportal.
        switch (style) {

            case drawer:
                view = inflater.inflate(R.layout.drawer_list, this, true);
                break;

            case homepage2:
                view = inflater.inflate(R.layout.homepage_tile_employeeprotal2, this, true);
                break;
            case homepage:
            default:
                view = inflater.inflate(R.layout.homepage_tile_employeeportal, this, true);
        }


        // All styling and the click listener depend on parameters; without them the inflated
        // layout is left as is and a tap does nothing.
        if(parameters!=null) {

            if(style==Style.drawer) {

                TextView tvFavorite = (TextView) view.findViewById(R.id.txtName);
                ImageView imgView = (ImageView) view.findViewById(R.id.imgIcon);
                imgView.setImageResource(R.drawable.myaccoount_small);
                if(parameters.iconColor!=null) imgView.setColorFilter(Color.parseColor(parameters.iconColor));

                // The drawer row joins textLine1 and non-blank textLine2 with a space, otherwise
                // it shows textLine1 alone.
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

                FrameLayout btnAction = (FrameLayout) view.findViewById(R.id.btnAction);
                // Only homepage tints the btnAction background with borderColor; homepage2 keeps
                // its drawable.
                if (style == Style.homepage) {
                    btnAction.getBackground().setColorFilter(Color.parseColor(parameters.borderColor), PorterDuff.Mode.SRC_IN);
                }

                TextView tv = (TextView) view.findViewById(R.id.tvLine1);
                tv.setText(G2TextLib.formatText(parameters.textLine1));
                tv.setTextColor(Color.parseColor(parameters.text1Color));
                // tvLine2 is set only for a non-empty textLine2; otherwise it is left as the
                // layout defines it.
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
            }
        }
    }
    /**
     * The broadcast and the analytics call come before the connection check, so they run even when
     * the tap goes no further.
     */
    private void processOnClick() {


        Intent mIntent = new Intent();
        mIntent.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);


        AnalyticsLib.TrackHome("home", "employeeportal", "");
        // A false result ends the tap without opening anything.
        if (!Lib.WarnIfNoConnection()) {
            return;
        }
        final Intent intent = new Intent(context, WebPageActivity.class);
        // Only the first matching link is used; with no EmployeeMembership link, nothing is
        // launched.
        ArrayList<MobileAppLink> ma = ClubDBOpenHelper.getInstance(App.AppContext()).GetMobileLinks("EmployeeMembership", "EmployeeMembership");
        if (ma.size() > 0) {
            Util util = new Util();
            // Needs a cached CustomerBasic; if none was saved, the tap does nothing further.
            CustomerBasic cb = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
            if (cb == null) {
                return;
            }

            // The {clubid} placeholder in the link URL is replaced with the cached ClubID; for
            // example, a URL ending in ?club={clubid} with ClubID 42 gives ?club=42. The result
            // goes to WebPageActivity as the url extra.
            intent.putExtra("url", ma.get(0).URL.replace("{clubid}", Integer.toString(cb.ClubID)));
            // From the drawer, the launch waits Const.DrawerCloseDelay milliseconds on a Handler;
            // other styles launch immediately.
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
    }
}
