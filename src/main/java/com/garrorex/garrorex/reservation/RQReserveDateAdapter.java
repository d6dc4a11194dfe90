/*
 * Lists the racquetball slots for a date, one row per RQDateSchedule, each with a time label and
 * up to four duration buttons of 120, 90, 60 and 30 minutes. getView recycles rows through a
 * ViewHolder and shows each button only when the matching session flag on the slot is set. It also
 * tags every button with the row's slot. A tap that passes the connection check writes the chosen
 * minutes into that slot. It then opens RQReserveConfirmDialogFragment, targeted at the fragment
 * given to the constructor, which receives the confirmed choice.
 */
package com.garrorex.garrorex.reservation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.BaseActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class RQReserveDateAdapter extends ArrayAdapter<RQDateSchedule>{

    private Context mContext;
    private ArrayList<RQDateSchedule> schedule;
    /**
     * Set as the confirm dialog's target fragment, so the dialog's Reserve handler delivers its
     * result to it.
     */
    private Fragment fragment;

    public RQReserveDateAdapter(Context context, ArrayList<RQDateSchedule> items, Fragment fragment)
    {
        super(context, R.layout.reservation_adapter_ptbydate, items);
        this.mContext = context;
        this.schedule = items;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return schedule.size();
    }

    @Override
    public RQDateSchedule getItem(int position)
    {
        return schedule.get(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, so the list itself ignores row taps and only the duration buttons
        // react.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        //reuse the holder or set up the row if view is null
        if(convertView != null)
        {
            // A recycled row already carries its holder from setTag, so the findViewById lookups
            // are skipped.
            holder = (ViewHolder)convertView.getTag();
        }
        else
        {
            // inflate the row layout

            LayoutInflater inflater = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with the parent for layout parameters but not attached, since the ListView
            // adds the row itself.
            convertView = inflater.inflate(R.layout.reservation_adapter_rq, parent, false);


            holder = new ViewHolder();
            holder.time = (TextView)convertView.findViewById(R.id.textView_time);
            holder.session120 = (RelativeLayout)convertView.findViewById(R.id.relativeLayout_reserve120);
            holder.session90 = (RelativeLayout)convertView.findViewById(R.id.relativeLayout_reserve90);
            holder.session60 = (RelativeLayout)convertView.findViewById(R.id.relativeLayout_reserve60);
            holder.session30 = (RelativeLayout)convertView.findViewById(R.id.relativeLayout_reserve30);

            convertView.setTag(holder);

        }

        holder.time.setText(getItem(position).time);

        // INVISIBLE rather than GONE keeps each hidden button's space, so the remaining buttons
        // keep their positions in the row.
        if(!getItem(position).sessionTwo)
        {
            holder.session120.setVisibility(RelativeLayout.INVISIBLE);
        }
        else
        {
            holder.session120.setVisibility(RelativeLayout.VISIBLE);
        }
        if(!getItem(position).sessionOneAndHalf)
        {
            holder.session90.setVisibility(RelativeLayout.INVISIBLE);
        }
        else
        {
            holder.session90.setVisibility(RelativeLayout.VISIBLE);
        }
        if(!getItem(position).sessionOne)
        {
            holder.session60.setVisibility(RelativeLayout.INVISIBLE);
        }
        else
        {
            holder.session60.setVisibility(RelativeLayout.VISIBLE);
        }

        if(!getItem(position).sessionHalf)
        {
            holder.session30.setVisibility(RelativeLayout.INVISIBLE);
        }
        else
        {
            holder.session30.setVisibility(RelativeLayout.VISIBLE);
        }


        // The tag is rewritten on every bind, so a recycled row's listener reads the slot now
        // shown, not the one the row was first built for.
        holder.session120.setTag(getItem(position));
        holder.session120.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) 
            {
                // Continues only when Lib.WarnIfNoConnection returns true; otherwise the tap does
                // nothing here.
                if(Lib.WarnIfNoConnection())
                {
                    AnalyticsLib.TrackScreenEvent("Reserve_Rcqtball_SelectDate_Duration");
                    RQDateSchedule v1 = (RQDateSchedule)v.getTag();
                    // The adapter's context must be a BaseActivity, or this cast throws when a
                    // button is tapped.
                    FragmentManager fm = ((BaseActivity)mContext).getSupportFragmentManager();
                    // Sets duration on the list item itself, so the item keeps the last chosen
                    // value until another button overwrites it.
                    v1.duration = 120; // 2 Hours
                    RQReserveConfirmDialogFragment dialog = RQReserveConfirmDialogFragment.newInstance(v1);
                    // The dialog's Reserve handler calls onActivityResult on this target, so the
                    // target must be set before show.
                    dialog.setTargetFragment(fragment, RQReserveStepTwoFragment.CONFIRM_RESERVE);
                    dialog.show(fm, null);
                }
            }
        });


        holder.session90.setTag(getItem(position));
        holder.session90.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) 
            {
                if(Lib.WarnIfNoConnection())
                {
                    AnalyticsLib.TrackScreenEvent("Reserve_Rcqtball_SelectDate_Duration");
                    RQDateSchedule v1 = (RQDateSchedule)v.getTag();
                    FragmentManager fm = ((BaseActivity)mContext).getSupportFragmentManager();
                    // Same flow as the 120-minute button, with 90 minutes.
                    v1.duration = 90; // 1 & 1/2 Hours
                    RQReserveConfirmDialogFragment dialog = RQReserveConfirmDialogFragment.newInstance(v1);
                    dialog.setTargetFragment(fragment, RQReserveStepTwoFragment.CONFIRM_RESERVE);
                    dialog.show(fm, null);
                }
            }
        });

        holder.session60.setTag(getItem(position));
        holder.session60.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) 
            {
                if(Lib.WarnIfNoConnection())
                {
                    AnalyticsLib.TrackScreenEvent("Reserve_Rcqtball_SelectDate_Duration");
                    RQDateSchedule v1 = (RQDateSchedule)v.getTag();
                    FragmentManager fm = ((BaseActivity)mContext).getSupportFragmentManager();
                    // Same flow again, with 60 minutes.
                    v1.duration = 60; // 1 Hour
                    RQReserveConfirmDialogFragment dialog = RQReserveConfirmDialogFragment.newInstance(v1);
                    dialog.setTargetFragment(fragment, RQReserveStepTwoFragment.CONFIRM_RESERVE);
                    dialog.show(fm, null);
                }
            }
        });

        holder.session30.setTag(getItem(position));
        holder.session30.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) 
            {
                if(Lib.WarnIfNoConnection())
                {
                    AnalyticsLib.TrackScreenEvent("Reserve_Rcqtball_SelectDate_Duration");
                    RQDateSchedule v1 = (RQDateSchedule)v.getTag();
                    FragmentManager fm = ((BaseActivity)mContext).getSupportFragmentManager();
                    // Same flow again, with 30 minutes.
                    v1.duration = 30; // 1/2 Hour
                    RQReserveConfirmDialogFragment dialog = RQReserveConfirmDialogFragment.newInstance(v1);
                    dialog.setTargetFragment(fragment, RQReserveStepTwoFragment.CONFIRM_RESERVE);
                    dialog.show(fm, null);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches a row's views so each inflated row looks them up only once; it is stored as the row's
     * tag.
     */
    static class ViewHolder {
        TextView time;
        RelativeLayout session120;
        RelativeLayout session90;
        RelativeLayout session60;
        RelativeLayout session30;
    }

}
