/*
 * Opens the date picker screen, passing the launching intent's int, club-hours Calendar and
 * ClubClosure extras into DatePickerFragment.newInstance.
 */
package com.garrorex.garrorex.reservation;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.api.ClubClosure;

import java.util.Calendar;

public class DatePickerActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		// If the int extra is missing, 1 is used; if either Serializable extra is missing, null is
		// passed.
		return DatePickerFragment.newInstance(getIntent().getIntExtra("com.garrorex.garrorex.android.message",1), (Calendar) getIntent().getSerializableExtra("clubtime"), (ClubClosure) getIntent().getSerializableExtra("clubclosure"));
	}

}
