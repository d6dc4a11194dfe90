/*
 * Binds cached upcoming court reservations to list rows, showing the amenity description, a bold
 * "day : date" line and a bold "start to end" time line. getView reuses recycled rows through a
 * ViewHolder stored in the row's tag. loadBitmap and getTrainerPicture fill an ImageView from a
 * trainer-photo cache loaded with Util.LoadObject. They fall back to a cropped placeholder when no
 * photo is found.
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

public class CTReservationAdapter extends ArrayAdapter<UpcomingReservation> {
	private Context mContext;
	private ArrayList<UpcomingReservation> upcomingAppt;

	/**
	 * The same list object is kept in upcomingAppt, so getCount and getItem read exactly what the
	 * caller passed in.
	 */
	public CTReservationAdapter(Context context, ArrayList<UpcomingReservation> values) {
		super(context, R.layout.findclass_fragment_clublistdetail, values);
		this.mContext = context;
		this.upcomingAppt = values;
	}

	@Override
	public int getCount() {
		return upcomingAppt.size();
	}

	@Override
	public UpcomingReservation getItem(int position) {
		return upcomingAppt.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UpcomingReservation item = getItem(position);
		ViewHolder viewHolder;
		// A non-null convertView was created by the else branch below, so its tag is known to hold
		// a ViewHolder.
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.reservation_adapter_training, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.imageView_icon);
			viewHolder.date = (TextView) convertView.findViewById(R.id.textView_date);
			viewHolder.time = (TextView) convertView.findViewById(R.id.textView_time);
			viewHolder.trainerCourt = (TextView) convertView.findViewById(R.id.textView_trainerCourt);

			// Storing the holder in the tag lets later calls skip the findViewById lookups for a
			// recycled row.
			convertView.setTag(viewHolder);
		}

		viewHolder.trainerCourt.setText(item.AmenityDescription);
		String strtime = Lib.FormatTimeString(item.StartDateTime);
		String endtime = Lib.FormatTimeString(item.EndDateTime);
		// For example, day 2 gives "Monday : " followed by the formatted start date, all in bold;
		// a day outside 1 to 7 leaves only " : " before the date.
		viewHolder.date.setText(Html.fromHtml("<b>" + getDayString(item.day) + " : " + Lib.FormatDateString( item.StartDateTime) + "</b>"));
		viewHolder.time.setText(Html.fromHtml("<b>" + strtime + " to "  + endtime + "</b>"));
		return convertView;
	}

	/**
	 * Reads the whole "cachedTrainerPictures" object on each call. A missing cache or a missing
	 * photo shows the placeholder. A cache whose photos list is null leaves the ImageView as it
	 * was.
	 */
	public void loadBitmap(int trainerID, ImageView imageView) {
		CacheTrainerPhoto cachedTrainerPictures = (CacheTrainerPhoto) new Util().LoadObject(mContext,"cachedTrainerPictures");
		if (cachedTrainerPictures != null){
			if (cachedTrainerPictures.photos != null) {
				byte[] picture = getTrainerPicture(trainerID, cachedTrainerPictures.photos);
				if (picture != null){
					imageView.setImageBitmap(Lib.getCroppedBitmap(mContext, picture));
				} else {
					imageView.setImageBitmap(Lib.getCroppedPlaceHolder(mContext));
				}
			}
		} else {
			imageView.setImageBitmap(Lib.getCroppedPlaceHolder(mContext));
		}
	}

	/**
	 * Returns the first entry with a matching trainerID and a non-null photo; entries for that ID
	 * with a null photo are skipped, and null comes back when none qualifies.
	 */
	private byte[] getTrainerPicture (int trainerID, ArrayList<CacheTrainer> trainerPictures){
		for (CacheTrainer ct : trainerPictures){
			if (ct.trainerID == trainerID){
				if (ct.photo != null){
					return ct.photo;
				}
			}
		}
		return null;
	}
	/**
	 * 1 to 7 map Sunday to Saturday, the same numbering as java.util.Calendar's day-of-week
	 * constants; any other value gives an empty string.
	 */
	private String getDayString(int day){
		switch (day){
			case 1: return "Sunday" ;
			case 2: return "Monday" ;
			case 3: return "Tuesday";
			case 4: return "Wednesday";
			case 5: return "Thursday";
			case 6: return "Friday";
			case 7: return "Saturday";
			default: return "";

		}
	}
	/**
	 * Caches the row's child views so rebinding a recycled row needs no further view lookups.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView date;
		TextView time;
		TextView trainerCourt;
	}
}
