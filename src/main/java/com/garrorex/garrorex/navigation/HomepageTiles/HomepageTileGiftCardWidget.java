/*
 * Builds a gift-card entry that can appear as a home page tile, as a second tile variant or as a
 * navigation drawer row, and opens the gift-card purchase web page when tapped. Every constructor
 * ends in init(), which runs draw() during construction, so the style and parameters held by the
 * superclass must already be set by then. draw() inflates the layout for the style, fills it from
 * the parameters and sends taps to processOnClick(). processOnClick() builds the page URL, adds
 * the customer id when logged in and starts WebPageActivity, waiting in drawer style for the
 * drawer to close.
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

import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.Const;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.G2TextLib;
import com.garrorex.lib.Util;

public class HomepageTileGiftCardWidget extends HomepageTileWidget {
    FragmentActivity activity;
    /**
     * Context given to the constructor; draw() inflates with it, and processOnClick() sends the
     * broadcast and starts the activity through it.
     */
    private Context context;

    public HomepageTileGiftCardWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileGiftCardWidget(Context context, Style style) {
        super(context,style);
        // Set before init() because draw() chooses the layout from style while the constructor is
        // still running.
        this.style=style;
        init(context, null);
    }

    public HomepageTileGiftCardWidget(Context context, Style style, com.garrorex.app.HomePageParameter parameters) {
        // The parameters go only to the superclass; draw() reads them from the inherited field,
        // and without them no text, colours or click handler are set.
        super(context,style,parameters);
        init(context, null);
    }

    public HomepageTileGiftCardWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileGiftCardWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileGiftCardWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        // Casts the view's context, so this widget can only be built inside a FragmentActivity;
        // any other context throws ClassCastException here.
        this.activity = (FragmentActivity)getContext();
        draw();
    }

    private void draw() {

        // Inflating with attachToRoot true adds the layout under this widget and returns this
        // widget, so the lookups below search only this tile. Styles without a case, such as
        // bottom, fall through to the homepage layout.
        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView;
        switch(style){
            case drawer:
                rootView = inflater.inflate(R.layout.drawer_list, this, true);
                break;
            case homepage2:
                rootView = inflater.inflate(R.layout.homepage_tile_giftcard2, this, true);
                break;
            case homepage:
            default:
                rootView = inflater.inflate(R.layout.homepage_tile_giftcard, this, true);

        }

        if(parameters!=null) {
            // The drawer row uses the shared drawer_list layout, so the icon image is set here,
            // and each colour is applied only when it is present.
            if(style == Style.drawer){
                TextView tvLine1 = (TextView) rootView.findViewById(R.id.txtName);
                final ImageView imgIcon=(ImageView)rootView.findViewById(R.id.imgIcon);
                imgIcon.setImageResource(R.drawable.gift_card_small);
                if(parameters.iconColor!=null)
                    imgIcon.setColorFilter(Color.parseColor(parameters.iconColor));

                // The drawer row has one text view, so both lines are joined with a space; for
                // example, "Buy" and "Gift Cards" give "Buy Gift Cards". A null or blank second
                // line leaves only the first line.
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
                // set. Each colour string must be one that Color.parseColor accepts, such as
                // "#RRGGBB", or it throws IllegalArgumentException.
                FrameLayout btnAction = (FrameLayout) rootView.findViewById(R.id.btnAction);
                if (style == Style.homepage) {
                    // Only the first homepage style tints its background. SRC_IN keeps the
                    // drawable's shape and alpha and replaces its colour with borderColor.
                    btnAction.getBackground().setColorFilter(Color.parseColor(parameters.borderColor), PorterDuff.Mode.SRC_IN);
                }

                TextView tvLine1 = (TextView) rootView.findViewById(R.id.tvLine1);
                tvLine1.setText(G2TextLib.formatText(parameters.textLine1));
                tvLine1.setTextColor(Color.parseColor(parameters.text1Color));
                // tvLine2 is filled only when textLine2 is non-empty; otherwise it keeps the
                // layout's own text.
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
        com.lib.AnalyticsLib.TrackHome("menu","buyGiftCard","");
        // The purchase page address comes from the club database under the key
        // URL-PurchaseGiftCard. The customer object is read from saved storage and can be null.
        ClubDBOpenHelper cdb = ClubDBOpenHelper.getInstance(com.App.AppContext());
        String url=cdb.GetURL("URL-PurchaseGiftCard");
        com.garrorex.api.CustomerBasic customerBasic=(com.garrorex.api.CustomerBasic)new Util().LoadObject(context,"CustomerBasic");
        final Intent i = new Intent(context, WebPageActivity.class);
        // CustId is added only when the user is logged in and a saved customer exists. The
        // separator depends on whether the URL already has a query: "buy" becomes "buy?CustId=E",
        // and "buy?a=1" becomes "buy?a=1&CustId=E".
        if(customerBasic != null && loggedIn && customerBasic!=null){
            if(url.indexOf("?")>0)
                url = url + "&CustId=" + customerBasic.EncryptedID;
            else
                url = url + "?CustId=" + customerBasic.EncryptedID;
        }
        i.putExtra("url", url);

        // In the drawer, the close broadcast goes out first and the start is posted
        // DrawerCloseDelay later on this thread's Handler, so the drawer closes before the new
        // screen opens; tiles start the activity at once.
        if(style == Style.drawer) {
            Intent intent = new Intent();
            intent.setAction("com.garrorex.drawer.action.CLOSE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(i);
                }
            }, Const.DrawerCloseDelay);
        }
        else{
            context.startActivity(i);
        }

    }

}
