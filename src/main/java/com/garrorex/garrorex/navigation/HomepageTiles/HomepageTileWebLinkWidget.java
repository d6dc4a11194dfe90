/*
 * Builds a navigation tile that opens a configured web link, inflating a drawer row or a homepage
 * layout by style and filling it from a HomePageParameter. As in the other tiles, the superclass
 * constructor sets style, parameters and the login flag before init stores the context and calls
 * draw. On a tap the tile broadcasts the drawer close action and records an analytics event. It
 * then looks up the WebLink for parameters.urlId in the club database for the current brand and
 * variant. If a link is found and the connection check passes, it opens the link in
 * WebPageActivity, after a delay in the drawer.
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

import com.App;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.Const;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.WebLink;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.G2TextLib;
import com.garrorex.lib.Lib;
import com.lib.AnalyticsLib;

public class HomepageTileWebLinkWidget extends HomepageTileWidget
{
    /**
     * Context from the constructor, set in init before draw runs; used for inflation, the
     * broadcast and starting WebPageActivity.
     */
    private Context context;
    FragmentActivity activity;

    public HomepageTileWebLinkWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileWebLinkWidget(Context context, Style style) {
        super(context,style);
        // The superclass constructor taking a Style does not store it, so this assignment is what
        // makes draw pick the layout for this style.
        this.style = style;
        init(context, null);
    }

    public HomepageTileWebLinkWidget(Context context, Style style, HomePageParameter parameters) {
        super(context,style,parameters);
        init(context, null);
    }


    public HomepageTileWebLinkWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileWebLinkWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileWebLinkWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // The view's context must be a FragmentActivity; any other context makes the cast throw
        // ClassCastException at construction.
        activity = (FragmentActivity) getContext();
        draw();
    }

    private void draw()
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view;

        // The switch has no bottom case, so a bottom tile falls to the default and inflates
        // homepage_tile_weblink; inflating with attachToRoot true returns this widget for the
        // lookups below.
        switch (style)
        {
            case drawer:
                view = inflater.inflate(R.layout.drawer_list, this, true);
                break;
            case homepage2:
                view = inflater.inflate(R.layout.homepage_tile_weblink2, this, true);
                break;
            default:
                view = inflater.inflate(R.layout.homepage_tile_weblink, this, true);
                break;
        }

        // For bottom tiles btnAction is taken as a plain View, so the listener attaches whatever
        // view type the default layout uses, and this happens before any parameters check.
        if (style == Style.bottom)
        {
            View btnAction = view.findViewById(R.id.btnAction);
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
                imgIcon.setImageResource(R.drawable.web_icon);
                if (parameters.iconColor != null) {
                    imgIcon.setColorFilter(Color.parseColor(parameters.iconColor));
                }

                // A non-blank textLine2 is appended to textLine1 after a space, so the drawer row
                // shows one combined label.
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
                    // Only homepage tiles tint the background with borderColor via SRC_IN, keeping
                    // the drawable's shape; homepage2 keeps the layout's own background.
                    btnAction.getBackground().setColorFilter(Color.parseColor(parameters.borderColor), PorterDuff.Mode.SRC_IN);
                }

                TextView txt1 = view.findViewById(R.id.tvLine1);
                txt1.setText(G2TextLib.formatText(parameters.textLine1));
                // This branch parses text1Color, text2Color and iconColor without null checks, so
                // homepage tiles need all three set to valid colors.
                txt1.setTextColor(Color.parseColor(parameters.text1Color));

                // textLine2 must be non-null; an empty value leaves tvLine2 untouched.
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
        // Broadcast first so the drawer can begin closing, whether or not a page opens later.
        intent.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);



        // The analytics event is recorded before the link lookup and the connection check, so it
        // is counted even when no page opens.
        AnalyticsLib.TrackHome("home","hiit","");

        ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
        // The shared helper is opened before the query; getWebLink matches the tile's urlId
        // together with App.ClubBrandId and App.VariantId.
        clubDBOpenHelper.open();
        WebLink webLink = clubDBOpenHelper.getWebLink(parameters.urlId, App.ClubBrandId, App.VariantId);

        // When getWebLink returns null, the tap ends after the broadcast and the analytics event
        // with nothing opened; a found link still needs Lib.WarnIfNoConnection to return true.
        if (webLink != null) {
            if (Lib.WarnIfNoConnection()) {
                final Intent intent2 = new Intent(this.context, WebPageActivity.class);
                intent2.putExtra("url", webLink.url);

                // Drawer tiles wait Const.DrawerCloseDelay milliseconds on a Handler bound to the
                // clicking thread, so the drawer closes first; other styles open the page at once.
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
    }


}
