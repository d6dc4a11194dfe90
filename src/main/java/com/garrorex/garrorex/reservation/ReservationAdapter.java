/*
 * List adapter that turns UpcomingReservation items into rows showing a trainer photo, a date
 * line, a time range and the trainer name. getView reuses rows by keeping a ViewHolder in each
 * row's tag. It fills rows only for regular training entries (TypeID 1) and blanks every field
 * otherwise, so recycled rows carry no old content. Trainer photos come from a cached
 * CacheTrainerPhoto object searched by trainer ID, with a cropped placeholder when the cache
 * object is missing or the trainer has no photo in it.
 */
package com.garrorex.garrorex.reservation;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.app.CacheTrainer;
import com.garrorex.app.CacheTrainerPhoto;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class ReservationAdapter extends ArrayAdapter<UpcomingReservation> {

	private Context mContext;
	private ArrayList<UpcomingReservation> upcomingAppt;

	public ReservationAdapter(Context context, ArrayList<UpcomingReservation> upcomingAppt) {
		// getView inflates its own row layout, so the layout handed to the superclass is never
		// used for rows.
		super(context, R.layout.findclass_fragment_clublistdetail, upcomingAppt);
		this.mContext = context;
		this.upcomingAppt = upcomingAppt;

	}

	/**
	 * Count and items are read from the list held in the field.
	 */
	@Override
	public int getCount() {
		return this.upcomingAppt.size();
	}

	@Override
	public UpcomingReservation getItem(int position) {
		return this.upcomingAppt.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		UpcomingReservation appt = getItem(position);

		// A recycled row already carries its ViewHolder as its tag, so only new rows are inflated
		// and have their views looked up.
		ViewHolder viewHolder = null;

		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView != null) {

			// Get view holder for the view
			viewHolder = (ViewHolder) convertView.getTag();

		} else {

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.reservation_adapter_training, parent, false);

			// Cache the ViewHolder and store it with the View
			viewHolder = new ViewHolder();

			// Initialize ViewHolder's elements with the corresponding
			// View's elements
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.imageView_icon);

			viewHolder.date = (TextView) convertView
					.findViewById(R.id.textView_date);

			viewHolder.time = (TextView) convertView
					.findViewById(R.id.textView_time);

			viewHolder.trainerCourt = (TextView) convertView
					.findViewById(R.id.textView_trainerCourt);

			convertView.setTag(viewHolder);
		}

		//TYPE = 1, TRAINING REGULAR

		if (appt.TypeID == 1) {

			loadBitmap(appt.TrainerID, viewHolder.icon);
			String startTime = Lib.FormatTimeString(appt.StartDateTime);
			String endTime = Lib.FormatTimeString(appt.EndDateTime);

			// The date line is bold: the weekday name, a colon, then the formatted start date; for
			// example, day 3 gives "Tuesday : " followed by the date.
			viewHolder.date.setText(Html.fromHtml("<b>"
					+ getDayString(appt.day) + " : "
					+ Lib.FormatDateString(appt.StartDateTime) + "</b>"));
			viewHolder.time.setText(Html.fromHtml("<b>" + startTime + " to "
					+ endTime + "</b>"));

			viewHolder.trainerCourt.setText(appt.TrainerName);

			return convertView;
		}

		// Other types blank every field, because a recycled row may still show an earlier training
		// entry.
		viewHolder.icon.setImageDrawable(null);
		viewHolder.date.setText("");
		viewHolder.time.setText("");
		viewHolder.trainerCourt.setText("");

		return convertView;
	}
	
	public void loadBitmap(int trainerID, ImageView imageView)
	{
		// The cached object is loaded again each time a training row is bound.
		CacheTrainerPhoto myObject = (CacheTrainerPhoto) new Util().LoadObject(mContext, "cachedTrainerPictures");
		
		// With no cache the placeholder is shown; a cache whose photos list is null leaves the
		// image view as it was.
		if (myObject != null)
		{
			if (myObject.photos != null)
			{
				byte[] picture = getTrainerPicture(trainerID, myObject.photos);
				
    			if (picture != null)
    			{
    				imageView.setImageBitmap(Lib.getCroppedBitmap(mContext, picture));
    			}
    			else
    			{
    				imageView.setImageBitmap(Lib.getCroppedPlaceHolder(mContext));
    			}
			}
		}
		else 
		{
			imageView.setImageBitmap(Lib.getCroppedPlaceHolder(mContext));
		}
	}
	
	/**
	 * Returns the first non-null photo among entries with this trainer ID, skipping matches whose
	 * photo is null; null means no photo was found.
	 */
	private byte[] getTrainerPicture(int trainerID, ArrayList<CacheTrainer> trainers)
	{
		for (CacheTrainer t : trainers)
		{
			if (t.trainerID == trainerID) 
			{
				if (t.photo != null) 
				{
					return t.photo;
				}
			}
		}
		return null;
	}

	/**
	 * The values 1 to 7 map to Sunday through Saturday, the java.util.Calendar numbering; any
	 * other value yields an empty string, so the date line then begins with " : ".
	 */
	private String getDayString(int iDay) {

		switch (iDay) {
		case 1:
			return "Sunday";
		case 2:
			return "Monday";
		case 3:
			return "Tuesday";
		case 4:
			return "Wednesday";
		case 5:
			return "Thursday";
		case 6:
			return "Friday";
		case 7:
			return "Saturday";
		default:
			return "";
		}
	}

	/**
	 * Holds a row's four views so they are looked up only once, when the row is inflated.
	 */
	static class ViewHolder {

		ImageView icon;

		TextView date;

		TextView time;

		TextView trainerCourt;

	}

}
