/*
 * Binds a list of aerobic classes to rows that show start time, class name, instructor, and
 * substitute or cancellation text, and turns a tap on a row's add icon into a broadcast. The
 * broadcast carries only the row position, under "ClassID" with action ACTION_RESP. The find-class
 * fragment receives it through LocalBroadcastManager and looks the class up in this adapter by
 * that position, so the position only makes sense against the list given here.
 */
package com.garrorex.garrorex.mycalendar;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.app.AerobicClass;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class MyCalendarFindClassAdapter extends ArrayAdapter<AerobicClass> {
	private Context context;
	private ArrayList<AerobicClass> classes;
    /**
     * Action matched by the fragment's intent filter; each tap sends it both as an app-wide
     * broadcast and through LocalBroadcastManager.
     */
    public static final String ACTION_RESP = "com.garrorex.garrorex.AddWorkoutCalendar";
	
	public MyCalendarFindClassAdapter(Context context, ArrayList<AerobicClass> classes) {
		super(context, R.layout.mycal_findclass_rowitem, classes);
		this.context = context;
		this.classes = classes;
	}

	/**
	 * Reads from the same list passed to the base adapter, so it returns what getItem(pos)
	 * returns.
	 */
	public AerobicClass getClass(int pos){
		return classes.get(pos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated only when none is recycled; a recycled row keeps the visibility,
		// text and colors of the row it showed before.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService("layout_inflater");
			convertView = mInflater.inflate(R.layout.mycal_findclass_rowitem, parent, false);
		}
		AerobicClass aerobicClass = classes.get(position);
		
		final ImageView img = (ImageView) convertView.findViewById(R.id.imageView_AddClass);
		// Disables the add icon for cancelled classes and enables it for all others.
		img.setEnabled(!aerobicClass.isCancelled());
		// The position is stored on the icon and read back in the click, so the broadcast names
		// the row this view shows now.
		img.setTag(position);
		img.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
                int pos = (Integer)v.getTag();
                Intent msg = new Intent();
                msg.putExtra("ClassID", pos);
                msg.setAction(ACTION_RESP);
                App.AppContext().sendBroadcast(msg);
                LocalBroadcastManager.getInstance(App.AppContext()).sendBroadcast(msg);
			}});
		
		TextView start = (TextView) convertView.findViewById(R.id.textView_SearchClubDetailTime);
		start.setText(aerobicClass.getStartTime());
		
		TextView txtDescription = (TextView) convertView.findViewById(R.id.textView_SearchClubDetailDescription);
		txtDescription.setText(aerobicClass.getClassName());
		
		TextView substitute = (TextView) convertView.findViewById(R.id.txtSubstitute);
		TextView instructor = (TextView) convertView.findViewById(R.id.textView_SearchClubDetailInstructor);
		if (aerobicClass.isCancelled()){
			instructor.setVisibility(View.GONE);
			substitute.setVisibility(View.VISIBLE);
			substitute.setText(aerobicClass.getCancelledMessage());
			
		}
		else{
			
			String instructorName = aerobicClass.getIntructorName();
			// A null instructor name is treated as empty, which hides the instructor line.
			if (instructorName == null){instructorName="";}
			if (instructorName.length()>0){
				instructor.setVisibility(View.VISIBLE);
				instructor.setText(instructorName);
			}
			else{ instructor.setVisibility(View.GONE); }
			
			// The default text color comes from a fresh, unstyled TextView, so a row recycled from
			// a substitute class loses the substitute color.
			TextView t = new TextView(context); int normalColor = t.getCurrentTextColor();
			int substituteColor = context.getResources().getColor(R.color.laf_class_substitude);
			
			if (aerobicClass.isSubstituteClass() == true){
				txtDescription.setTextColor(substituteColor);
				txtDescription.setText(aerobicClass.getSubstituteClassName());
				instructor.setTextColor(substituteColor);
				instructor.setText(aerobicClass.getClassSubstitutionMessage());
				substitute.setVisibility(View.VISIBLE);
				String substituteName = aerobicClass.getSubstituteName();
				// Falls back to the regular instructor name when no substitute name is set.
				if (substituteName.length() > 0){substitute.setText(substituteName);}
				else{substitute.setText(aerobicClass.getIntructorName());}
			}
			else{
				txtDescription.setTextColor(normalColor);
				instructor.setTextColor(normalColor);
				String substituteName = aerobicClass.getSubstitute();
				if (substituteName.length()>0){substitute.setText(substituteName); substitute.setVisibility(View.VISIBLE);}
				else{substitute.setVisibility(View.GONE);}
			}
		}
		return convertView;
	}

}
