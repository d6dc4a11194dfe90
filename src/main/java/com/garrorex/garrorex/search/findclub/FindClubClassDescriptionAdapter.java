/*
 * Binds a list of AerobicClass entries to rows that show the day with the start time, and the
 * instructor. getView reuses any passed-in row through the ViewHolder stored in its tag. It
 * inflates the class-description layout only when no row is passed in. The constructor also stores
 * the list and a Club alongside the context.
 */
package com.garrorex.garrorex.search.findclub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.app.AerobicClass;
import com.garrorex.app.Club;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class FindClubClassDescriptionAdapter extends ArrayAdapter<AerobicClass> {
	private Context context;
	private ArrayList<AerobicClass> classes;
	private Club club;

	public FindClubClassDescriptionAdapter(Context context, ArrayList<AerobicClass> classes, Club club) {
		super(context, R.layout.findclub_fragment_clublistitem, classes);
		this.context = context;
		this.classes = classes;
		this.club = club;
	}

	@Override
	public int getCount() {
		return classes.size();
	}

	@Override
	public AerobicClass getItem(int position) {
		return classes.get(position);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A non-null view is cast to its ViewHolder tag, which every row inflated below sets.
		if (view != null) {
			holder = (ViewHolder) view.getTag();
		} else {

			view = inflater.inflate(R.layout.findclub_fragment_classdescriptionadapter, parent, false);
			holder = new ViewHolder();
			holder.time = (TextView) view.findViewById(R.id.tvClassTime);
			holder.instructor = (TextView) view.findViewById(R.id.tvInstructor);
			view.setTag(holder);
		}
		// set data

		holder.time.setText(classes.get(position).getDay() + " - " + classes.get(position).getStartTime());
		holder.instructor.setText(classes.get(position).getIntructor());
		return view;
	}

	/**
	 * Holds the two TextViews so that recycled rows skip repeated lookups.
	 */
	static class ViewHolder {
		TextView time, instructor;
	}
}
