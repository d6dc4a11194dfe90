/*
 * Builds the "find a club" tile for the homepage, bottom bar and navigation drawer, and opens
 * FindClubActivity when tapped. Each constructor calls init, which keeps the context, casts the
 * host to FragmentActivity and runs draw once; draw picks a layout by style, applies the
 * HomePageParameter text and colours and wires the click to processOnClick. processOnClick closes
 * the drawer by broadcast and starts the club search, delaying the start for the drawer style.
 * OnPermessionPromptResult is the PermissionsPromptInterface callback; it goes to the club search
 * in every case except one, which goes to the GPS intermediate screen.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.app.Const;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.search.findclass.FindClassGPSIntermediate;
import com.garrorex.garrorex.search.findclub.FindClubActivity;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.G2TextLib;

public class HomepageTileFindClubWidget extends HomepageTileWidget implements PermissionsPromptInterface {

    /**
     * Context from the constructor, used for inflation, the close-drawer broadcast and starting
     * activities.
     */
    private Context context;
    /**
     * The host cast to FragmentActivity; the rationale check in OnPermessionPromptResult needs it.
     */
    FragmentActivity activity;
    /**
     * This widget as a PermissionsPromptInterface, set in init.
     */
    private PermissionsPromptInterface thisFragment;
    PermissionsPromptInterface thisObj;

    public HomepageTileFindClubWidget(Context context) {
        super(context);
        init(context, null);

    }

    public HomepageTileFindClubWidget(Context context, Style style){
        super(context, style);
        // draw switches on style, so it must be assigned before init.
        this.style = style;
        init(context, null);

    }

    public HomepageTileFindClubWidget(Context context, Style style, HomePageParameter parameter){
        super(context, style, parameter);
        init(context, null);

    }


    public HomepageTileFindClubWidget(Context context, AttributeSet attrs){
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileFindClubWidget(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public HomepageTileFindClubWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        this.context = context;
        // The host context must be a FragmentActivity, otherwise this cast throws
        // ClassCastException during construction.
        this.activity = (FragmentActivity) getContext();
        thisFragment = this;

        draw();
    }


    private void draw(){
        // Inflate a layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Used for the homepage style and any style not named in the switch.
        int layout = R.layout.homepage_tile_findclub;
        View view = null;

        switch (style){
            case bottom:
                layout = R.layout.bottomnav_find_club_widget;
                // attachToRoot true makes inflate return this widget, so findViewById below looks
                // through the inflated children.
                view = inflater.inflate(layout, this, true);
                break;
            case drawer:
                layout = R.layout.drawer_list;
                view = inflater.inflate(layout, this, true);
                break;
            case homepage2:
                layout = R.layout.homepage_tile_findclub2;
                view = inflater.inflate(layout, this, true);
                break;
            default:
                view = inflater.inflate(layout, this, true);
                break;
        }


        // The bottom bar needs no parameters; the other styles are only styled and clickable when
        // parameters is non-null.
        if(style == Style.bottom){
            ((LinearLayout)view.findViewById(R.id.btnAction)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    processOnClick();
                }
            });
        }
        else  if(parameters != null) {

            if (style == Style.drawer) {
                TextView label = view.findViewById(R.id.txtName);
                ImageView img = (ImageView) view.findViewById(R.id.imgIcon);
                img.setImageResource(R.drawable.find_club_small);

                if(parameters.iconColor != null){
                    img.setColorFilter(Color.parseColor(parameters.iconColor));
                }

                // With a non-blank second line the drawer label reads both lines joined by a
                // space, e.g. "Find" + "Club" gives "Find Club".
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

                // The tile layouts use a FrameLayout for btnAction, unlike the LinearLayout in the
                // bottom and drawer layouts.
                FrameLayout btnAction = (FrameLayout) view.findViewById(R.id.btnAction);
                if(style == Style.homepage){
                    // SRC_IN recolours the background in the border colour while keeping its shape
                    // and transparency.
                    btnAction.getBackground().setColorFilter(Color.parseColor(parameters.borderColor), PorterDuff.Mode.SRC_IN);
                }
                TextView txtLine1 = (TextView)view.findViewById(R.id.tvLine1);

                txtLine1.setText(G2TextLib.formatText(parameters.textLine1));
                // text1Color, text2Color, iconColor and borderColor are parsed unchecked here;
                // Color.parseColor throws IllegalArgumentException on an unrecognised value.
                txtLine1.setTextColor(Color.parseColor(parameters.text1Color));

                if (parameters.textLine2.length() > 0) {
                    TextView txtLine2 = (TextView) view.findViewById(R.id.tvLine2);
                    // The second tile line is shown as given, without G2TextLib.formatText, and
                    // only when non-empty.
                    txtLine2.setText(parameters.textLine2);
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
        // Every tap broadcasts the close action first, whichever style the widget has.
        LocalBroadcastManager.getInstance(context).sendBroadcast(closeDrawer);


        final Intent clubIntent = new Intent(context, FindClubActivity.class);
        // In the drawer the start waits Const.DrawerCloseDelay so the close animation can finish;
        // the other styles open the club search at once.
        if(style == Style.drawer){
            // give the drawer time to close before opening the screen
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(clubIntent);
                }
            }, Const.DrawerCloseDelay);
        }
        else {
            context.startActivity(clubIntent);
        }

    }






    /**
     * permissionId is ignored; a granted result opens the club search directly.
     */
    @Override
    public void OnPermessionPromptResult(boolean success, int permissionId) {
        if(success){ //have permission
            Intent clubIntent = new Intent(context, FindClubActivity.class);
            context.startActivity(clubIntent);

        }else{

            SharedPreferences sharedPreferences = App.AppContext().getSharedPreferences("private_preferences", 0);
            // Key is "DontAskAgain_" plus the permission name, defaulting to false when unset.
            boolean DontAskAgain = sharedPreferences.getBoolean("DontAskAgain_" + Manifest.permission.ACCESS_FINE_LOCATION, false);
            if (DontAskAgain) { // permissioin is denied
                Intent clubIntent = new Intent(context, FindClubActivity.class);
                context.startActivity(clubIntent);

            } else {
                // Unset means this was the first prompt, and that also leads to the club search.
                boolean FirstPrompt = sharedPreferences.getBoolean("FirstPrompt_" + Manifest.permission.ACCESS_FINE_LOCATION, true);
                boolean rationalPrompt = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION);
                if (FirstPrompt || rationalPrompt || DontAskAgain) { //first time for after a not never ask again

                    Intent clubIntent = new Intent(context, FindClubActivity.class);
                    context.startActivity(clubIntent);

                } else {
                    // Only reached when a prompt was already shown and the system gives no
                    // rationale; NO_HISTORY keeps this screen off the back stack.
                    Intent clubintent = new Intent(context, FindClassGPSIntermediate.class);
                    clubintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    context.startActivity(clubintent);
                }
            }
        }
    }


}
