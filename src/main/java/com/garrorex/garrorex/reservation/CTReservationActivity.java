/*
 * Shows the court reservation screen by handing BaseActivity a new CTReservationFragment to host.
 */
package com.garrorex.garrorex.reservation;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class CTReservationActivity extends BaseActivity
{

	@Override
	protected Fragment createFragment()
	{
		return new CTReservationFragment();
	}
}
