/*
 * Screen host that supplies RQReserveStepOneFragment as the fragment for BaseActivity to show.
 */
package com.garrorex.garrorex.reservation;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class RQReserveStepOneActivity extends BaseActivity
{

	@Override
	protected Fragment createFragment() {
		return new RQReserveStepOneFragment();
	}

}
