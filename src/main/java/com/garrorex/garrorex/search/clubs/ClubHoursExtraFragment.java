/*
 * Dialog listing the hours of one schedule type. newInstance packs the rows and title into the
 * arguments; onCreateDialog reads them back, binds them to ClubHoursExtraAdapter, puts the title
 * into the footnote and adds a Close button. Because the data lives in the arguments, the dialog
 * can be rebuilt from them when it is recreated.
 */
package com.garrorex.garrorex.search.clubs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class ClubHoursExtraFragment extends DialogFragment
{
    private ArrayList<ArrayList<String>> extraHours;
    private String extraTitle;
    private ClubHoursExtraAdapter extraAdapter;
    private ListView extraListView;

    /**
     * Argument keys shared by newInstance and onCreateDialog.
     */
    public static final String EXTRA_HOURS = "com.garrorex.clubs.extra.times";
    public static final String EXTRA_TITLE = "com.garrorex.clubs.extra.title";

    public static ClubHoursExtraFragment newInstance(ArrayList<ArrayList<String>> extrahours, String title)
    {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_HOURS, extrahours);
        args.putString(EXTRA_TITLE, title);

		ClubHoursExtraFragment dialogFragment = new ClubHoursExtraFragment();
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated with no parent because the AlertDialog hosts it; the layout is the same one the
        // pool-hours dialog uses.
        View v = inflater.inflate(R.layout.search_fragment_clubhourspoolfragment, null);

        // Unchecked cast of the stored value back to the nested list type that newInstance put in.
        extraHours = (ArrayList<ArrayList<String>>)getArguments().getSerializable(EXTRA_HOURS);
        extraTitle = getArguments().getString(EXTRA_TITLE);

        extraAdapter = new ClubHoursExtraAdapter(getActivity(),extraHours);
        extraListView = (ListView) v.findViewById(R.id.listViewPoolHours);
        extraListView.setAdapter(extraAdapter);
        extraListView.setClickable(false);

        TextView footnoteTextView = (TextView) v.findViewById(R.id.txtFootnote);
        // Every "[TITLE]" in the footnote from the layout is replaced with the title, so the title
        // must not be null or replace throws.
        String footnoteText = footnoteTextView.getText().toString().replace("[TITLE]",extraTitle);
        footnoteTextView.setText(footnoteText);

        // Add action buttons
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // dismiss the dialog fragment
                ClubHoursExtraFragment.this.dismiss();
            }
        });

        // The same title heads the dialog and fills the footnote.
        builder.setTitle(extraTitle);
        builder.setView(v);
        return builder.create();
    }
}
