/*
 * onCreateView keeps the inflater and the three section containers. onResume clears the sections,
 * matches each saved favorites list against the club database and adds one tappable row per entry.
 * It then puts a "none" row into any section left empty. Each section is filled inside its own try
 * block, so a failure in one leaves the others intact. Each row's click listener carries its own
 * intent to the club, class or instructor detail screen.
 */
package com.garrorex.garrorex.favorites;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.App;
import com.BaseActivity;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.FavoriteClassListItem;
import com.garrorex.app.FavoriteClasses3;
import com.garrorex.app.FavoriteClub2;
import com.garrorex.app.FavoriteClubs2;
import com.garrorex.app.FavoriteInstructors2;
import com.garrorex.app.Instructor;
import com.garrorex.garrorex.instructor.InstructorDetailActivity;
import com.garrorex.garrorex.search.classes.ClassDetailActivity;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

/**
 * Lists the saved favorites ("FavoriteClubs", "FavoriteClasses", "FavoriteInstructors") with the
 * club database details. A tap opens the club, class or instructor; the lists are rebuilt on
 * every resume, so changes made there show on return.
 */
public class FavoritesFragment extends Fragment {

    /**
     * Set in onCreateView and refilled in onResume, which the fragment lifecycle runs after it.
     */
    LinearLayout llClubs, llClasses, llInstructors;
    /**
     * Kept from onCreateView so the row helpers can inflate rows later.
     */
    LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View v = inflater.inflate(R.layout.favorites_fragment, container, false);
        ((BaseActivity) getActivity()).getSupportActionBar().setSubtitle(getString(R.string.pageTitle_Favorites));

        llClubs = (LinearLayout) v.findViewById(R.id.llFavoriteClubs);
        llClasses = (LinearLayout) v.findViewById(R.id.llFavoriteClasses);
        llInstructors = (LinearLayout) v.findViewById(R.id.llFavoriteInstructors);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first because every resume adds all rows again; without this, each return to the
        // screen would duplicate the lists.
        llClubs.removeAllViews();
        llClasses.removeAllViews();
        llInstructors.removeAllViews();

        Util util = new Util();
        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
        // One opened helper serves all three lookups below.
        db.open();

        try {
            // The saved club favorites are matched against the club database and sorted by club
            // name before rows are added.
            FavoriteClubs2 clubs = db.getFavoriteClubs(new AppUtil().GetFavoriteClubs());
            clubs.SortByName();
            for (FavoriteClub2 club : clubs.list()) {
                // Each row gets its own intent, which its click listener captures.
                final Intent intent = new Intent(getActivity(), ClubDetailActivity.class);
                intent.putExtra("selectedClub", club.ClubId);
                addRow(llClubs, club.ClubName, club.ClubHours, intent, "Club");
            }
        } catch (Exception ex) {
        }

        try {
            // Null when nothing has been saved, which leaves the section empty for the
            // placeholder.
            FavoriteClasses3 classes = (FavoriteClasses3) util.LoadObject(getActivity(), "FavoriteClasses");
            if (classes != null) {
                for (FavoriteClassListItem item : db.getFavoriteClasses(classes)) {
                    Intent intent = new Intent(getActivity(), ClassDetailActivity.class);
                    intent.putExtra("selectedClub", item.ClubId);
                    intent.putExtra("selectedClass", item.ClassId);
                    // The detail line is the club name, two spaces, then the class hours.
                    addRow(llClasses, item.ClassName, item.ClubName + "  " + item.ClassHours, intent, "Class");
                }
            }
        } catch (Exception ex) {
        }

        try {
            FavoriteInstructors2 instructors = (FavoriteInstructors2) util.LoadObject(getActivity(), "FavoriteInstructors");
            if (instructors != null) {
                for (Instructor instructor : db.getFavoriteInstructorsInfo(instructors)) {
                    Intent intent = new Intent(getActivity(), InstructorDetailActivity.class);
                    intent.putExtra("id", instructor.Id);
                    addRow(llInstructors, instructor.Name, instructor.Title, intent, "Instructor");
                }
            }
        } catch (Exception ex) {
        }

        // Runs after all three sections, so a section with no favorites, or one that failed before
        // adding rows, still shows the "none" text. A section that threw after adding some rows
        // keeps those rows and gets no placeholder.
        addEmptyRowIfNone(llClubs);
        addEmptyRowIfNone(llClasses);
        addEmptyRowIfNone(llInstructors);
    }

    private void addRow(LinearLayout list, String title, String detail, final Intent intent, final String kind) {
        // A two-line platform row with the title above the detail. It is inflated without
        // attaching, so addView adds it exactly once.
        View row = inflater.inflate(android.R.layout.simple_list_item_2, list, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(title);
        ((TextView) row.findViewById(android.R.id.text2)).setText(detail);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event label is the row kind: "Club", "Class" or "Instructor".
                AnalyticsLib.TrackEvent(getString(R.string.event_cat_favorites), "Favorites", kind);
                startActivity(intent);
            }
        });
        list.addView(row);
    }

    private void addEmptyRowIfNone(LinearLayout list) {
        // Because onResume cleared the section, zero children here means no row was added in this
        // pass.
        if (list.getChildCount() == 0) {
            View row = inflater.inflate(android.R.layout.simple_list_item_1, list, false);
            ((TextView) row.findViewById(android.R.id.text1)).setText(getString(R.string.favorites_none));
            list.addView(row);
        }
    }
}
