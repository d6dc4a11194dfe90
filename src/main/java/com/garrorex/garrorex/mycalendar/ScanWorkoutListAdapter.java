/*
 * Binds WorkoutItem rows to a checkbox list where at most one item ends up selected. getView
 * inflates or recycles a row, fills its three text fields and sets the checkbox from the item's
 * selected flag. Checking a box calls UncheckAll to clear every other item, and
 * notifyDataSetChanged then redraws the visible rows so their boxes follow the flags. The adapter
 * holds the caller's own list, so whoever holds that list sees the selection changes.
 */
package com.garrorex.garrorex.mycalendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garrorex.app.WorkoutItem;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class ScanWorkoutListAdapter extends ArrayAdapter<WorkoutItem> {

    Context mContext;
    private ArrayList<WorkoutItem> ItemList;

    static class ViewHolder {
        CheckBox chx;
        TextView timeAndInstructor;
        TextView className;
        TextView location;
    }

    ArrayList<Boolean> positionArray;

    public ScanWorkoutListAdapter(Context context, ArrayList<WorkoutItem> items) {
        super(context, R.layout.mycal_scan_listitem, items);
        mContext = context;
        ItemList = items;
        // Holds one false entry per item, built once from the list size at construction. It is
        // indexed by row position in getView, so the list must not grow beyond this size.
        positionArray = new ArrayList<Boolean>(items.size());
        for (int i = 0; i < items.size(); i++) {
            positionArray.add(false);
        }
    }

    public int getCount() {

        return ItemList.size();

    }

    @Override
    public View getView(final int Position, View convertView,
                        ViewGroup parent) {

        final ViewHolder holder;
        final WorkoutItem item = getItem(Position);

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
            // Detach the previous listener before the setChecked calls below; otherwise resetting
            // the recycled checkbox would fire it and change the selection of the item the row
            // showed before.
            holder.chx.setOnCheckedChangeListener(null);
        } else {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.mycal_scan_listitem,
                    parent, false);

            holder = new ViewHolder();
            holder.chx = (CheckBox) convertView
                    .findViewById(R.id.checkboxSelect);
            holder.timeAndInstructor = (TextView) convertView
                    .findViewById(R.id.textViewTimeInstructor);
            holder.className = (TextView) convertView
                    .findViewById(R.id.textViewWorkoutName);
            holder.location = (TextView) convertView
                    .findViewById(R.id.textViewWorkoutLocation);
            convertView.setTag(holder);
        }

        // A focusable checkbox inside a ListView row keeps the row from receiving item clicks, so
        // the fragment's onItemClick depends on this being off.
        holder.chx.setFocusable(false);

        holder.chx.setChecked(positionArray.get(Position));

        // Write data to holder object for every list item
        holder.timeAndInstructor.setText(item.WorkoutTime + " - "
                + item.InstructorName);
        holder.className.setText(item.EventDescription);
        holder.location.setText(item.ClubName);

        // This runs after the positionArray value is applied, so the item's own selected flag
        // decides what the box finally shows.
        if (item.isSelected()) {
            holder.chx.setChecked(true);
        } else {
            holder.chx.setChecked(false);
        }

        // The listener is attached only after all setChecked calls, so none of them triggers it.
        holder.chx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean flag) {
                if (flag) {
                    item.setSelected(true);
                    UncheckAll(Position);

                } else {
                    item.setSelected(false);
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }


    /**
     * Example: with three items and position 1, items 0 and 2 are cleared and item 1 is set,
     * whatever they held before.
     */
    private void UncheckAll(int position) {
        // selects only the item at the given position
        for (int i = 0; i < ItemList.size(); i++) {
            if (i != position)
                ItemList.get(i).setSelected(false);
            else
                ItemList.get(i).setSelected(true);
        }
    }

}
