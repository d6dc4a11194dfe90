/*
 * Builds the gallery tile shown on the homepage or in the navigation drawer and opens
 * GalleryActivity when it is tapped. Each constructor calls init, which keeps the context, casts
 * the host to FragmentActivity and runs draw once. draw inflates a layout chosen by style, applies
 * the HomePageParameter text and colours and connects the click to processOnClick. processOnClick
 * broadcasts a drawer close, records a home analytics event and starts the gallery, waiting for
 * the drawer to close when shown in it.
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
import com.garrorex.garrorex.gallery.GalleryActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.G2TextLib;
import com.lib.AnalyticsLib;

public class HomepageTileGalleryWidget extends HomepageTileWidget {

    /**
     * Context from the constructor, used for inflation, the close-drawer broadcast and starting
     * the gallery.
     */
    private Context context;
    /**
     * The host cast to FragmentActivity in init.
     */
    FragmentActivity activity;

    public HomepageTileGalleryWidget(Context context) {
        super(context);
        init(context, null);

    }


    public HomepageTileGalleryWidget(Context context, Style style){
        super(context, style);
        // Must be set before init, since draw chooses the layout from style.
        this.style = style;
        init(context, null);

    }

    public HomepageTileGalleryWidget(Context context, Style style, HomePageParameter parameter){
        super(context, style, parameter);
        init(context, null);

    }

    public HomepageTileGalleryWidget(Context context, AttributeSet attrs){
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileGalleryWidget(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public HomepageTileGalleryWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }



    private void init(Context context, AttributeSet attrs){

        this.context = context;
        // The host context has to be a FragmentActivity or this cast throws ClassCastException.
        activity = (FragmentActivity) getContext();

        draw();
    }

    private void draw(){

        // Inflate a layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Styles without their own case, including homepage and bottom, use this tile layout.
        int layout = R.layout.homepage_tile_gallery;
        View view = null;

        switch (style){
            case drawer:
                layout = R.layout.drawer_list;
                // With attachToRoot true the returned view is this widget, holding the inflated
                // children.
                view = inflater.inflate(layout, this, true);
                break;
            case homepage2:
                layout = R.layout.homepage_tile_gallery2;
                view = inflater.inflate(layout, this, true);
                break;
            default:
                view = inflater.inflate(layout, this, true);
                break;
        }


        // There is no bottom-bar special case, so without parameters no style gets a click
        // listener or parameter styling.
        if(parameters != null) {

            if (style == Style.drawer) {

                TextView label = view.findViewById(R.id.txtName);
                ImageView img = (ImageView) view.findViewById(R.id.imgIcon);
                img.setImageResource(R.drawable.gallery_small);

                if(parameters.iconColor != null){
                    img.setColorFilter(Color.parseColor(parameters.iconColor));
                }

                // A non-blank second line is appended after a space, e.g. "Photo" and "Gallery"
                // become "Photo Gallery".
                if(parameters.textLine2 != null && parameters.textLine2.trim().length()>0){
                    label.setText(G2TextLib.formatText(parameters.textLine1 + " " + parameters.textLine2));
                }else{
                    label.setText(G2TextLib.formatText(parameters.textLine1));
                }

                if(parameters.text1Color != null && parameters.text1Color.trim().length()>0) {
                    label.setTextColor(Color.parseColor(parameters.text1Color));
                }


                ((LinearLayout)view.findViewById(R.id.btnAction)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        processOnClick();
                    }
                });
            }else{

                // btnAction is a FrameLayout in the tile layouts but a LinearLayout in
                // drawer_list; each branch casts to what its layout holds.
                FrameLayout btnAction = (FrameLayout) view.findViewById(R.id.btnAction);
                if(style == Style.homepage){
                    // Only the homepage style tints its background; SRC_IN keeps the shape and
                    // swaps in the border colour.
                    btnAction.getBackground().setColorFilter(Color.parseColor(parameters.borderColor), PorterDuff.Mode.SRC_IN);
                }
                TextView txtLine1 = (TextView)view.findViewById(R.id.tvLine1);

                txtLine1.setText(G2TextLib.formatText(parameters.textLine1));
                // These colour strings are parsed without checks; Color.parseColor throws
                // IllegalArgumentException for an unrecognised value.
                txtLine1.setTextColor(Color.parseColor(parameters.text1Color));

                // An empty second line leaves tvLine2 as the layout defines it.
                if (parameters.textLine2.length() > 0) {
                    TextView txtLine2 = (TextView) view.findViewById(R.id.tvLine2);
                    txtLine2.setText(G2TextLib.formatText(parameters.textLine2));
                    txtLine2.setTextColor(Color.parseColor(parameters.text2Color));
                }

                ImageView img = (ImageView)view.findViewById(R.id.imgIcon);
                img.setColorFilter(Color.parseColor(parameters.iconColor));

                btnAction.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        processOnClick();
                    }
                });

            }
        }
    }

    private void processOnClick(){

        // close the drawer
        Intent closeDrawer = new Intent();
        closeDrawer.setAction("com.garrorex.drawer.action.CLOSE");
        // Sent on every tap, so an open drawer starts closing before the gallery opens.
        LocalBroadcastManager.getInstance(context).sendBroadcast(closeDrawer);

        // Records the tap as a "home" event with the label "gallery" before navigating.
        AnalyticsLib.TrackHome("home", "gallery", "");

        final Intent itntent = new Intent(context, GalleryActivity.class);

        // The drawer style delays the start by Const.DrawerCloseDelay; a Handler made on the UI
        // thread posts it back there, and other styles start at once.
        if(style == Style.drawer){
            // give the drawer time to close before opening the screen
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(itntent);
                }
            }, Const.DrawerCloseDelay);
        }
        else {
            context.startActivity(itntent);
        }
    }
}
