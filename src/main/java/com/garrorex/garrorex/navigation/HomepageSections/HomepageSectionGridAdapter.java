/*
 * Adapter that fills each grid cell with a tile widget built by reflection from the item's widget
 * class. Each call inflates a fresh row and ignores convertView. The adapter first tries a
 * (Context, Style, HomePageParameter) constructor and passes the item's parameter. If that
 * constructor is missing, it falls back to (Context, Style). Any failure is logged under the "krg"
 * tag and leaves the cell empty.
 */
package com.garrorex.garrorex.navigation.HomepageSections;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.navigation.HomepageLib;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidget;
import com.garrorex.lafitnesslib.R;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class HomepageSectionGridAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final ArrayList<HomepageLib.HomepageItem> items;
    private LayoutInflater inflater;


    public HomepageSectionGridAdapter(Context context, int resource, ArrayList<HomepageLib.HomepageItem> items) {
        super(context, resource);
        this.context = context;
        this.items=items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        // The count comes from items, not from the ArrayAdapter's own string storage, which the
        // super constructor leaves empty.
        return items.size();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.homepage_section_grid_row, parent, false);
        FrameLayout frItem = (FrameLayout) row.findViewById(R.id.frItem);

        // The row was just inflated, so this clears any children declared in the row layout before
        // the tile is added.
        frItem.removeAllViews();

       HomepageLib.HomepageItem item=items.get(position);
        if (item.widget!=null) {
            Constructor<?> ctr=null;
            try {
                ctr =item.widget.getConstructor(Context.class, HomepageTileWidget.Style.class, HomePageParameter.class);
            } catch (Exception e){}
            try {
                if (ctr!= null) {
                    HomepageTileWidget w=(HomepageTileWidget)ctr.newInstance(context, HomepageTileWidget.Style.homepage2, item.homePageParameter);
                    if (w!=null) {
                        frItem.addView(w);
                    }

                } else {
                    // If this constructor is also missing, getConstructor throws
                    // NoSuchMethodException, and the catch below logs it.
                    Constructor<?> constructor = item.widget.getConstructor(Context.class, HomepageTileWidget.Style.class);
                    HomepageTileWidget w=(HomepageTileWidget)constructor.newInstance(context, HomepageTileWidget.Style.homepage2);
                    if (w!=null) {
                        frItem.addView(w);
                    }
                }
            } catch (Exception e) {
                Log.d("krg", "instanciate widget: " + e.getMessage());
            }
        }

        return row;
    }
}
