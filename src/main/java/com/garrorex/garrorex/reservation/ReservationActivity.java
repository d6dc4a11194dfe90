/*
 * An activity whose only content is a ReservationFragment, supplied to BaseActivity through
 * createFragment.
 */
package com.garrorex.garrorex.reservation;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class ReservationActivity extends BaseActivity{

	@Override
	protected Fragment createFragment()
	{
		return new ReservationFragment();
	}
}
