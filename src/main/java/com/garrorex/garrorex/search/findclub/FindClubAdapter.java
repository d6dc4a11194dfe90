/*
 * Binds a list of ClubExtended entries to rows that show description, club type, address, rank and
 * distance. getView reuses a recycled row only when the club's type is empty; otherwise it
 * inflates a new row. A stored distance of -1 hides the distance field, and 0 triggers a GPS
 * reading whose result is written back into the club. Any other value is shown as stored. The last
 * latitude and longitude read are kept in adapter fields and shared by all rows.
 */
package com.garrorex.garrorex.search.findclub;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.app.Club;
import com.garrorex.app.ClubExtended;
import com.garrorex.app.GPSTracker;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.DistanceCalc;

import java.util.ArrayList;

public class FindClubAdapter extends ArrayAdapter<ClubExtended> {
	private Context context;
	private ArrayList<ClubExtended> clubs;
	private DistanceCalc distanceCalc = new DistanceCalc();
	private GPSTracker gps;
	private double lat, lon;
	/**
	 * Becomes true on the first non-null location and stays true, so later rows can use lat and
	 * lon from an earlier reading.
	 */
	private boolean hasFix;

	public FindClubAdapter(Context context, ArrayList<ClubExtended> clubs) {

		super(context, R.layout.findclub_fragment_clublistitem, clubs);
		this.context = context;
		this.clubs = clubs;
		gps = new GPSTracker(getContext());

	}

	@Override
	public int getCount() {
		return clubs.size();
	}

	@Override
	public ClubExtended getItem(int arg0) {
		return clubs.get(arg0);
	}

	@Override
	public View getView(int arg0, View view, ViewGroup parent) {
		// The trimmed, upper-cased type decides both whether a row is recycled and how the type
		// label is drawn.
		String type = clubs.get(arg0).club.getClubType().trim().toUpperCase();
		ViewHolder holder;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Only clubs with an empty type reuse the passed-in row; any club with a type gets a newly
		// inflated row and ViewHolder.
		if (view != null && type.length() == 0) {
			holder = (ViewHolder) view.getTag();
		} else {

			view = inflater.inflate(R.layout.findclub_fragment_clublistitem, parent, false);
			holder = new ViewHolder();
			holder.description = (TextView) view.findViewById(R.id.textView_SearchDescription);
			holder.type = (TextView) view.findViewById(R.id.txtClubType);
			holder.address = (TextView) view.findViewById(R.id.textView_SearchAddress);
			holder.distance = (TextView) view.findViewById(R.id.textView_SearchDistance);
			holder.rank = (TextView) view.findViewById(R.id.textView_searchRank);
			view.setTag(holder);
		}
		// set data

		holder.description.setText(clubs.get(arg0).club.getDescription());
		if (type.length() > 0) {
			Typeface fontPoetica = Typeface
					.createFromAsset(context.getAssets(), "fonts/poetica_chancery.ttf");
			holder.type.setTypeface(fontPoetica);
			StringBuilder sb = new StringBuilder();
			// Spaces out the letters, so type "GYM" becomes "G Y M " with a trailing space.
			for (int i = 0; i < type.length(); i++) {
				sb.append(type.substring(i, i + 1)).append(" ");
			}
			holder.type.setText(sb.toString());
		} else {
			holder.type.setVisibility(View.GONE);
		}

		holder.address.setText(clubs.get(arg0).club.getAddress());
		holder.rank.setText(String.valueOf(clubs.get(arg0).rank) + ".");

		// Made visible first because a recycled row may have had this field hidden for an earlier
		// club.
		holder.distance.setVisibility(View.VISIBLE);
		// A value of -1 hides the distance, 0 means it has not been computed yet, and any other
		// value is shown as text.
		if (clubs.get(arg0).club.getDistance() == -1) {
			holder.distance.setVisibility(View.GONE);
		} else if (clubs.get(arg0).club.getDistance() == 0) {
			// distance has not been set
			if (gps.canGetLocation()) {
				Location l = gps.getLocation();
				// GPS is stopped right after a single reading, so each row that still has distance
				// 0 takes its own reading.
				gps.stopUsingGPS();
				// On a null fix, the last stored lat/lon are reused; before any fix the distance
				// stays uncomputed.
				if (l != null) {
					lat = l.getLatitude();
					lon = l.getLongitude();
					hasFix = true;
				}
				if (hasFix) {
					// Writes the computed distance back onto the club, so a nonzero result is
					// shown from storage on the next getView without a new GPS reading.
					clubs.get(arg0).club.setDistance(distanceCalc.calculateDistance2(lat,
							lon, clubs.get(arg0).club.getLatitude(),
							clubs.get(arg0).club.getLongitude()));
					holder.distance.setText(clubs.get(arg0).club.getDistanceText());
				} else {
					holder.distance.setVisibility(View.GONE);
				}
			} else {
				holder.distance.setVisibility(View.GONE);
			}
		} else {
			holder.distance.setText(clubs.get(arg0).club.getDistanceText());
		}
		return view;
	}

	/**
	 * Keeps the row's TextViews in the view's tag so a reused row skips the findViewById lookups.
	 */
	static class ViewHolder {
		TextView description, address, distance, type, rank;
	}
}
