/*
 * Binds PTDateSchedule slots to list rows that show the formatted time, the trainer name and 60-
 * and 30-minute session icons. The rows themselves are disabled, so only the icons react to taps.
 * Tapping an icon logs an analytics event, writes 50 or 25 into the slot's duration, and opens
 * PTReserveConfirmDialogFragment targeted at the fragment given to the constructor with request
 * code CONFIRM_RESERVE. The context must be a BaseActivity, because the listeners cast it to get
 * the fragment manager.
 */
package com.garrorex.garrorex.reservation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.BaseActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class PTReserveByDateAdapter extends ArrayAdapter<PTDateSchedule>{

	private Context mContext;
	/**
	 * This is the same list handed to ArrayAdapter. getCount and getItem read this reference
	 * directly.
	 */
	private ArrayList<PTDateSchedule> schedule;
	
	private Fragment fragment;
	    
	public PTReserveByDateAdapter(Context context, ArrayList<PTDateSchedule> schedule,Fragment fragment)
	{
		super(context, R.layout.reservation_adapter_ptbydate, schedule);
		this.mContext = context;
		this.schedule = schedule;
		this.fragment = fragment;
	}
	
	public int getCount() 
    {
        return this.schedule.size();
    }

    public PTDateSchedule getItem(int position) 
    {
        return this.schedule.get(position);
    }

    /**
     * Returning false for every position turns off row clicks and selection. Reservations start
     * only from the icons.
     */
    public boolean isEnabled(int position) 
    {
        return false;
    }

    
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Recycled rows reuse the ViewHolder stored in their tag, which skips repeated
		// findViewById lookups.
		if (convertView != null)
		{
			holder = (ViewHolder) convertView.getTag();
		}
		else
		{
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.reservation_adapter_ptbydate, parent, false);

			holder = new ViewHolder();
			holder.time = (TextView)convertView.findViewById(R.id.textView_time);
			holder.trainer = (TextView)convertView.findViewById(R.id.textView_trainer);
			holder.session60 = (ImageView)convertView.findViewById(R.id.img60min);
			holder.session30 = (ImageView)convertView.findViewById(R.id.img30min);
			convertView.setTag(holder);
		}

		holder.time.setText(Lib.FormatTimeString(this.getItem(position).dateTime));
		holder.trainer.setText(this.getItem(position).trainerName);
		// Both branches set visibility because a recycled row may still show the previous slot's
		// state. INVISIBLE keeps the icon's space so the layout does not shift.
		if(this.getItem(position).session60 == false)
		{
			holder.session60.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.session60.setVisibility(View.VISIBLE);
		}
		if(this.getItem(position).session30 == false)
		{
			holder.session30.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.session30.setVisibility(View.VISIBLE);
		}
		
		// The tag is set again on every bind, so a recycled icon always reports the slot now shown
		// in its row.
		holder.session60.setTag(this.getItem(position));
		
		holder.session60.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				
				
				// The reservation continues only when Lib.WarnIfNoConnection returns true.
				// Otherwise the tap does nothing more here.
				if(Lib.WarnIfNoConnection()) {
				    AnalyticsLib.TrackScreenEvent("Reserve_PT_SelectDate_SelectDateTime");
				    PTDateSchedule schedule = (PTDateSchedule)view.getTag();
						    
					FragmentManager fragmentManager = ((BaseActivity)mContext).getSupportFragmentManager();
					// The 60-minute icon records 50 on the slot object itself. Because that object
					// is also in the adapter's list, the value stays there after the dialog
					// closes.
					schedule.duration = 50;
										
					PTReserveConfirmDialogFragment menu = PTReserveConfirmDialogFragment.newInstance(schedule);
					// The confirm dialog reports back to the fragment passed to this adapter,
					// under CONFIRM_RESERVE.
					menu.setTargetFragment(fragment, PTReserveStepTwoFragment.CONFIRM_RESERVE);
					menu.show(fragmentManager,null);
				}
			}
		});
		
		
		holder.session30.setTag(this.getItem(position));
		holder.session30.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				if(Lib.WarnIfNoConnection()) {
				    AnalyticsLib.TrackScreenEvent("Reserve_PT_SelectDate_SelectDateTime");
				    PTDateSchedule schedule = (PTDateSchedule)view.getTag();
				    FragmentManager fragmentManager = ((BaseActivity)mContext).getSupportFragmentManager();
					// The 30-minute icon records 25, overwriting any earlier value on the shared
					// slot.
					schedule.duration = 25;
									
					PTReserveConfirmDialogFragment menu = PTReserveConfirmDialogFragment.newInstance(schedule);
					menu.setTargetFragment(fragment, PTReserveStepTwoFragment.CONFIRM_RESERVE);
					menu.show(fragmentManager,null);
				}

			}
		});
		
        return convertView;
	}	
	
    static class ViewHolder 
    {
    	TextView time;
    	ImageView session60;
    	ImageView session30;
    	TextView trainer;
    }
    
}
