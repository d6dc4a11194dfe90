/*
 * Hosts a new ReservationPassListFragment, returned without arguments from BaseActivity's
 * createFragment hook.
 */
package com.garrorex.garrorex.search.findclass;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class ReservationPassListActivity extends BaseActivity{
	@Override
	protected Fragment createFragment() {
		return new ReservationPassListFragment();
	}
}
