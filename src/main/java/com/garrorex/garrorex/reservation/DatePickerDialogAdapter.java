/*
 * Builds the rows of a date-picker dialog, each showing a Day's displayDate. getView inflates a
 * new row on every call and does not reuse convertView. getCount and getItem read the list passed
 * to the constructor.
 */
package com.garrorex.garrorex.reservation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class DatePickerDialogAdapter extends ArrayAdapter<Day>{

	private Context mContext;
	ArrayList<Day> list;
	public DatePickerDialogAdapter(Context context,ArrayList<Day> values) {
		super(context, R.layout.datepicker_dialog_adapter_lineitem, values);
		mContext = context;
		list = values;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Day getItem(int position) {
		return list.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.datepicker_dialog_adapter_lineitem, parent, false);
		
		Day day = getItem(position);
		TextView textViewDate = (TextView) rowView.findViewById(R.id.textViewDate);
		textViewDate.setText(day.displayDate);
		return rowView;
	}
	
}
