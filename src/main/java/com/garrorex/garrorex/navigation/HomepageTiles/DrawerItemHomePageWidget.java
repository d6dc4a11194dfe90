/*
 * Builds a single drawer row labelled Home with the small home icon, which closes the navigation
 * drawer and then opens MainActivity when tapped. Every constructor goes through init, which
 * records the context and inflates the row into this view, so the row is complete when
 * construction returns. A tap first broadcasts the drawer-close action through
 * LocalBroadcastManager. Only after Const.DrawerCloseDelay milliseconds does a Handler start the
 * activity, so the drawer can close before the new screen appears.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.app.Const;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;

public class DrawerItemHomePageWidget extends HomepageTileWidget {
    /**
     * Holds the widget's context cast to FragmentActivity; the cast in init throws
     * ClassCastException if the widget is built from a non-activity context.
     */
    FragmentActivity activity;

    /**
     * Constructor context, used for inflation, the close broadcast and starting the activity.
     */
    private Context context;

    public DrawerItemHomePageWidget(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Stores the style again after the super call, although draw here ignores style and always
     * uses the drawer row layout.
     */
    public DrawerItemHomePageWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public DrawerItemHomePageWidget(Context context, Style style, HomePageParameter parms) {
        super(context, style, parms);
        init(context, null);
    }

    public DrawerItemHomePageWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public DrawerItemHomePageWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public DrawerItemHomePageWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Shared by all constructors; attrs is accepted but not read. It runs after the super
     * constructor, so getContext() already returns the hosting activity.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        activity = (FragmentActivity) getContext();
        draw();
    }

    private void draw() {

        View v;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a root and attachToRoot true, inflate attaches the row to this widget and returns
        // the widget, so the lookups below search the row.
        v = inflater.inflate(R.layout.drawer_list, this, true);

        TextView textView = (TextView) v.findViewById(R.id.txtName);
        ImageView image = (ImageView) v.findViewById(R.id.imgIcon);
        image.setImageResource(R.drawable.home_small);
        // Label and icon are fixed in code; unlike the other tiles, no HomePageParameter values
        // are applied.
        textView.setText("Home");

        ((LinearLayout) v.findViewById(R.id.btnAction)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnClick();
            }
        });

    }

    private void processOnClick() {
        Intent local = new Intent();
        // The close request goes out before navigation, so listeners such as the choice dialog's
        // receiver react first.
        local.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(local);

        final Intent intent = new Intent(context, MainActivity.class);

        // start the activity after a short delay, once the drawer close has been requested
        final Handler handler = new Handler();
        // Handler() binds to the calling thread's Looper, which is the UI thread for a click, so
        // startActivity runs there after the delay.
        handler.postDelayed(new Runnable() {
            public void run() {
                context.startActivity(intent);
            }
        }, Const.DrawerCloseDelay);

    }

}
