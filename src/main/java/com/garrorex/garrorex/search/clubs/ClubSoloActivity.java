/*
 * Hosts club search as a screen of its own, with a search input pane and a club listing pane.
 * onCreate decides from the calling activity whether the screen was opened from the RQ or the PT
 * reservation first step, and it hands that mode to the listing. Search requests from the input
 * pane come back through the listener methods. They are forwarded to the listing pane, which
 * reruns its lookup and redraws its table.
 */
package com.garrorex.garrorex.search.clubs;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.BaseNonFragmentActivity;
import com.garrorex.app.Club;
import com.garrorex.garrorex.reservation.PTReserveStepOneActivity;
import com.garrorex.garrorex.reservation.RQReserveStepOneActivity;
import com.garrorex.garrorex.search.SearchInputFragment;
import com.garrorex.garrorex.settings.SettingsActivity;
import com.garrorex.lafitnesslib.R;

public class ClubSoloActivity extends BaseNonFragmentActivity
        implements SearchInputFragment.OnNewSearchRequestListener,
        SearchClubFragment.OnSearchByClubRequestListener {

    private String mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity_club);

        // getCallingActivity reports a caller only when this screen was started with
        // startActivityForResult.
        ComponentName callingActivity = getCallingActivity();

        // If the caller is neither screen, mode stays null and Up just closes this screen.
        if (callingActivity.getClassName().equalsIgnoreCase(
                RQReserveStepOneActivity.class.getName())) {
            mode = "RQ";
        } else if (callingActivity.getClassName().equalsIgnoreCase(
                PTReserveStepOneActivity.class.getName())) {
            mode = "PT";
        }

        // Each pane is added only when the fragment manager has no fragment in its container.
        // Fragments restored after a configuration change are therefore reused instead of being
        // added a second time.
        FragmentManager fm = getSupportFragmentManager();
        Fragment requestFragment = fm
                .findFragmentById(R.id.frameLayout_SearchInput);

        if (requestFragment == null) {
            requestFragment = new SearchInputFragment();
            fm.beginTransaction()
                    .add(R.id.frameLayout_SearchInput, requestFragment)
                    .commit();
        }

        requestFragment = fm.findFragmentById(R.id.frameLayout_ClubListings);

        if (requestFragment == null) {
            // The mode chosen above is handed to the listing when it is first created.
            requestFragment = SearchClubFragment.newInstance(mode);
            fm.beginTransaction()
                    .add(R.id.frameLayout_ClubListings, requestFragment)
                    .commit();
        }
    }

    @Override
    public void onNewSearchRequest(double latitude, double longitude, int radius, String location) {
        // The coordinate search relies on the listing pane that onCreate put in place, and it
        // passes the current mode along with the location.
        SearchClubFragment searchFragment = (SearchClubFragment) getSupportFragmentManager()
                .findFragmentById(R.id.frameLayout_ClubListings);
        searchFragment.lookupNearestClubs(latitude, longitude, location, mode);
        // refreshTable follows the lookup so that the listing redraws with the new results.
        searchFragment.refreshTable();
    }

    @Override
    public void onNewSearchRequest(String location, int radius) {
        Fragment listingFragment = null;
        FragmentManager fm = getSupportFragmentManager();
        listingFragment = fm
                .findFragmentById(R.id.frameLayout_ClubListings);

        // When no listing exists, a plain SearchClubFragment with no mode is put in place. Both
        // branches then run the text lookup and the redraw on the fragment object.
        if (listingFragment == null) {
            listingFragment = new SearchClubFragment();
            fm.beginTransaction()
                    .replace(R.id.frameLayout_ClubListings, listingFragment)
                    .commit();
            ((SearchClubFragment) listingFragment)
                    .lookupNearestClubs(location);
            ((SearchClubFragment) listingFragment)
                    .refreshTable();
        } else {
            ((SearchClubFragment) listingFragment)
                    .lookupNearestClubs(location);
            ((SearchClubFragment) listingFragment)
                    .refreshTable();
        }

    }

    @Override
    public void OnSearchByClubRequest(Club club) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item opens SettingsActivity on top of this screen and consumes the event.
        if (item.getItemId() == R.id.menu_Settings) {
            startActivity(new Intent(ClubSoloActivity.this,
                    SettingsActivity.class));
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // Up returns to the calling reservation screen by closing this one.
            if (mode == null) {
                finish();
            } else if (mode.equalsIgnoreCase("PT")) {
                finish();
            } else if (mode.equalsIgnoreCase("RQ")) {
                finish();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
