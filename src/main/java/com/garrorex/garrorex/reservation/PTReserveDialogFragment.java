/*
 * Shows a trainer's profile from a serialized TrainerBioWithPhoto and lets the user pick that
 * trainer. onCreateDialog fills in the name, title and a cropped photo, or a cropped placeholder
 * when there is no photo. It shows the certificates and bio sections only when their text is
 * non-empty. Choosing "Select Trainer" sends the profile back to the target fragment through
 * onActivityResult with PTReserveStepOneFragment's TRAINER_REQUEST and TRAINER_RESULT codes;
 * cancel only logs and dismisses.
 */
package com.garrorex.garrorex.reservation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garrorex.api.TrainerBioWithPhoto;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.lib.AnalyticsLib;

public class PTReserveDialogFragment extends DialogFragment {
	public static final String TRAINER_PROFILE = "com.garrorex.garrorex.reserve.trainer";
	private TrainerBioWithPhoto profile;
	public static PTReserveDialogFragment newInstance(TrainerBioWithPhoto profile) {

        Bundle args = new Bundle();
        args.putSerializable(TRAINER_PROFILE, profile);

        PTReserveDialogFragment fragment = new PTReserveDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Read back from the arguments Bundle that newInstance filled, so it is still there after
		// the fragment is recreated.
		profile = (TrainerBioWithPhoto) getArguments().getSerializable(TRAINER_PROFILE);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View v = getActivity().getLayoutInflater().inflate(R.layout.reserve_trainer_dialog, null);

		ImageView photo = (ImageView)v.findViewById(R.id.imageViewTrainerPhoto);
		TextView name = (TextView)v.findViewById(R.id.textViewTrainersListName);
		TextView title = (TextView)v.findViewById(R.id.textViewTrainerTitle);

		TextView certsHeader = (TextView)v.findViewById(R.id.textView_certHeader);
		TextView certs = (TextView)v.findViewById(R.id.textView_certText);

		TextView bioHeader = (TextView)v.findViewById(R.id.textView_bioHeader);
		TextView bio = (TextView)v.findViewById(R.id.textView_bioText);

		name.setText(profile.Name);
		title.setText(profile.Title);
		// Both branches crop through Lib and use CENTER_CROP, so the real photo and the
		// placeholder fill the view the same way.
		if(profile.Photo!=null){
			Bitmap b = Lib.getCroppedBitmap(getActivity(), profile.Photo);
			photo.setImageBitmap(b);
			photo.setScaleType(ImageView.ScaleType.CENTER_CROP);

		}
		else{
			photo.setImageBitmap(Lib.getCroppedPlaceHolder(getActivity()));
			photo.setScaleType(ImageView.ScaleType.CENTER_CROP);

		}

		// An empty string hides both the header and the text with GONE, so the empty section takes
		// no space. Certificates and Hobbies must not be null, since length() is called on them
		// directly.
		if(profile.Certificates.length()>0){
			certs.setText(profile.Certificates);
			certsHeader.setVisibility(View.VISIBLE);
			certs.setVisibility(View.VISIBLE);
		}
		else{
			certsHeader.setVisibility(View.GONE);
			certs.setVisibility(View.GONE);
		}
		// The Hobbies field fills the section the layout labels as the bio.
		if(profile.Hobbies.length()>0){
			bio.setText(profile.Hobbies);
			bioHeader.setVisibility(View.VISIBLE);
			bio.setVisibility(View.VISIBLE);
		}
		else{
			bioHeader.setVisibility(View.GONE);
			bio.setVisibility(View.GONE);
		}

		builder.setPositiveButton("Select Trainer", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AnalyticsLib.TrackScreenEvent("Reserve_PT_SelectTrainer");
				Intent i = new Intent();
				// The extra key here is not the TRAINER_PROFILE argument key; the receiving
				// fragment must read this exact string.
				i.putExtra("com.garrorex.garrorex.reservation.trainer", profile);
				getTargetFragment().onActivityResult(PTReserveStepOneFragment.TRAINER_REQUEST, PTReserveStepOneFragment.TRAINER_RESULT, i);
				dismiss();
			}
		});

		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AnalyticsLib.TrackScreenEvent("Reserve_PT_SelectTrainer_Cancel");
				dismiss();
			}
		});
		builder.setView(v);

		return builder.create();
	}
}
