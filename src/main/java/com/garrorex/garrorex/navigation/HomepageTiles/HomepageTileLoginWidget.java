/*
 * Draws a login tile and sends a tap to PIN login or to the full login screen. Construction runs
 * the HomepageTileWidget constructor, then init, which stores the context and host activity and
 * calls draw at once. draw inflates the homepage2, drawer or default layout by style, fills it
 * from parameters and points the tap at processOnClick. A tap closes the drawer by local broadcast
 * and logs the event. It then opens DigitPinLoginActivity when a PIN is stored, or LoginActivity
 * when Lib.WarnIfNoConnection returns true.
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
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.login.DigitPinLoginActivity;
import com.garrorex.garrorex.login.LoginActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.G2TextLib;
import com.garrorex.lib.Lib;
import com.lib.AnalyticsLib;

public class HomepageTileLoginWidget extends HomepageTileWidget {
    private Context context;
    FragmentActivity activity;




    public HomepageTileLoginWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileLoginWidget(Context context, Style pStyle) {
        super(context, pStyle);
        // Assigned before init because draw, called from init, reads style to choose the layout.
        style = pStyle;
        init(context, null);
    }

    public HomepageTileLoginWidget(Context context, Style pStyle, HomePageParameter pParameters) {
        super(context, pStyle, pParameters);
        init(context, null);
    }

    public HomepageTileLoginWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileLoginWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public HomepageTileLoginWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    /**
     * Has to be the last step of each constructor so draw sees final style and parameters; the
     * cast fails with ClassCastException outside a FragmentActivity.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        activity = (FragmentActivity)getContext();
        draw();
    }

    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;

        // There is no bottom case, so a bottom style, like homepage, gets the default login layout
        // and takes the FrameLayout branch below.
        switch (style){
            case homepage2:
                view = inflater.inflate(R.layout.homepage_tile_login2, this, true);
                break;
            default:
                view = inflater.inflate(R.layout.homepage_tile_login, this, true);
                break;
            case drawer:
                view = inflater.inflate(R.layout.drawer_list, this, true);
                break;
        }

        // This check covers every style here, so with null parameters the tile shows its bare
        // layout and has no tap handler.
        if (parameters == null)
            return;

        if (style == Style.drawer){
            TextView txtName = (TextView) view.findViewById(R.id.txtName);
            ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);

            imgIcon.setImageResource(R.drawable.ic_menu_login);
            if (parameters.iconColor != null){
                imgIcon.setColorFilter(Color.parseColor(parameters.iconColor));
            }

            // A null or blank textLine2 leaves only textLine1; otherwise both join with a single
            // space, so "Log" and "In" give "Log In".
            if (parameters.textLine2 != null && parameters.textLine2.trim().length() > 0) {
                txtName.setText(G2TextLib.formatText(parameters.textLine1 + " " + parameters.textLine2));
            }else{
                txtName.setText(G2TextLib.formatText(parameters.textLine1));
            }
            if (parameters.text1Color != null && parameters.text1Color.trim().length() > 0){
                // The name is tinted with text1Color whenever it is set, so it must be a valid
                // color string.
                txtName.setTextColor(Color.parseColor(parameters.text1Color));
            }

            LinearLayout btnAction =  (LinearLayout) view.findViewById(R.id.btnAction);
            btnAction.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
               processOnClick();
            } });

        }else{
            FrameLayout btnAction =  (FrameLayout) view.findViewById(R.id.btnAction);
            if(style == Style.homepage) {
                btnAction.getBackground().setColorFilter(Color.parseColor(parameters.borderColor), PorterDuff.Mode.SRC_IN);
            }

            TextView tvLine1 =  (TextView) view.findViewById(R.id.tvLine1);
            tvLine1.setText(G2TextLib.formatText(parameters.textLine1));
            // These colors are parsed with no null or empty check, so text1Color, iconColor, and
            // text2Color when textLine2 is non-empty, must be valid Color.parseColor strings.
            tvLine1.setTextColor(Color.parseColor(parameters.text1Color));

            if (parameters.textLine2.length() > 0){
                TextView tvLine2 =  (TextView) view.findViewById(R.id.tvLine2);
                tvLine2.setText(G2TextLib.formatText(parameters.textLine2));
                tvLine2.setTextColor(Color.parseColor(parameters.text2Color));
            }

            ImageView imgIcon =  (ImageView) view.findViewById(R.id.imgIcon);
            imgIcon.setColorFilter(Color.parseColor(parameters.iconColor));

            btnAction.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
                processOnClick();
            } });
        }
    }


    private void processOnClick() {

        Intent intentAction = new Intent();
        intentAction.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentAction);

        AnalyticsLib.TrackHome("home", "login", "");


        // The PIN path starts DigitPinLoginActivity immediately, with no connection check and no
        // drawer delay, even in the drawer style.
        if (new AppUtil().HasPin(context)){
            final Intent intent = new Intent(context, DigitPinLoginActivity.class);
            context.startActivity(intent);
        }else{
            if (Lib.WarnIfNoConnection()) {
                final Intent intent = new Intent(context, LoginActivity.class);
                // In the drawer style LoginActivity starts after Const.DrawerCloseDelay, so the
                // drawer closed by the broadcast above has that long first.
                if (style == Style.drawer) {
                    new Handler().postDelayed(new Runnable() {public void run() {
                        context.startActivity(intent);
                    }}, Const.DrawerCloseDelay);
                }else{
                    context.startActivity(intent);
                }
            }
        }

    }
}
