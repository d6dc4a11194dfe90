/*
 * Hosts the calendar home screen by giving its base activity a MyCalendarHomeFragment.
 */
package com.garrorex.garrorex.mycalendar;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class MyCalendarHomeActivity extends BaseActivity {
	
	@Override
	protected Fragment createFragment() {
		return new MyCalendarHomeFragment();
	}
}
