/*
 * Adapts a list of strings into simple rows, one per entry, each inflated from
 * membership_fragment_profile_list with its string shown in the tvItem view.
 */
package com.garrorex.garrorex.membership;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class MembershipProfileAdapter extends ArrayAdapter {

    private Context context;
    private ArrayList<String> list;

    public MembershipProfileAdapter(Context context,  ArrayList<String> list)
    {
        super(context, R.layout.membership_fragment_profile_list, list);

        this.context =  context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The count and items are read from the list passed to the constructor.
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    /**
     * Inflates a fresh row on every call and ignores the recycled copyView, so no views are reused
     * while scrolling.
     */
    @Override
    public View getView(int position, View copyView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.membership_fragment_profile_list, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.tvItem);
        textView.setText(list.get(position));

        return rowView;
    }

}
