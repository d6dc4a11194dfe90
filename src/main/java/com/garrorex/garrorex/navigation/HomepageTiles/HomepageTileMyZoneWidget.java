/*
 * Builds a navigation tile for the MyZone app. In the drawer style its label depends on whether
 * the app is installed, and in every style a tap goes to processOnClick. init keeps the context
 * and calls draw once. draw inflates the drawer layout, a homepage2 layout, or the default tile
 * layout for any other style, bottom included. A click broadcasts a drawer-close action, then
 * launches the installed app or opens a MyZone page for the saved customer; with no saved customer
 * it goes no further.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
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
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.MyZoneLib;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;


public class HomepageTileMyZoneWidget extends HomepageTileWidget {

    private Context context;
    FragmentActivity activity;
    /**
     * Set only by draw for the drawer style; processOnClick builds its own MyZoneLib.
     */
    MyZoneLib mzLib;

    public HomepageTileMyZoneWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileMyZoneWidget(Context context, Style style) {
        super(context, style);
        this.style=style;
        init(context, null);
    }

    public HomepageTileMyZoneWidget(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context, null);
    }

    public HomepageTileMyZoneWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileMyZoneWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileMyZoneWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {

        this.context = context;
        activity = (FragmentActivity) getContext();

        draw();

    }

    private void draw() {

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View root=null;
        switch (style) {
            case drawer:
                root = inflater.inflate(R.layout.drawer_list, this, true);
                break;
            case homepage2:
                root = inflater.inflate(R.layout.homepage_tile_myzone2, this, true);
                break;
            default:
                root = inflater.inflate(R.layout.homepage_tile_myzone, this, true);
                break;
        }

        // parameters is never read in this tile, so text and colours come from the layout or the
        // fixed labels. The click is wired for every style even when parameters is null.
        if (style==Style.drawer) {
            TextView txtName = (TextView) root.findViewById(R.id.txtName);
            ImageView imgIcon = (ImageView) root.findViewById(R.id.imgIcon);
            imgIcon.setImageResource(R.drawable.myzone_small);

            mzLib = new MyZoneLib();
            // Checked once when draw runs; if the app is installed or removed later, the label
            // stays as drawn until the view is rebuilt.
            if (mzLib.MyZoneInstalled(context)) {
                txtName.setText("Open MyZone App");
            }
            else {
                txtName.setText("Learn about MyZone");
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
            FrameLayout btnAction = (FrameLayout) root.findViewById(R.id.btnAction);
            btnAction.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    processOnClick();
                }
            });
        }
    }


        private void processOnClick () {


            {   // close side drawers if applicable
                Intent intent = new Intent();
                intent.setAction("com.garrorex.drawer.action.CLOSE");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            // The saved CustomerBasic supplies the ID and ClubID for the web page; with none
            // saved, the drawer-close broadcast is the only effect. This tile records no analytics
            // and starts nothing after a delay.
            CustomerBasic Cust = (CustomerBasic) new Util().LoadObject(context, "CustomerBasic");
            if (Cust != null) {
                MyZoneLib MZLib = new MyZoneLib();
                if (MZLib.MyZoneInstalled(context))
                    MZLib.LaunchMyZoneApp(context);
                else
                    MZLib.GoToMyZonePage(context, Cust.ID, Cust.ClubID);

            }
        }

}
