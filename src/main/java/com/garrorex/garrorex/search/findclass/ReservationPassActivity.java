package com.garrorex.garrorex.search.findclass;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

/**
 * Hosts ReservationPassFragment through the base single-fragment activity; the "reservationId"
 * extra (message links) is handed on as the fragment's "ReservationID" argument.
 */
public class ReservationPassActivity extends BaseActivity{

	@Override
	protected Fragment createFragment() {
		Fragment fragment = new ReservationPassFragment();
		Bundle args = new Bundle();
		args.putInt("ReservationID", getIntent().getIntExtra("reservationId", 0));
		fragment.setArguments(args);
		return fragment;
	}
}
