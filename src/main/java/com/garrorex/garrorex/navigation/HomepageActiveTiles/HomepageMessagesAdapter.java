/*
 * List adapter for the homepage messages tile that turns Notification objects into rows showing
 * the title and a long-month formatted creation date. At most the first four notifications are
 * shown, and get exposes the backing item so a click handler can read its id.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.app.Notification;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;

import java.util.ArrayList;

public class HomepageMessagesAdapter extends ArrayAdapter {
    private final Context context;
    private final ArrayList<Notification> list;

    public HomepageMessagesAdapter(Context context, ArrayList<Notification> values) {
        super(context, R.layout.search_fragment_listclass, values);
        this.context = context;
        this.list = values;
    }

    @Override
    public int getCount() {
        // Limiting the count to 4 makes the list ask for positions 0 to 3 only, even when more
        // notifications are held.
        if (list.size() > 4) return 4;
        else
            return list.size();
    }

    public Notification get(int position){
        return  list.get(position);
    }

    /**
     * A fresh row is inflated on every call; convertView is not reused.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.homepage_messages_widget_row, parent, false);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
        TextView txtDate = (TextView) rowView.findViewById(R.id.txtDate);

        txtTitle.setText(list.get(position).Title);
        txtDate.setText(Lib.FormatDateLongMonthDay(list.get(position).CreateDt));

        return rowView;
    }
}
