/*
 * Supplies the drawer's rows from a list of homepage items. getCount and getItem read the list
 * given to the constructor. getView inflates a new drawer_list row for a position. If the item
 * carries a widget class, getView hides the row's text and icon, builds that class by reflection
 * and places it in the tile frame. Otherwise the row is returned just as inflated.
 */
package com;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.navigation.HomepageLib;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidget;
import com.garrorex.lafitnesslib.R;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class DrawerAdapter extends ArrayAdapter<HomepageLib.HomepageItem> {
    private Context context;
    private ArrayList<HomepageLib.HomepageItem> list;

    /**
     * The ArrayAdapter superclass is given no data. Counts and lookups go to the stored list
     * reference, so later changes to values show up here without calls to add.
     */
    public DrawerAdapter(Context context, ArrayList<HomepageLib.HomepageItem> values) {
        super(context, R.layout.drawer_list);
        this.context = context;
        list = values;
    }

    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
    @Override
    public int getCount() {
        // A null list passed to the constructor makes this throw.
        return list.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row and never uses convertView. Passing parent with
        // attachToRoot false gives the row layout params from the parent without adding it there.
        View rowView = inflater.inflate(R.layout.drawer_list, parent, false);
        HomepageLib.HomepageItem item = list.get(position);

        TextView txtName = (TextView) rowView.findViewById(R.id.txtName);
        ImageView imgIcon = (ImageView) rowView.findViewById(R.id.imgIcon);
        FrameLayout tile = (FrameLayout) rowView.findViewById(R.id.tile);

        if (item.widget != null) {
            tile.setVisibility(View.VISIBLE);
            txtName.setVisibility(View.GONE);
            imgIcon.setVisibility(View.GONE);

            //Instantiate the selected custom class widget
            Constructor constructor = null;
            // The three-argument constructor (Context, Style, HomePageParameter) is tried first.
            // If the lookup fails, the error is swallowed and constructor stays null, which sends
            // control to the two-argument form below.
            try {
                constructor = item.widget.getConstructor(Context.class, HomepageTileWidget.Style.class, HomePageParameter.class);
            } catch (Exception e) {
            }

            try {
                HomepageTileWidget widget;
                if (constructor != null) {
                    // For example, a widget class that declares only (Context, Style) fails the
                    // lookup above and is built here with the drawer style instead.
                    widget = (HomepageTileWidget) constructor.newInstance(context, HomepageTileWidget.Style.drawer, item.homePageParameter);
                } else {
                    // If this two-argument constructor is also missing, the exception goes to the
                    // catch below. It is logged, and the tile stays visible but empty.
                    constructor = item.widget.getConstructor(Context.class, HomepageTileWidget.Style.class);
                    widget = (HomepageTileWidget) constructor.newInstance(context, HomepageTileWidget.Style.drawer);
                }

                if (widget != null)
                    tile.addView(widget);
            } catch (Exception ew) {
                Log.d("krg","instanciate widget: " + ew.getMessage());
            }

        }

        return rowView;
    }

    /**
     * Turns each literal two-character backslash-n sequence into an HTML break before parsing, so
     * "a\\nb" becomes "a<br />b". Android N and later get the legacy-mode flag; older versions use
     * the one-argument call.
     */
    private Spanned ProcessText(String s) {
        s = s.replace("\\n", "<br />");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(s);
        }
    }

    /**
     * Reads the stored list rather than the superclass, to match getCount.
     */
    @Override
    public HomepageLib.HomepageItem getItem(int position) {
        return list.get(position);
    }
}
