/*
 * Binds a list of clubs to rows that show description, address and distance; getClub returns the
 * club at a list position.
 */
package com.garrorex.garrorex.search.clubs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.app.Club;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class SearchClubsAdapter extends ArrayAdapter<Club>{
	
	/**
	 * The list handed to the ArrayAdapter, read directly by getView and getClub.
	 */
	private ArrayList<Club> clubs;
	private Context context;

	public SearchClubsAdapter(Context context,ArrayList<Club> clubs) {
		super(context, R.layout.search_fragment_listdetail,clubs);
		this.context = context;
		this.clubs=clubs;
	
	}
	
	public Club getClub(int index){
		return clubs.get(index);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		// Allow adapter to inflate list
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call; convertView is not reused.
		View rowView = inflater.inflate(R.layout.search_fragment_listdetail, parent, false);
		
		TextView description = (TextView) rowView.findViewById(R.id.textView_SearchDescription);
		TextView addressText = (TextView) rowView.findViewById(R.id.textView_SearchAddress);
		TextView distance = (TextView) rowView.findViewById(R.id.textView_SearchDistance);
		
		description.setText(this.clubs.get(position).getDescription());
		addressText.setText(this.clubs.get(position).getAddress());
		// A distance of -1 hides the distance field; otherwise the club's own distance text is
		// shown.
		if (clubs.get(position).getDistance() == -1){
				distance.setVisibility(View.GONE);
		} else {
			distance.setText(this.clubs.get(position).getDistanceText());			
		}

		return rowView;
	}
	}
