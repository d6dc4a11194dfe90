/*
 * Hosts the find-class fragment and passes it the launching intent's "selectedClub" string extra,
 * which may be null.
 */
package com.garrorex.garrorex.mycalendar;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class MyCalendarFindClassActivity extends BaseActivity{
	@Override
	protected Fragment createFragment(){
		String selectedClub = getIntent().getStringExtra("selectedClub");
		return MyCalendarFindClassFragment.newInstance(selectedClub);
	}
}
