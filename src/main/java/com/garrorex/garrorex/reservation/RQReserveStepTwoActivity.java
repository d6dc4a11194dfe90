/*
 * Builds RQReserveStepTwoFragment from the "selectedClub" and "daySelected" extras that
 * RQReserveStepOneFragment puts on the launching intent.
 */
package com.garrorex.garrorex.reservation;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.app.Club;

public class RQReserveStepTwoActivity extends BaseActivity
{

	@Override
	protected Fragment createFragment() {
		return RQReserveStepTwoFragment.newInstance((Club)getIntent().getSerializableExtra("selectedClub"), (
				Day)getIntent().getSerializableExtra("daySelected"));
	}

}
