/*
 * Binds a list of ReceiptSummary to rows that show the subject and a formatted creation date.
 * getReceipt returns the entry at a list position, read from the same list the rows are built
 * from.
 */
package com.garrorex.garrorex.membership;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.api.ReceiptSummary;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;

import java.util.List;

public class MembershipReceiptAdapter extends ArrayAdapter<ReceiptSummary> {
	
	private Context context;
	private List<ReceiptSummary> summary;
	
	public MembershipReceiptAdapter(Context context,
			List<ReceiptSummary> summary) {
		super(context,0,summary);
		this.context = context;
		// Keeps the same list that was passed to the base adapter, so getReceipt and getView index
		// the data the base class counts.
		this.summary = summary;
	}
	
	public ReceiptSummary getReceipt(int position){
		return summary.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater =(LayoutInflater) 
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates a new row on each call and ignores convertView, so rows are not recycled.
		View newView = layoutInflater.inflate(R.layout.membership_fragment_listdetail, parent, false);
		
		TextView title = (TextView)newView.findViewById(R.id.textView_MembershipReceipts_Title);
		TextView date = (TextView)newView.findViewById(R.id.textView_MembershipReceipts_Date);
		
		title.setText(summary.get(position).Subject);
		date.setText(Lib.FormatDateString(summary.get(position).CreateDate));
		
		return newView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
