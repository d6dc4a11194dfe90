/*
 * Builds a Studio Zone navigation tile in one of four layouts chosen by style and opens the video
 * list when tapped. Construction runs the superclass constructor, which sets style, parameters and
 * the login flag, then init stores the context and calls draw. For the bottom style, draw wires
 * the click at once. For other styles it fills text, colors and icon from the HomePageParameter
 * only when one is present. A tap broadcasts the drawer close action and starts
 * PTVideoListActivity with STUDIOZONEFLAG true and CategoryID 0, delayed when the tile is in the
 * drawer.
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
import com.garrorex.garrorex.ptvideos.PTVideoListActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.G2TextLib;

public class HomepageTileStudioZoneWidget extends HomepageTileWidget
{
    /**
     * Context from the constructor, set in init before draw; used for inflation, the close
     * broadcast and starting the video list.
     */
    private Context context;
    FragmentActivity activity;

    public HomepageTileStudioZoneWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileStudioZoneWidget(Context context, Style style) {
        super(context,style);
        // The superclass constructor taking a Style does not store it, so this assignment is what
        // lets draw and processOnClick see the requested style.
        this.style = style;
        init(context, null);
    }

    public HomepageTileStudioZoneWidget(Context context, Style style, HomePageParameter parameters) {
        super(context,style,parameters);
        init(context, null);
    }


    public HomepageTileStudioZoneWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileStudioZoneWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileStudioZoneWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // The view's context must be a FragmentActivity, or this cast throws ClassCastException
        // while the tile is being built.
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

                // With attachToRoot true the layout is added under this widget and the widget
                // itself is returned, so findViewById below searches the tile's children.
                view = inflater.inflate(R.layout.drawer_list, this, true);
                break;
            case bottom:
                view = inflater.inflate(R.layout.bottomnav_studiozone_widget, this, true);
                break;
            case homepage2:
                view = inflater.inflate(R.layout.homepage_tile_studiozone2, this, true);
                break;
            default:
                view = inflater.inflate(R.layout.homepage_tile_studiozone, this, true);
                break;
        }

        // The bottom-bar tile gets its listener before any parameters check, so it is clickable
        // even when built without a HomePageParameter; its layout supplies text and icon.
        if (style == Style.bottom)
        {
            LinearLayout btnAction = view.findViewById(R.id.btnAction);
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    processOnClick();
                }
            });
        }
        else if (parameters != null)
        {

            // Reached only with non-null parameters; drawer and homepage tiles built without them
            // keep the bare layout and no click listener.
            if (style == Style.drawer) {
                TextView txtName = view.findViewById(R.id.txtName);
                ImageView imgIcon = view.findViewById(R.id.imgIcon);
                imgIcon.setImageResource(R.drawable.studio_zone_small);
                if (parameters.iconColor != null) {
                    imgIcon.setColorFilter(Color.parseColor(parameters.iconColor));
                }

                // A non-blank textLine2 is joined to textLine1 with a space, giving one drawer
                // label, for example "Studio" and "Zone" become "Studio Zone".
                if (parameters.textLine2 != null && parameters.textLine2.trim().length() > 0) {
                    txtName.setText(G2TextLib.formatText(parameters.textLine1 + " " + parameters.textLine2));
                } else {
                    txtName.setText(G2TextLib.formatText(parameters.textLine1));
                }

                // Null or blank text1Color keeps the layout's color; other values must parse with
                // Color.parseColor or it throws IllegalArgumentException.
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

                if (style == Style.homepage) {
                    // Only the homepage style recolors the button background with borderColor
                    // using SRC_IN, which keeps the drawable's shape; homepage2 keeps its own
                    // background.
                    btnAction.getBackground().setColorFilter(Color.parseColor(parameters.borderColor), PorterDuff.Mode.SRC_IN);
                }

                TextView txt1 = view.findViewById(R.id.tvLine1);
                txt1.setText(G2TextLib.formatText(parameters.textLine1));
                // This branch parses text1Color, text2Color and iconColor without null checks, so
                // homepage tiles need valid color strings for all three.
                txt1.setTextColor(Color.parseColor(parameters.text1Color));

                // textLine2 must be non-null; an empty value leaves tvLine2 as inflated.
                if (parameters.textLine2.length() > 0) {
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
    }

    private void processOnClick()
    {

        Intent intent = new Intent();
        // Broadcast first so the drawer can begin closing before the video list starts.
        intent.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);



        // Unlike the stretch and web link tiles, no connection check precedes this start.
        final Intent intent2 = new Intent(this.context, PTVideoListActivity.class);
        intent2.putExtra("STUDIOZONEFLAG", true);
        intent2.putExtra("CategoryID", 0);
        // Drawer tiles wait Const.DrawerCloseDelay milliseconds on a Handler bound to the clicking
        // thread, so the drawer closes first; other styles start the list at once.
        if (style == Style.drawer) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intent2);
                }
            }, Const.DrawerCloseDelay);
        } else {
            context.startActivity(intent2);
        }


    }


}
