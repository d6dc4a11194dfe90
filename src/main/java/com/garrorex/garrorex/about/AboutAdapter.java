/*
 * Turns the About menu items into list rows, each showing the item's name beside its icon loaded
 * through Thumbnails. The adapter reads rows from the same list object that the fragment fills, so
 * changes to that list show on the next redraw.
 */
package com.garrorex.garrorex.about;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.app.Thumbnails;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class AboutAdapter extends ArrayAdapter<AboutAdapter.AboutItem> {
	private Context context;
    private ArrayList<AboutItem> list;
	
	public AboutAdapter(Context context, ArrayList<AboutItem> list)
	{
		super(context, R.layout.search_fragment_listclass,list);
		this.context = context;
		this.list = list;
	}
	
	/**
	 * Inflates a fresh row for every position and ignores convertView, so no row view is reused.
	 */
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.search_fragment_listchild, parent, false);
        
        TextView child = (TextView) rowView.findViewById(R.id.textView_SearchClubDetailChild);
        child.setText(list.get(position).name);
        
        ImageView icon = (ImageView) rowView.findViewById(R.id.imageView_SearchClubDetailChild);
        Thumbnails.getImage(icon, list.get(position).iconId);
        
        return rowView;
    }
	
	/**
	 * One menu entry. Its id, not its row position, selects the action in AboutFragment.Navigate.
	 */
	public static class AboutItem
	{
		public int iconId;
		public String name;
		public int id;
	}
}
