/*
 * Builds a navigation tile that opens an NCFIT web page in WebPageActivity. init keeps the context
 * and calls draw once. draw inflates the drawer, homepage2 or default layout and, only when
 * parameters is non-null, applies its text and colours and wires btnAction to processOnClick. A
 * click broadcasts a drawer-close action and logs analytics. It then checks connectivity, the
 * stored NCFIT link and the saved customer in that order, stopping at the first that fails, and
 * finally puts the club id into the link's URL.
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

public class HomepageTileNcFitWidget extends HomepageTileWidget {

    private Context context;
    FragmentActivity activity;


    public HomepageTileNcFitWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileNcFitWidget(Context context, Style style) {
        super(context, style);
        this.style=style;
        init(context, null);
    }

    public HomepageTileNcFitWidget(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context, null);
    }

    public HomepageTileNcFitWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileNcFitWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileNcFitWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {

        this.context = context;

        // The context must be a FragmentActivity, or this cast throws ClassCastException.
        activity = (FragmentActivity) getContext();
        draw();

    }

    private void draw() {

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View root=null;
        // There is no bottom case, so the bottom style gets the default tile layout and takes the
        // tile path below.
        switch (style) {
            case drawer:
                root = inflater.inflate(R.layout.drawer_list, this, true);
                break;
            case homepage2:
                root = inflater.inflate(R.layout.homepage_tile_ncfit2, this, true);
                break;
            default:
                root = inflater.inflate(R.layout.homepage_tile_ncfit, this, true);
                break;
        }

        // Every style, drawer included, needs parameters here; when it is null the layout is
        // inflated but gets no text, no colours and no click handler.
        if (this.parameters != null) {

            if (style==Style.drawer) {
                TextView txtName = (TextView) root.findViewById(R.id.txtName);
                ImageView imgIcon = (ImageView) root.findViewById(R.id.imgIcon);
                imgIcon.setImageResource(R.drawable.ncfit_small);

                //set properties
                if (this.parameters.iconColor != null) {
                    imgIcon.setColorFilter(Color.parseColor(this.parameters.iconColor));
                }
                // The two lines are joined with a space only when textLine2 has non-blank text;
                // likewise text1Color is applied only when it is non-blank.
                if (this.parameters.textLine2 != null && this.parameters.textLine2.trim().length() > 0)
                    txtName.setText(G2TextLib.formatText(this.parameters.textLine1 + " " + this.parameters.textLine2));
                else
                    txtName.setText(G2TextLib.formatText(this.parameters.textLine1));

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

                // Only homepage recolours the background with borderColor; homepage2 and any other
                // style on this path keep the layout's background.
                if (style==Style.homepage) {
                    Drawable mDrawable;
                    mDrawable = btnAction.getBackground();
                    mDrawable.setColorFilter(Color.parseColor(this.parameters.borderColor), PorterDuff.Mode.SRC_IN);
                }

                // Here text1Color, textLine2 and iconColor are read without null checks, so
                // parameters must supply them. Color.parseColor throws IllegalArgumentException on
                // text it cannot parse.
                TextView tv = (TextView) root.findViewById(R.id.tvLine1);
                tv.setText(G2TextLib.formatText(this.parameters.textLine1));
                tv.setTextColor(Color.parseColor(this.parameters.text1Color));

                if (this.parameters.textLine2.length() > 0) {
                    tv = (TextView) root.findViewById(R.id.tvLine2);
                    tv.setText(G2TextLib.formatText(this.parameters.textLine2));
                    tv.setTextColor(Color.parseColor(this.parameters.text2Color));
                }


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
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        //analytics

        AnalyticsLib.TrackHome("home", "ncfit","");

    /* 'NCFIT Link*/

        if (Lib.WarnIfNoConnection() == false)
            return;

        // Reached only when WarnIfNoConnection returned true; otherwise the click ends after the
        // broadcast and the analytics call.
        final Intent i = new Intent(context, WebPageActivity.class);

        // Reads links stored under "MemberService" and "NCFIT" through the application context.
        // With none, the click does nothing more, and with several, only the first is used.
        ArrayList<MobileAppLink> mLinks = ClubDBOpenHelper.getInstance(App.AppContext()).GetMobileLinks("MemberService", "NCFIT");
        if (mLinks.size() > 0) {
            // Without a saved customer there is no ClubID, so the click does nothing more.
            CustomerBasic cust = (CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic");
            if (cust == null)
                return;

            // String.replace swaps every "{clubid}" in the URL; for example, "page?club={clubid}"
            // with ClubID 42 becomes "page?club=42". A URL without the placeholder passes through
            // unchanged.
            String url = mLinks.get(0).URL.replace("{clubid}", Integer.toString(cust.ClubID));

            i.putExtra("url", url);

            // The drawer style posts the start on a Handler to run Const.DrawerCloseDelay
            // milliseconds after the close broadcast; other styles start WebPageActivity at once.
            if (style == Style.drawer) {
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(i);
                    }
                };

                handler.postDelayed(r, Const.DrawerCloseDelay);
            } else {
                context.startActivity(i);
            }
        }
    }
}
