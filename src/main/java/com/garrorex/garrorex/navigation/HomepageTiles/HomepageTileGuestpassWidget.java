/*
 * Builds a guest-pass entry that can appear as a bottom navigation item, a home page tile, a
 * second tile variant or a navigation drawer row. Every constructor ends in init(), which runs
 * draw() during construction, so style and parameters from the superclass must already be set.
 * draw() inflates the style's layout, binds text and colours from the parameters and sends taps to
 * processOnClick(). That method asks the drawer to close and then chooses the next screen from the
 * login state: the guests screen when logged in, and otherwise club search in free-pass mode or
 * the free-pass barcode screen.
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

import com.garrorex.app.AppUtil;
import com.garrorex.app.Const;
import com.garrorex.garrorex.freepass.FreePassBarcodeActivity;
import com.garrorex.garrorex.guests.GuestsActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.G2TextLib;

public class HomepageTileGuestpassWidget extends HomepageTileWidget {
    FragmentActivity activity;
    /**
     * Context passed to the constructor; draw() inflates with it, and processOnClick() sends the
     * broadcast and starts each screen through it.
     */
    private Context context;

    public HomepageTileGuestpassWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileGuestpassWidget(Context context, Style style) {
        super(context,style);
        // Assigned before init() because draw() picks the layout from style during construction.
        this.style=style;
        init(context, null);
    }

    public HomepageTileGuestpassWidget(Context context, Style style, com.garrorex.app.HomePageParameter parameters) {
        // The parameters reach draw() only through the inherited field set by the superclass
        // constructor.
        super(context,style,parameters);
        init(context, null);
    }

    public HomepageTileGuestpassWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileGuestpassWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileGuestpassWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        // The cast requires the view's context to be a FragmentActivity; any other context throws
        // ClassCastException while constructing.
        this.activity = (FragmentActivity)getContext();
        draw();
    }

    /**
     * Inflates the layout for the current style and attaches its click handler.
     */
    private void draw() {

        // With attachToRoot true, the inflated layout becomes a child of this widget and inflate
        // returns this widget, so the lookups below stay inside it. Any style without its own case
        // gets the homepage layout.
        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView;
        switch(style){
            case bottom:
                rootView = inflater.inflate(R.layout.bottomnav_guestpass_widget, this, true);
                break;
            case drawer:
                rootView = inflater.inflate(R.layout.drawer_list, this, true);
                break;
            case homepage2:
                rootView = inflater.inflate(R.layout.homepage_tile_guestpass2, this, true);
                break;
            case homepage:
            default:
                rootView = inflater.inflate(R.layout.homepage_tile_guestpass, this, true);

        }

        // Without parameters no click handler is attached, except for the bottom layout.
        if(style == Style.bottom){
            ((LinearLayout)rootView.findViewById(R.id.btnAction)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processOnClick();
                }
            });
        }
        else if(parameters!=null) {
            // The drawer row uses the shared drawer_list layout, so it sets its own icon image
            // here and applies each colour only when one is given.
            if(style == Style.drawer){
                TextView tvLine1 = (TextView) rootView.findViewById(R.id.txtName);
                final ImageView imgIcon=(ImageView)rootView.findViewById(R.id.imgIcon);
                imgIcon.setImageResource(R.drawable.guest);
                if(parameters.iconColor!=null)
                    imgIcon.setColorFilter(Color.parseColor(parameters.iconColor));

                // Both lines share one text view joined by a space; for example, "VIP" and "Guest
                // Pass" show "VIP Guest Pass". A null or blank textLine2 shows textLine1 only.
                if(parameters.textLine2!=null && parameters.textLine2.trim().length()>0)
                    tvLine1.setText(G2TextLib.formatText(parameters.textLine1+ " " +parameters.textLine2));
                else
                    tvLine1.setText(G2TextLib.formatText(parameters.textLine1));
                if(parameters.text1Color!=null && parameters.text1Color.trim().length()>0)
                    tvLine1.setTextColor(Color.parseColor(parameters.text1Color));

                LinearLayout btnAction=(LinearLayout)rootView.findViewById(R.id.btnAction);
                btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processOnClick();
                    }
                });
            }
            else {
                // The tile layouts expect textLine1, textLine2, text1Color and iconColor to be
                // set. Each colour string must parse with Color.parseColor, such as "#RRGGBB", or
                // it throws IllegalArgumentException.
                FrameLayout btnAction = (FrameLayout) rootView.findViewById(R.id.btnAction);
                if (style == Style.homepage) {
                    // Only the homepage style tints its background. SRC_IN paints borderColor over
                    // the drawable's shape and keeps its alpha.
                    btnAction.getBackground().setColorFilter(Color.parseColor(parameters.borderColor), PorterDuff.Mode.SRC_IN);
                }

                TextView tvLine1 = (TextView) rootView.findViewById(R.id.tvLine1);
                tvLine1.setText(G2TextLib.formatText(parameters.textLine1));
                tvLine1.setTextColor(Color.parseColor(parameters.text1Color));
                // The second line is set only for a non-empty textLine2; otherwise the layout's
                // default text remains.
                if (parameters.textLine2.length() > 0) {
                    TextView tvLine2 = (TextView) rootView.findViewById(R.id.tvLine2);
                    tvLine2.setText(G2TextLib.formatText(parameters.textLine2));
                    tvLine2.setTextColor(Color.parseColor(parameters.text2Color));
                }
                ImageView imgIcon = (ImageView) rootView.findViewById(R.id.imgIcon);
                imgIcon.setColorFilter(Color.parseColor(parameters.iconColor));

                btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processOnClick();
                    }
                });
            }

        }



    }
    private void processOnClick(){

        // The close broadcast is sent on every tap before the login check, whatever the style.
        Intent intent = new Intent();
        intent.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);


        // Logged-in users go straight to GuestsActivity with no delay, even in drawer style. The
        // DrawerCloseDelay wait applies only to the logged-out screens below.
        if(loggedIn) {
            com.lib.AnalyticsLib.TrackHome("home","vipGuestPass","");
            Intent intent2 = new Intent(context, GuestsActivity.class);
            context.startActivity(intent2);
        }
        else{
            // AppUtil.CanCreateGuestPass() decides the logged-out screen: true opens
            // FindClubActivity with ClubSearchType "freepass", and false opens
            // FreePassBarcodeActivity.
            boolean canCreateGuestPass  = new AppUtil().CanCreateGuestPass();
            Intent intent2;
            if(canCreateGuestPass) {
                intent2 = new Intent(context, com.garrorex.garrorex.search.findclub.FindClubActivity.class);
                intent2.putExtra("ClubSearchType", "freepass");
            }
            else {
                intent2 = new Intent(context, FreePassBarcodeActivity.class);
            }
            // In drawer style, the chosen intent is started DrawerCloseDelay later through a
            // Handler on this thread, so the drawer closes first; other styles start it
            // immediately.
            if(style == Style.drawer) {
                final Intent i=intent2;
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(i);
                    }
                }, Const.DrawerCloseDelay);
            }
            else{
                context.startActivity(intent2);
            }
        }


    }

}
