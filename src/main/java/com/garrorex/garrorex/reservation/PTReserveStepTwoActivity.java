/*
 * Hosts step two of the reservation, building its fragment from the club, day and trainer extras
 * that step one puts on the intent.
 */
package com.garrorex.garrorex.reservation;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.api.TrainerBioWithPhoto;
import com.garrorex.app.Club;

public class PTReserveStepTwoActivity extends BaseActivity  {

	@Override
	protected Fragment createFragment() {
		Club selectedClub = (Club)getIntent().getSerializableExtra("selectedClub");
		// Step one sends either a day or a trainer, so one of these extras is null.
		Day day = (Day)getIntent().getSerializableExtra("daySelected");		
		TrainerBioWithPhoto trainerSelected = (TrainerBioWithPhoto)getIntent().getSerializableExtra("trainerSelected");
		return PTReserveStepTwoFragment.newInstance(selectedClub, day, trainerSelected);
	}

}
