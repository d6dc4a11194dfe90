/*
 * Dialog titled "Pool Hours" listing pool days and times. newInstance stores the two lists in the
 * arguments; onCreateDialog reads them back, binds them to ClubHoursPoolAdapter, and adds a Close
 * button that dismisses the dialog.
 */
package com.garrorex.garrorex.search.clubs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class ClubHoursPoolFragment extends DialogFragment
{
    private ArrayList<String> poolDays;
    private ArrayList<String> poolHours;
    private ClubHoursPoolAdapter poolAdapter;
    private ListView poolListView;

    /**
     * Argument keys shared by newInstance and onCreateDialog.
     */
    public static final String POOL_DAYS = "com.garrorex.clubs.pool.days";
    public static final String POOL_HOURS = "com.garrorex.clubs.pool.times";

    public static ClubHoursPoolFragment newInstance(ArrayList<String> poolDays, ArrayList<String> poolHours)
    {
        Bundle args = new Bundle();
        // Stored as Serializable but read back with getStringArrayList, which works because each
        // value is an ArrayList of strings.
        args.putSerializable(POOL_DAYS, poolDays);
        args.putSerializable(POOL_HOURS, poolHours);

		ClubHoursPoolFragment dialogFragment = new ClubHoursPoolFragment();
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // The layout is shared with the extra-hours dialog; its footnote is not changed here and
        // shows as written in the layout.
        View v = inflater.inflate(R.layout.search_fragment_clubhourspoolfragment, null);

        poolDays = getArguments().getStringArrayList(POOL_DAYS);
        poolHours = getArguments().getStringArrayList(POOL_HOURS);

        poolAdapter = new ClubHoursPoolAdapter(getActivity(),poolDays,poolHours);
        poolListView = (ListView) v.findViewById(R.id.listViewPoolHours);
        poolListView.setAdapter(poolAdapter);
        poolListView.setClickable(false);

        // Add action buttons
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // dismiss the dialog fragment
                ClubHoursPoolFragment.this.dismiss();
            }
        });

        // Fixed title, unlike the extra-hours dialog, which takes its title from the arguments.
        builder.setTitle("Pool Hours");

        builder.setView(v);
        return builder.create();
    }
}
