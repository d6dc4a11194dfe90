/*
 * Expandable-list adapter for reserving a trainer by schedule. Each group is a PTFullSchedule
 * shown as a date header, and its children are that schedule's PTAvailableSchedule slots, each
 * with 50- and 25-minute buttons. The header turns the "MM-dd-yyyy" date into a full weekday form,
 * or falls back to the raw string. Each child bind wraps its slot with the trainer's name and
 * photo in a PTTrainerDialog kept in the buttons' tags. A tap with a connection writes the
 * duration and formatted date into the slot and opens the confirm dialog targeted at the given
 * fragment. Ids are all 0 and not stable, and children are not selectable.
 */
package com.garrorex.garrorex.reservation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.BaseActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PTReserveByTrainerAdapter extends BaseExpandableListAdapter
{

	private Context context;
	/**
	 * The outer list holds the groups, and each entry's own schedule list holds that group's
	 * children. Counts read both sizes directly, so neither may be null.
	 */
	private ArrayList<PTFullSchedule> schedule;
	 
	
	private Fragment fragment;
	
	
	public PTReserveByTrainerAdapter(Context context, ArrayList<PTFullSchedule> schedule,Fragment fragment)
	{
		this.context = context;
		this.schedule = schedule;
		this.fragment = fragment;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent)
	{
		HeaderViewHolder holder;
		if (convertView != null)
		{
			holder = (HeaderViewHolder) convertView.getTag();
		}
		else
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.reservation_adapter_ptbytrainerheader, parent, false);

			holder = new HeaderViewHolder();
			holder.dateTextView = (TextView)convertView.findViewById(R.id.textView_header);
			convertView.setTag(holder);
		}
		
		PTFullSchedule fullSchedule = this.schedule.get(groupPosition);
		try
		{
			// Parses the group's date string and re-renders it with the full weekday and month
			// names.
			SimpleDateFormat fmt = new SimpleDateFormat("MM-dd-yyyy");
			Date date = fmt.parse(fullSchedule.date);
			SimpleDateFormat newFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy");
			holder.dateTextView.setText(newFormat.format(date));
		}
		catch(Exception ex)
		{
			// A date that fails to parse, or is null, raises an exception here, and the header
			// shows the stored string unchanged.
			holder.dateTextView.setText(fullSchedule.date);	
		}
		

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent)
	{
		ChildViewHolder holder;
		if (convertView != null)
		{
			holder = (ChildViewHolder) convertView.getTag();
		}
		else
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.reservation_adapter_ptbytrainerchild, parent, false);

			holder = new ChildViewHolder();
			holder.timeTextView = (TextView)convertView.findViewById(R.id.textView_time);
			// These two layouts act as the 50- and 25-minute buttons. Their visibility follows the
			// slot's session60 and session30 flags.
			holder.FiftyMinuteLayout = (RelativeLayout)convertView.findViewById(R.id.relativeLayout_reserve50);
			holder.TwentyFiveMinuteLayout = (RelativeLayout)convertView.findViewById(R.id.relativeLayout_reserve25);
			
			convertView.setTag(holder);
		}
		

		
		PTAvailableSchedule availableSchedule = this.schedule.get(groupPosition).schedule.get(childPosition);
		PTFullSchedule fullSchedule = this.schedule.get(groupPosition);
	
		// The whole bind sits inside this try. If the group date fails to parse, everything below
		// is skipped, and a recycled row keeps its previous text, visibility and listeners.
		try {
			SimpleDateFormat fmt = new SimpleDateFormat("MM-dd-yyyy");
			Date date = fmt.parse(fullSchedule.date);
			SimpleDateFormat newFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy");
			// Final so both click listeners can capture it. Each bind produces a new string for
			// its own group.
			final String formattedString = newFormat.format(date);
		
			holder.timeTextView.setText(availableSchedule.time);
			if(availableSchedule.session60 == true)
			{
				holder.FiftyMinuteLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.FiftyMinuteLayout.setVisibility(View.INVISIBLE);
			}
			if(availableSchedule.session30 == true)
			{
				holder.TwentyFiveMinuteLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.TwentyFiveMinuteLayout.setVisibility(View.INVISIBLE);
			}
		
			// A new wrapper is created on each bind. It refers to the same slot object as the
			// adapter's data, so the duration and formatedDate written on tap persist in the list.
			PTTrainerDialog sch = new PTTrainerDialog();
			sch.schedule = availableSchedule;
			sch.trainerName = schedule.get(groupPosition).trainerName;
			sch.trainerPhoto = schedule.get(groupPosition).trainerPicture;
		
			holder.FiftyMinuteLayout.setTag(sch);
			holder.FiftyMinuteLayout.setOnClickListener(new View.OnClickListener() 
			{	
				@Override
				public void onClick(View view)
				{
					if(Lib.WarnIfNoConnection()) {
					    AnalyticsLib.TrackScreenEvent("Reserve_PT_SelectTrainer_SelectDateTime");
						PTTrainerDialog sch = (PTTrainerDialog)view.getTag();
						    	
						FragmentManager fragmentManager = ((BaseActivity)context).getSupportFragmentManager();
						// The 50-minute button fixes the duration at 50 and copies the
						// header-style date into the slot before confirming.
						sch.schedule.duration = 50;
						sch.schedule.formatedDate = formattedString;
						// This uses the newInstance overload that takes a PTTrainerDialog, where
						// the date adapter passes a bare PTDateSchedule.
						PTReserveConfirmDialogFragment menu = PTReserveConfirmDialogFragment.newInstance(sch);
						menu.setTargetFragment(fragment, PTReserveStepTwoFragment.CONFIRM_RESERVE);
						menu.show(fragmentManager,null);
					}

				}
			});
		
					
			holder.TwentyFiveMinuteLayout.setTag(sch);
			holder.TwentyFiveMinuteLayout.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View view)
				{
					if(Lib.WarnIfNoConnection()) {
					    AnalyticsLib.TrackScreenEvent("Reserve_PT_SelectTrainer_SelectDateTime");
						PTTrainerDialog sch = (PTTrainerDialog)view.getTag();
						FragmentManager fragmentManager = ((BaseActivity)context).getSupportFragmentManager();
						// The 25-minute button writes 25, replacing any duration left by an
						// earlier tap on the same slot.
						sch.schedule.duration = 25;
						sch.schedule.formatedDate = formattedString;
						PTReserveConfirmDialogFragment menu = PTReserveConfirmDialogFragment.newInstance(sch);
						menu.setTargetFragment(fragment, PTReserveStepTwoFragment.CONFIRM_RESERVE);
						menu.show(fragmentManager,null);
					}
				}
			});
		} catch (Exception ex) {}

        return convertView;
	}

	@Override
	public int getGroupCount()
	{
		return this.schedule.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return this.schedule.get(groupPosition).schedule.size();
	}

	@Override
	public PTFullSchedule getGroup(int groupPosition)
	{
		return this.schedule.get(groupPosition);
	}

	@Override
	public PTAvailableSchedule getChild(int groupPosition, int childPosition)
	{
		return this.schedule.get(groupPosition).schedule.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
        // Every group and child reports id 0. This is consistent with hasStableIds returning
        // false.
        return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return 0;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		// Children cannot be selected as rows. Taps reach only the two button layouts inside them.
		return false;
	}

	
	
	static class HeaderViewHolder
	{
        TextView dateTextView;
	}
	
    static class ChildViewHolder 
    {
    	TextView timeTextView;
    	RelativeLayout FiftyMinuteLayout;
    	RelativeLayout TwentyFiveMinuteLayout;
    }	
	
}
