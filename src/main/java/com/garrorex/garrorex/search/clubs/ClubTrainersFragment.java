/*
 * Lists the trainers of one club. The club ID given to newInstance is read in onCreate. Every
 * onResume starts a background fetch, and onPause cancels it if it is still running. The fetch
 * checks connectivity and asks the API for trainer bios with photos. Back on the main thread it
 * swaps the progress bar for the list, then either binds a ClubTrainersAdapter with an item
 * handler that expands a row after its icon is tapped, or shows the empty view with an offline
 * message or the layout's own text.
 */
package com.garrorex.garrorex.search.clubs;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garrorex.api.TrainerBioWithPhoto;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class ClubTrainersFragment extends Fragment {

	private ProgressBar progressBar;
	private ListView listView;
	private String clubID;
	private AsyncTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.clubID = getArguments().getString("selectedClub");
	}

	public static ClubTrainersFragment newInstance(String clubID) {

		Bundle args = new Bundle();
		args.putString("selectedClub", clubID);
		ClubTrainersFragment fragment = new ClubTrainersFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (clubID != null) {
			// Fetching on every resume reloads the list each time the fragment comes back into
			// view. The task is kept in a field so that onPause can cancel it.
			task = new GetSetOfTrainers().execute(clubID);
		}
		AnalyticsLib.TrackScreen(getActivity(), getResources().getString(R.string.event_scr_club_trainersTab));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only a task that is still running is cancelled. cancel(true) also interrupts the
		// background thread, and a cancelled task skips onPostExecute.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.search_fragment_trainers, container,
				false);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		listView = (ListView) v.findViewById(R.id.listView_trainers);
		return v;
	}
	
	private class GetSetOfTrainers extends
			AsyncTask<String, Void, ArrayList<TrainerBioWithPhoto>> {

	    /**
	     * The connection state is captured once, when the task object is created on the main
	     * thread, and both phases use it. This means the offline branch in onPostExecute matches
	     * what doInBackground saw. A negative value means there is no network.
	     */
	    int connectionState = Lib.ConnectionState();

		protected ArrayList<TrainerBioWithPhoto> doInBackground(String... params) {
			
			ArrayList<TrainerBioWithPhoto> trainers = new ArrayList<TrainerBioWithPhoto>();
			if (connectionState >= 0) {

				com.garrorex.api.Lib api = new com.garrorex.api.Lib();
				// The club ID string must parse as an integer, because Integer.valueOf throws
				// NumberFormatException otherwise.
				trainers = api.GetTrainerBiosWithPhoto(
						getActivity(), Integer.valueOf(params[0]));
			}
			return trainers;
		}

		protected void onPostExecute(final ArrayList<TrainerBioWithPhoto> trainers) {

			// Any exception during the view update is caught and ignored, which leaves the screen
			// as it was.
			try {
				progressBar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

				// No adapter is set on this path, so the list counts as empty and the empty view
				// appears with the offline message.
				if (connectionState < 0) {
					TextView noMessages = (TextView) getView().findViewById(
							R.id.textView_emptyView);
					listView.setEmptyView(noMessages);
					noMessages
							.setText("Unable to retrieve trainer information."
									+ "\n"
									+ "Your device is not connected to a network.");
				} else {
					// Once data has arrived, retaining the instance keeps this fragment and its
					// fields across configuration changes.
					ClubTrainersFragment.this.setRetainInstance(true);
					// A null result from the API is handled like an empty list, by showing the
					// layout's empty view.
					if (trainers != null) {
						if (trainers.size() > 0) {
							final ClubTrainersAdapter adapter = new ClubTrainersAdapter(
									getActivity(), trainers);
							listView.setAdapter(adapter);
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent,
                                                        View v, int position, long id) {

                                    AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_club), "clubTrainers_trainerDetails", "");
                                	
                                	// Only clicks forwarded from the expand icon arrive with
                                	// showMore set, so only those toggle the row's extra section
                                	// and its icon between open and closed. The flag is cleared
                                	// afterwards. A tap elsewhere on the row only records the
                                	// analytics event.
                                	if (adapter.isExpandable(position)) {
                                    	if (adapter.showMore(position)) {
                                    		LinearLayout extendBio = (LinearLayout) v.findViewById(R.id.linearLayout_extendBio);
                                			ImageView showBio = (ImageView) v.findViewById(R.id.imgShowBio);

                                    		if (extendBio.getVisibility() == View.GONE) {
                                    			extendBio
                                    					.setVisibility(View.VISIBLE);
                                    			showBio.setImageResource(R.drawable.expander_close_holo_light);
                                    		} else {
                                    			extendBio.setVisibility(View.GONE);
                                    			showBio.setImageResource(R.drawable.expander_open_holo_light);
                                    		}
                                    		adapter.showMore(position, false);
                                    	}
                                	}
                                }
                            });
						} else {

							listView.setEmptyView(getView().findViewById(
									R.id.textView_emptyView));
						}
					} else {
						listView.setEmptyView(getView().findViewById(
								R.id.textView_emptyView));
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
