package com.garrorex.garrorex.search.findclass;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

/**
 * Hosts ReservationPassFragment through the base single-fragment activity.
 */
public class ReservationPassActivity extends BaseActivity{

	@Override
	protected Fragment createFragment() {
		return new ReservationPassFragment();
	}
}
