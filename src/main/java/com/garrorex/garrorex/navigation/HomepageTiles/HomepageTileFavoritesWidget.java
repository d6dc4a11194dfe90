/*
 * Builds the favorites tile, drawer row or bottom-bar button, each of which opens
 * FavoritesActivity. Constructors route to init, which stores the context and draws right away
 * from the inherited style and parameters. There are two launch paths. Clicks on btnAction go
 * through processOnClick, which broadcasts the drawer-close action and may delay the start.
 * Touches that reach onTouchEvent on the tile itself start the activity directly on finger lift,
 * without that broadcast or delay.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.app.Const;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.favorites.FavoritesActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.G2TextLib;
import com.lib.AnalyticsLib;

public class HomepageTileFavoritesWidget extends HomepageTileWidget {
    /**
     * Context given to the constructor; used for inflating, broadcasting and starting
     * FavoritesActivity.
     */
    private Context context;
    public HomepageTileFavoritesWidget(Context context) {
        super(context);
        init(context,null);

    }

    public HomepageTileFavoritesWidget(Context context, Style style) {
        super(context, style);
        // Assigned again after super, so draw sees this style when init runs.
        this.style = style;
        init(context,null);

    }

    public HomepageTileFavoritesWidget(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context,null);

    }

    public HomepageTileFavoritesWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context,attrs);
    }

    public HomepageTileFavoritesWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context,attrs);
    }

    @TargetApi(21)
    public HomepageTileFavoritesWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }

    /**
     * Host activity from casting getContext(); creating the tile with any other context type makes
     * the cast throw ClassCastException.
     */
    FragmentActivity activity;
    private void init(Context context, AttributeSet attrs)
    {
        this.context = context;
        activity = ((FragmentActivity) getContext());

        draw();

    }



    /**
     * Handles touches that reach this view itself. ACTION_DOWN is passed to the superclass and
     * answered true, so this view keeps receiving the rest of the gesture. ACTION_UP logs
     * home/favorites and starts FavoritesActivity. Every other action goes to the superclass
     * unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: // First finger down only:
                super.onTouchEvent(event);

                return true;

            case MotionEvent.ACTION_UP: // First finger lifted:
                // Failures while logging or launching are caught and printed, so the lift still
                // reaches super.onTouchEvent and returns true.
                try
                {
                    AnalyticsLib.TrackHome("home", "favorites", "");
                    Intent intent = new Intent(context, FavoritesActivity.class);
                    context.startActivity(intent);

                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }


                super.onTouchEvent(event);
                return true;
        }

        return super.onTouchEvent(event);
    }
    private void draw()
    {

        View view = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Any style without its own case, homepage included, gets homepage_tile_favorites.
        switch (style) {
            case bottom:
                view = inflater.inflate(R.layout.bottomnav_favorites_widget, this, true);
                break;

            case drawer:
                view = inflater.inflate(R.layout.drawer_list, this, true);
                break;

            case homepage2:
                view = inflater.inflate(R.layout.homepage_tile_favorites2, this, true);
                break;
            case homepage:
            default:
                view = inflater.inflate(R.layout.homepage_tile_favorites, this, true);
        }




        // The bottom-bar button only gets a click listener; parameters are not read for it.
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
                imgView.setImageResource(R.drawable.favorite_on);
                if(parameters.iconColor!=null) imgView.setColorFilter(Color.parseColor(parameters.iconColor));

                // The drawer row joins textLine1 and a non-blank textLine2 with a space, otherwise
                // it shows textLine1 alone.
                if(parameters.textLine2!=null && parameters.textLine2.trim().length()>0) {
                    tvFavorite.setText(G2TextLib.formatText(parameters.textLine1 + " " + parameters.textLine2));
                }
                else {
                    tvFavorite.setText(G2TextLib.formatText(parameters.textLine1));
                }
                // The text colour is applied only for a non-blank text1Color; otherwise the
                // layout's colour stays.
                if(parameters.text1Color!=null && parameters.text1Color.trim().length()>0) tvFavorite.setTextColor(Color.parseColor(parameters.text1Color));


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
                // tvLine2 is filled only when textLine2 is non-empty and is otherwise left as the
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
     * Sends the drawer-close broadcast, logs home/favorites and starts FavoritesActivity. For the
     * drawer style, the start is posted to a Handler and runs after Const.DrawerCloseDelay
     * milliseconds; for other styles it is immediate.
     */
    private void processOnClick() {

        Intent mIntent = new Intent();
        mIntent.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);




        AnalyticsLib.TrackHome("home", "favorites", "");



        final Intent intent = new Intent(context, FavoritesActivity.class);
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
