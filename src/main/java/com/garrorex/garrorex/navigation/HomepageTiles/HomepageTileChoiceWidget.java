/*
 * Renders a tile that, when tapped, opens a dialog built from the sectionId, itemParmId and
 * textLine1 in parameters. Every constructor calls init, which inflates the layout for the style
 * and wires the click. The bottom style gets its click handler without reading parameters, while
 * other styles need non-null parameters for text, colors and the handler. A tap in drawer style
 * broadcasts the drawer-close action and waits Const.DrawerCloseDelay before showing the dialog;
 * other styles show it at once. The dialog is shown through MainActivity's support fragment
 * manager, so the widget must be hosted there.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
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
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.G2TextLib;

public class HomepageTileChoiceWidget extends HomepageTileWidget {
    FragmentActivity activity;

    private Context context;

    public HomepageTileChoiceWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileChoiceWidget(Context context, Style style) {
        super(context, style);
        // Reassigned so that draw, run from init, switches on the requested style.
        this.style = style;
        init(context, null);
    }

    public HomepageTileChoiceWidget(Context context, Style style, HomePageParameter parms) {
        super(context, style, parms);
        init(context, null);
    }

    /**
     * attrs is not read, and the FragmentActivity cast requires an activity context.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        activity = (FragmentActivity)getContext();
        draw();
    }

    private void draw() {
        View v;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // bottom and homepage share the default tile layout; only drawer and homepage2 have their
        // own.
        switch (style) {
            case drawer:
                v = inflater.inflate(R.layout.drawer_list, this, true);
                break;
            case homepage2:
                v =  inflater.inflate(R.layout.homepage_tile_choice2, this, true);
                break;
            default:
                v =  inflater.inflate(R.layout.homepage_tile_choice, this, true);
                break;
        }


        // The bottom style wires the click ahead of the parameters check, so it is clickable even
        // when parameters is null. Its btnAction must be a LinearLayout for this cast.
        if (style == Style.bottom) {
            ((LinearLayout) v.findViewById(R.id.btnAction)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    processOnClick();
                }
            });
        } else {

            // Other styles without parameters get no label, colors or click handler.
            if (parameters != null) {

                if (style == Style.drawer) {
                    TextView textView = (TextView) v.findViewById(R.id.txtName);
                    ImageView image = (ImageView) v.findViewById(R.id.imgIcon);

                    // Drawer and tile styles both set the same more icon in code, then tint it
                    // with iconColor.
                    image.setImageResource(R.drawable.more);


                    if (parameters.iconColor != null) {
                        image.setColorFilter(Color.parseColor(parameters.iconColor));
                    }

                    // Example: textLine1 "More" with textLine2 "Options" gives "More Options"; a
                    // whitespace-only textLine2 shows just "More".
                    if (parameters.textLine2 != null && parameters.textLine2.trim().length() > 0) {
                        textView.setText(G2TextLib.formatText(parameters.textLine1 + " " + parameters.textLine2));
                    } else {
                        textView.setText(G2TextLib.formatText(parameters.textLine1));
                    }

                    if (parameters.text1Color != null && parameters.text1Color.trim().length() > 0) {
                        textView.setTextColor(Color.parseColor(parameters.text1Color));
                    }

                    ((LinearLayout) v.findViewById(R.id.btnAction)).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            processOnClick();
                        }
                    });

                } else {
                    FrameLayout btnAction;
                    btnAction = (FrameLayout) v.findViewById(R.id.btnAction);


                    if (style == Style.homepage) {
                        Drawable drawable = btnAction.getBackground();
                        // SRC_IN recolors the frame background to borderColor while keeping its
                        // shape; homepage2 is left untinted.
                        drawable.setColorFilter(Color.parseColor(parameters.borderColor), PorterDuff.Mode.SRC_IN);
                    }

                    TextView tLabel = (TextView) v.findViewById(R.id.tvLine1);
                    tLabel.setText(G2TextLib.formatText(parameters.textLine1));
                    // Colors here are parsed without null checks, so parameters must supply valid
                    // color strings for text1Color, text2Color, iconColor and borderColor.
                    tLabel.setTextColor(Color.parseColor(parameters.text1Color));

                    // tvLine2 is filled only for a non-empty textLine2.
                    if (parameters.textLine2.length() > 0) {
                        tLabel = (TextView) v.findViewById(R.id.tvLine2);
                        tLabel.setText(G2TextLib.formatText(parameters.textLine2));
                        tLabel.setTextColor(Color.parseColor(parameters.text2Color));
                    }

                    ImageView iIcon = (ImageView) v.findViewById(R.id.imgIcon);
                    iIcon.setImageResource(R.drawable.more);
                    iIcon.setColorFilter(Color.parseColor(parameters.iconColor));

                    btnAction.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            processOnClick();
                        }
                    });
                }

            }

        }

    }
    private void processOnClick() {

        // Only the drawer style broadcasts the close action, and the delay lets the drawer close
        // before the dialog opens. The broadcast is sent before the dialog exists, so the dialog's
        // own close receiver, registered later, does not dismiss it.
        if (style == Style.drawer) {
            Intent local = new Intent();
            local.setAction("com.garrorex.drawer.action.CLOSE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(local);

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    showChoices();
                }
            }, Const.DrawerCloseDelay);
        } else {
            showChoices();
        }
    }

    private void showChoices() {
        ClubDBOpenHelper.getInstance(App.AppContext()).open();
        try {
            // sectionId and itemParmId become the dialog's section and parent arguments, and
            // textLine1 becomes its title.
            HomepageTileChoiceWidgetDialog d = HomepageTileChoiceWidgetDialog.newInstance(parameters.sectionId, parameters.itemParmId, parameters.textLine1);
            // The cast requires context to be a MainActivity. A failure here or while building the
            // dialog is caught by the block below instead of leaving the click handler.
            d.show(((MainActivity)context).getSupportFragmentManager(), "NoticeDialogFragment");
        }
        catch(Exception ex) {
            Log.d("date picker", ex.getMessage());
        }
    }


}
