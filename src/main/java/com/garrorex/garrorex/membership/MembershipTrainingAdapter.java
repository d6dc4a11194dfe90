/*
 * Lists training sessions as rows of "club description - trainer name" with a formatted start
 * time, reusing the receipt row layout. getCheckin and getView read the adapter's own list
 * reference, which setList replaces, while the base ArrayAdapter keeps the list given to the
 * constructor for its count.
 */
package com.garrorex.garrorex.membership;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.api.TrainingHistory;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;

import java.util.ArrayList;

public class MembershipTrainingAdapter extends ArrayAdapter<TrainingHistory> {

	private ArrayList<TrainingHistory> history;

	public MembershipTrainingAdapter(Context context,
			ArrayList<TrainingHistory> history) {
		super(context, 0, history);

		this.history = history;
	}

	public TrainingHistory getCheckin(int position) {
		return history.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled view is overwritten at once by a freshly inflated row.
		View newView = convertView;

		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		newView = layoutInflater.inflate(R.layout.membership_fragment_listdetail, parent, false);


		TextView title = (TextView) newView
				.findViewById(R.id.textView_MembershipReceipts_Title);
		TextView date = (TextView) newView
				.findViewById(R.id.textView_MembershipReceipts_Date);

		// Requires Club and Trainer to be non-null on every entry. For club "Downtown" and trainer
		// "Sam", the row reads "Downtown - Sam".
		title.setText(history.get(position).Club.Description + " - " + history.get(position).Trainer.Name );
		
		date.setText(Lib.FormatDateString2(history.get(position).StartDateTime));
		
	

		return newView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}


	/**
	 * Swaps only this adapter's reference; no change notification is sent from here.
	 */
	public void setList(ArrayList<TrainingHistory> history) {
		this.history = history;
	}

}
