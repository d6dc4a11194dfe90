/*
 * A dialog that lets the user pick one reminder delay, in hours, for a message and then stores it.
 * newInstance packs the message id, the hour options and the title into the arguments, and
 * onCreate reads them back into the public fields. onCreateView builds one radio button per
 * option, using the option's array index as the view id. OK saves the chosen option through
 * setReminder and opens the message list, while Cancel only closes the dialog.
 */
package com.garrorex.garrorex.notifications;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.lafitnesslib.R;

import java.text.DecimalFormat;

public class ReminderTimeDialog extends DialogFragment {
	 public static final String TITLE = "com.garrorex.garrorex.remindertime.title";
	 public static final String OPTIONS = "com.garrorex.garrorex.remindertime.options";
	 public static final String MSGID = "com.garrorex.garrorex.remindertime.msgid";

	 public long _msgId;
	 /**
	  * Reminder delays in hours; the id of the checked radio button indexes into this array.
	  */
	 public int[] _options;
	 public String _title;

     private Button btnOk;
     private Button btnCancel;
     private Dialog dialog;
	 private RadioGroup radioGroup;
	 
	 /**
	  * The values travel as fragment arguments, so they survive the dialog being recreated by the
	  * framework.
	  */
	 public static ReminderTimeDialog newInstance(long msgId, int[] options, String title) {

	        Bundle args = new Bundle();
	        args.putLong(MSGID, msgId);
	        args.putIntArray(OPTIONS, options);
	        args.putString(TITLE, title);
	        ReminderTimeDialog fragment = new ReminderTimeDialog();
	        fragment.setArguments(args);
	        return fragment;
	    }

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	    	 super.onCreate(savedInstanceState);
	    	_msgId = getArguments().getLong(MSGID);
	    	_options = getArguments().getIntArray(OPTIONS);
	    	_title = getArguments().getString(TITLE);
	    }
	    
	    @Override
	    public View  onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    	View v = inflater.inflate(R.layout.reminder_time_dialog, null);
	    	
	    	dialog = getDialog();
	    	dialog.setTitle(_title);
	    	
	    	if(android.os.Build.VERSION.SDK_INT <= 10)
	    	{
	    		// Solid background on old platform versions
	    		LinearLayout l = (LinearLayout)v.findViewById(R.id.dialogLayout);
	    		l.setBackgroundColor(Color.WHITE);
	    	}
	    	radioGroup = (RadioGroup)v.findViewById(R.id.radioGroup1);
	    	
	    	for(int x=0;x<_options.length;x++){
	    		RadioButton radioButton = new RadioButton(getActivity());
	    		radioButton.setText(FormatTime(_options[x]) );
	    		// Ids run from 0 to n-1, so getCheckedRadioButtonId maps straight back into
	    		// _options, and -1 means no button is checked.
	    		radioButton.setId(x);
	    		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
	    		radioGroup.addView(radioButton,x,params);
	    	}

	    	btnOk = (Button) v.findViewById(R.id.btnOk);
	        btnCancel = (Button) v.findViewById(R.id.btnCancel);
	        btnOk.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					int radioButtonID = radioGroup.getCheckedRadioButtonId();
					// If nothing is selected, the dialog stays open and shows a prompt.
					if(radioButtonID == -1)
					{
						Toast.makeText(getActivity(), "Please select a reminder time.", Toast.LENGTH_SHORT).show();
						return;
					}
					NotificationsOpenHelper helper = NotificationsOpenHelper.getInstance(getActivity());
					helper.setReminder(_msgId, _options[radioButtonID], false);
					dialog.dismiss();
		        	Intent intent = new Intent(getActivity(),NotificationsActivity.class);
		        	startActivity(intent);
				}
	        	
	        });
	    	btnCancel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}});
	    	return v;
	    }

		/**
		 * Formats a delay in hours as a label: under 24 as hours, whole multiples of 168 as weeks,
		 * other values of a week or more as whole days, and 24 to 167 as days. For example, 12
		 * gives "12 Hours", 336 gives "2 Weeks" and 48 gives "2 Days".
		 */
		private String FormatTime(int ReminderAfterHours) {
	        if(ReminderAfterHours < 24)
	        {
	            String reminder = Integer.toString(ReminderAfterHours) + " Hours";
		        return reminder;
	        }
	        
            int hours =ReminderAfterHours % 24;
            int days = ReminderAfterHours / 24;
            int weeks = ReminderAfterHours / (24 * 7);
            
            // A delay of a week or more that is not a whole number of weeks shows whole days only,
            // dropping the leftover hours, so 200 gives "8 Days".
            if(weeks > 0)
            {
                if(ReminderAfterHours % (24 * 7) == 0)
                {
                    if(weeks==1)
                	  return "1 Week";
                	return Integer.toString(weeks) + " Weeks";
                }
                return Integer.toString(days) + " Days";
            }
            if(days > 0)
            {
    	        if(hours == 0)
    	        {
    	        	if(days==1)
    	        		return "1 Day";
    	        	return Integer.toString(days) + " Days";
    	        }
		        // The leftover hours become a fraction of a day with up to two decimals and no
		        // leading zero, so 36 gives "1.5 Days" and 30 gives "1.25 Days".
		        DecimalFormat df = new DecimalFormat(".##");
                double dd = (double)hours;
                dd = dd / 24;
                return Integer.toString(days) + df.format(dd) + " Days";
            }

            String reminder = Integer.toString(ReminderAfterHours) + " Hours";
	        return reminder;
		}

}
