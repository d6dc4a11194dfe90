/*
 * Adapts a list of classes to list rows that show only each class's name.
 */
package com.garrorex.garrorex.search.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.app.AerobicClass;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class SearchClassesAdapter extends ArrayAdapter<AerobicClass> {

	private Context					context;
	private ArrayList<AerobicClass>	classes;
	

	public SearchClassesAdapter(Context context, ArrayList<AerobicClass> classes) {
		super(context, R.layout.search_fragment_listclass, classes);
		this.context = context;
		this.classes = classes;
	}
	
	/**
	 * Overloads Object.getClass() rather than overriding it, since it takes an index; returns the
	 * class at that position.
	 */
	public AerobicClass getClass(int index){
		return classes.get(index);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call instead of reusing convertView; the layout given
		// to super is not the one used here.
		View rowView = inflater.inflate(R.layout.search_fragment_listchild, parent, false);
		
		TextView txtView = (TextView) rowView.findViewById(R.id.textView_SearchClubDetailChild);
		txtView.setText(classes.get(position).getClassName());
		
		
		
		return rowView;
		
	}

	
}
