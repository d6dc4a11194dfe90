/*
 * Renders a tile for the home page or the navigation drawer that opens a club reservation web
 * page. Each constructor hands its arguments to the superclass and then calls init. Init stores
 * the context, casts it to a FragmentActivity and calls draw. Draw inflates the layout chosen by
 * the tile style and fills in its text, colors and icon from the tile parameters. A tap on the
 * action button calls processOnClick, which logs an analytics event, checks connectivity, builds
 * the landing-page URL from saved customer data and opens it in WebPageActivity.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.garrorex.api.CustomerBasic;
import com.garrorex.api.MyZone;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.G2TextLib;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.HashMap;

public class HomepageTileClubReservationWidget extends HomepageTileWidget
{
    /**
     * Kept for the layout inflater, the database helper, the saved-object loads and starting the
     * web activity.
     */
    private Context context;
    FragmentActivity activity;
    boolean loggedIn = false;

    HashMap<String, HomePageParameter> homePageParameters;


    public HomepageTileClubReservationWidget(Context context)
    {
        super(context);
        init(context, null);
    }

    public HomepageTileClubReservationWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileClubReservationWidget(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileClubReservationWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public HomepageTileClubReservationWidget(Context context, Style tileStyle, HomePageParameter homePageParameter)
    {
        super(context,tileStyle,homePageParameter);
        init(context, null);
    }

    /**
     * Runs from every constructor after super returns. Draw reads style and parameters, so both
     * must already be set by then. The view's context must be a FragmentActivity, or the cast
     * throws ClassCastException.
     */
    private void init(Context context, AttributeSet attrs)
    {
        this.context = context;
        this.activity = (FragmentActivity) getContext();
        draw();
    }

    // Unused variant: inflates the default tile layout before the style-specific one
    private void draw2()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.homepage_tile_clubreservation, this, true);
        View v;

        switch (style)
        {
            case drawer:
                v = inflater.inflate(R.layout.drawer_list, this, true);
                break;
            case homepage2:
                v = inflater.inflate(R.layout.homepage_tile_clubreservation2, this, true);
                break;
            default:
                v = inflater.inflate(R.layout.homepage_tile_clubreservation, this, true);
                break;
        }
        if (parameters != null)
        {

            if(style == Style.drawer)
            {

                TextView tvName= v.findViewById(R.id.txtName);
                ImageView ivIcon= v.findViewById(R.id.imgIcon);

                ivIcon.setImageResource(R.drawable.amen_club_reservation);
                if (parameters.iconColor != null)
                {
                    ivIcon.setColorFilter(Color.parseColor(parameters.iconColor));
                }

                if (parameters.textLine2 != null && parameters.textLine2.trim().length() > 0)
                {
                    tvName.setText(G2TextLib.formatText(parameters.textLine1 + " " + parameters.textLine2));
                }
                else
                {
                    tvName.setText(G2TextLib.formatText(parameters.textLine1));
                }

                if(parameters.text1Color != null && parameters.text1Color.trim().length() > 0)
                {
                    tvName.setTextColor(Color.parseColor(parameters.text1Color));
                }


                final LinearLayout btn = v.findViewById(R.id.btnAction);

                btn.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        processOnClick();
                    }
                });
            }
            else
            {


                FrameLayout btn = v.findViewById(R.id.btnAction);

                if (style == Style.homepage)
                {
                    // need to set border color since we are using the same shape
                    btn.getBackground().setColorFilter(Color.parseColor(parameters.borderColor), PorterDuff.Mode.SRC_IN);
                }


                TextView tvLine1 = v.findViewById(R.id.tvLine1);
                tvLine1.setText(G2TextLib.formatText(parameters.textLine1));
                tvLine1.setTextColor(Color.parseColor(parameters.text1Color));
                if (parameters.textLine2.length() > 0)
                {
                    TextView tvLine2 = v.findViewById(R.id.tvLine2);
                    tvLine2.setText(G2TextLib.formatText(parameters.textLine2));
                    tvLine2.setTextColor(Color.parseColor(parameters.text2Color));
                }

                ImageView iv = v.findViewById(R.id.imgIcon);

                iv.setColorFilter(Color.parseColor(parameters.iconColor));


                btn.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        processOnClick();
                    }
                });

            }

        }

    }


    /**
     * Builds the tile's whole view tree once, at construction time. The drawer style gets a single
     * combined text line, with null and blank checks on its inputs. The tile styles show two
     * separate lines and parse their colors without any checks.
     */
    private void draw()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v;

        // Inflate with attachToRoot true returns the root, so v is this tile itself and each
        // findViewById below searches the inflated layout. Any style other than drawer or
        // homepage2 falls to the default tile layout.
        switch (style)
        {
            case drawer:
                v = inflater.inflate(R.layout.drawer_list, this, true);
                break;
            case homepage2:
                v = inflater.inflate(R.layout.homepage_tile_clubreservation2, this, true);
                break;
            default:
                v = inflater.inflate(R.layout.homepage_tile_clubreservation, this, true);
                break;
        }
        // With no parameters the layout stays as inflated, and no click listener is attached, so
        // the tile does nothing when tapped.
        if (parameters != null)
        {

            if(style == Style.drawer)
            {

                TextView tvName= v.findViewById(R.id.txtName);
                ImageView ivIcon= v.findViewById(R.id.imgIcon);

                // The drawer icon comes from a fixed drawable. Only its tint depends on the
                // parameters.
                ivIcon.setImageResource(R.drawable.amen_club_reservation);
                if (parameters.iconColor != null)
                {
                    ivIcon.setColorFilter(Color.parseColor(parameters.iconColor));
                }

                // Both lines are joined with one space into the single drawer label. For example,
                // "Club" and "Reservation" give "Club Reservation". A blank second line leaves
                // only the first line.
                if (parameters.textLine2 != null && parameters.textLine2.trim().length() > 0)
                {
                    tvName.setText(G2TextLib.formatText(parameters.textLine1 + " " + parameters.textLine2));
                }
                else
                {
                    tvName.setText(G2TextLib.formatText(parameters.textLine1));
                }

                if(parameters.text1Color != null && parameters.text1Color.trim().length() > 0)
                {
                    tvName.setTextColor(Color.parseColor(parameters.text1Color));
                }


                // The declared type must match the btnAction element of the drawer layout, or the
                // assignment throws ClassCastException.
                final LinearLayout btn = v.findViewById(R.id.btnAction);

                btn.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        processOnClick();
                    }
                });
            }
            else
            {


                // In the tile layouts btnAction is a FrameLayout, unlike the LinearLayout in the
                // drawer layout.
                FrameLayout btn = v.findViewById(R.id.btnAction);

                // SRC_IN replaces the shape's color with the border color and keeps its alpha.
                // Only the homepage style is tinted here; homepage2 keeps the color from its
                // drawable.
                if (style == Style.homepage)
                {
                    // need to set border color since we are using the same shape
                    btn.getBackground().setColorFilter(Color.parseColor(parameters.borderColor), PorterDuff.Mode.SRC_IN);
                }


                TextView tvLine1 = v.findViewById(R.id.tvLine1);
                tvLine1.setText(G2TextLib.formatText(parameters.textLine1));
                // Color.parseColor throws IllegalArgumentException on a null or unrecognized
                // string. So for the tile styles, text1Color, text2Color, iconColor and
                // borderColor must hold valid color strings.
                tvLine1.setTextColor(Color.parseColor(parameters.text1Color));
                // The second line is skipped when it is empty, and tvLine2 then keeps its text
                // from the layout. A null textLine2 throws here.
                if (parameters.textLine2.length() > 0)
                {
                    TextView tvLine2 = v.findViewById(R.id.tvLine2);
                    tvLine2.setText(G2TextLib.formatText(parameters.textLine2));
                    tvLine2.setTextColor(Color.parseColor(parameters.text2Color));
                }

                ImageView iv = v.findViewById(R.id.imgIcon);

                iv.setColorFilter(Color.parseColor(parameters.iconColor));


                btn.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        processOnClick();
                    }
                });

            }

        }

    }




    /**
     * Reads the dynamic setting stored under the key ClubReservationLandingPage from the shared
     * database helper. That value is the base URL that processOnClick extends.
     */
    private String GetclubreservationURL()
    {
        return ClubDBOpenHelper.getInstance(context).GetDynamic("ClubReservationLandingPage");
    }

    /**
     * The analytics event is recorded before the connectivity check, so it is logged even when the
     * device is offline.
     */
    private void processOnClick()
    {


        AnalyticsLib.TrackHome("home", "clubreservation", "");

        // The rest runs only when WarnIfNoConnection returns true.
        if (Lib.WarnIfNoConnection()) {


            String strUrl = GetclubreservationURL();

            Util util= new Util();


            // Both objects are read back from what Util saved under these keys. If either one is
            // missing, the tap opens nothing and shows no message.
            MyZone mz= (MyZone) util.LoadObject(context,"myzone");
            CustomerBasic cb= (CustomerBasic) util.LoadObject(context,"CustomerBasic");


            if(cb != null && mz != null) {


                String url = "";
                // The customer ID becomes a new query parameter when the base URL has no "?" past
                // its first character, and is appended with "&" otherwise. For example, "reserve"
                // becomes "reserve?CustId=E" and "reserve?a=1" becomes "reserve?a=1&CustId=E",
                // where E is the EncryptedID.
                if (strUrl.indexOf("?") > 0) url = strUrl + "&CustId=" + cb.EncryptedID;
                else url = strUrl + "?CustId=" + cb.EncryptedID;


                // Replacement runs after CustId is appended, so every "{clubid}" placeholder in
                // the URL becomes the customer's club number. For example, ClubID 42 turns
                // "/{clubid}/book" into "/42/book".
                url = url.replace("{clubid}", String.valueOf(cb.ClubID));

                // WebPageActivity receives the finished address in the "url" extra.
                Intent intent = new Intent(context, WebPageActivity.class);
                intent.putExtra("url", url);
                context.startActivity(intent);
            }
        }
    }


}
